/*
 * Static helpers over org.json data: building a URL query string from a flat object, collecting
 * every string leaf of a nested object, flattening a nested object into one deduplicated object,
 * and turning any object into a JSONObject through Gson. The recursive walkers convert arrays into
 * objects keyed by index. Their wrappers swallow JSONException and return what was gathered before
 * the failure.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class JsonUtils {

    /**
     * Joins name=value pairs in names() order, the first with no divider and the rest after "&".
     * For {"a":"x y","b":"1"} the result is "a=x%20y&b=1", and an empty object gives "".
     */
    @NonNull
    public static String toQueryString(@NonNull JSONObject json) throws JSONException, UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        if (json.length() == 0) {
            return "";
        }
        JSONArray names = json.names();
        String name = names.getString(0);
        stringBuilder.append(buildParam(name, json.getString(name),""));

        if (json.length() == 1){
            return stringBuilder.toString();
        }

        for (int i = 1; i < json.names().length(); i++) {
            name = names.getString(i);
            stringBuilder.append(buildParam(name, json.getString(name), "&"));
        }
        return stringBuilder.toString();
    }

    public static String buildParam(@NonNull String name, @NonNull String value, @NonNull String divider) throws JSONException, UnsupportedEncodingException {

        // URLEncoder encodes a space as "+", so the replace turns it into %20; a literal plus is
        // already encoded as %2B and is not affected.
        return divider +
                name +
                "=" +
                URLEncoder.encode(value, "UTF-8")
                        .replace("+", "%20");
    }

    /**
     * Returns [0, 1, ..., length-1]; JSONArray.toJSONObject uses these as names, turning ["a","b"]
     * into {"0":"a","1":"b"}.
     */
    @NonNull
    public static JSONArray createIndexArray(int length) {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < length; i++) {
            arr.put(i);
        }
        return arr;
    }

    @NonNull
    public static List<String> collectStrings(@NonNull JSONObject json) {
        List<String> result = new ArrayList<>();
        try {
            // The list is filled in place, so when a JSONException stops the walk, result still
            // holds the strings gathered so far.
            return collectStrings(json, result);
        } catch (JSONException ignore) {
        }
        return result;
    }

    @NonNull
    public static List<String> collectStrings(@NonNull JSONObject json, @NonNull List<String> strings) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Only string leaves are collected, depth first; numbers, booleans and JSON null are
            // skipped.
            if (value instanceof String) {
                strings.add((String) value);
            } else if (value instanceof JSONObject) {
                collectStrings((JSONObject) value, strings);
            } else if (value instanceof JSONArray) {
                JSONArray arr = json.getJSONArray(key);
                if (arr.length() > 0) {
                    collectStrings(arr.toJSONObject(createIndexArray(arr.length())), strings);
                }
            }
        }
        return strings;
    }


    @NonNull
    public static JSONObject deduplicate(@NonNull JSONObject json) {
        JSONObject result = new JSONObject();
        try {
            return deduplicate(json, result, new HashSet<>());
        } catch (JSONException ignore) {
        }
        return result;
    }

    // Flattens nested objects and arrays into one object, skipping values already seen
    @NonNull
    public static JSONObject deduplicate(@NonNull JSONObject json, @NonNull JSONObject result, @NonNull Set<Object> values) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                deduplicate((JSONObject) value, result, values);
            } else if (value instanceof JSONArray) {
                JSONArray arr = json.getJSONArray(key);
                if (arr.length() > 0) {
                    deduplicate(arr.toJSONObject(createIndexArray(arr.length())), result, values);
                }
            } else if (!values.contains(value)) {
                values.add(value);
                if (result.has(key)) {
                    result.put(randomizeKey(key), value);
                } else if (key.equalsIgnoreCase("vast_xml")) {
                    addVastXml(value, result);
                } else {
                    result.put(key, value);
                }
            }
        }
        values.clear();
        return result;
    }

    /**
     * Each text node goes under its own randomized "vast_xml_" key. Non-string values add nothing,
     * and a parse failure stops silently, keeping the nodes already added.
     */
    public static void addVastXml(@Nullable Object value, @NonNull JSONObject result) {
        try {
            if (value instanceof String) {
                for (String vastAd : XmlTextUtils.extractTextNodes((String) value)) {
                    result.put(randomizeKey("vast_xml"), vastAd);
                }
            }
        } catch (XmlPullParserException ignore) {
        } catch (IOException ignore) {
        } catch (JSONException ignore) {
        }

    }

    /**
     * Appends "_" and a random number from 0 to 99999.
     */
    public static String randomizeKey(@NonNull String key) {
        return key + "_" + new Random().nextInt(100000);
    }

    /**
     * Serializes with Gson, then parses the result. Returns null when that JSON is empty or not an
     * object; for example, a String argument serializes to a quoted string that JSONObject
     * rejects.
     */
    @Nullable
    public static JSONObject toJsonObject(@NonNull Object object) {
        String jsonString = new GsonBuilder().create().toJson(object);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The exclusion strategy affects serialization, the only direction used here.
     */
    @Nullable
    public static JSONObject toJsonObject(@NonNull Object object, @NonNull ExclusionStrategy fieldExclusionStrategy) {
        String jsonString = new GsonBuilder().addSerializationExclusionStrategy(fieldExclusionStrategy)
                .addDeserializationExclusionStrategy(fieldExclusionStrategy)
                .create().toJson(object);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
