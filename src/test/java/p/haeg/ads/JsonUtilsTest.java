/*
 * Checks that JsonUtils.toQueryString joins pairs with & and percent-encodes values. An empty
 * object gives an empty string.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void queryStringEncodesValuesOnly() throws Exception {
        JSONObject json = new JSONObject();
        json.put("key", "a b+c&d");
        json.put("meta", new JSONObject().put("w", 320));
        // org.json's put with a null value removes the key, so gone is never present when
        // toQueryString runs.
        json.put("gone", null);

        // Spaces become %20 (not "+"), nested objects travel as JSON text, null fields are absent.
        assertEquals("key=a%20b%2Bc%26d&meta=%7B%22w%22%3A320%7D", JsonUtils.toQueryString(json));
        assertEquals("", JsonUtils.toQueryString(new JSONObject()));
    }
}
