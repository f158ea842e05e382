/*
 * String helpers for ad markup. extractTextNodes parses an XML document and collects its unique,
 * trimmed, entity-decoded text nodes. extractAdMarkup strips a CDATA wrapper and then a tns:Ad
 * wrapper, using sliceBetween for each.
 */
package p.haeg.ads;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlTextUtils {

    @NonNull
    public static Set<String> extractTextNodes(@Nullable String xmlDocument) throws XmlPullParserException, IOException {
        // A HashSet, so repeated texts collapse into one and iteration does not follow document
        // order.
        Set<String> overrides = new HashSet<>();
        if (TextUtils.isEmpty(xmlDocument)) {
            // Null or empty input returns an empty set without parsing.
            return overrides;
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace aware, so prefixed tags such as tns:Ad parse.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        parser.setInput(new StringReader(xmlDocument));

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.TEXT) {
                String text = parser.getText().trim();
                // Whitespace-only text is skipped.
                if (text.length() > 0) {
                    // Html.fromHtml decodes entities, e.g. "&amp;" becomes "&".
                    String unescaped = Html.fromHtml(text).toString();
                    overrides.add(unescaped);
                }
            }
            // Malformed XML makes next() throw XmlPullParserException to the caller.
            eventType = parser.next();
        }
        return overrides;
    }

    @Nullable
    public static String extractAdMarkup(@Nullable String appId) {
        if (TextUtils.isEmpty(appId)) {
            // Null or empty input is returned unchanged.
            return appId;
        }
        // The CDATA closer is the entity-encoded "]]&gt;". For example,
        // "<![CDATA[<tns:Ad>X</tns:Ad>]]&gt;" becomes "<tns:Ad>X</tns:Ad>", then "X".
        appId = sliceBetween(appId, "<![CDATA[", "]]&gt;");
        appId = sliceBetween(appId, "<tns:Ad>", "</tns:Ad>");
        return appId;
    }

    @NonNull
    public static String sliceBetween(@NonNull String input, @NonNull String opener, @NonNull String closer) {
        // When the trimmed text does not start with opener, the trimmed text is returned as it is.
        String result = input.trim();
        if (result.length() > 0 && result.startsWith(opener)) {
            String newResult = result.substring(opener.length());
            int closePos = newResult.indexOf(closer);
            // When closer is missing, the opener is still removed and the rest is kept; for
            // example, sliceBetween("<a>b", "<a>", "</a>") gives "b".
            if (closePos == -1 || closePos > newResult.length()) {
                Logger2.log("Slice - Didn't find: " + closer, true);
            } else {
                newResult = newResult.substring(0, closePos);
            }
            result = newResult;
        }
        return result;
    }
}
