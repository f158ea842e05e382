package p.haeg.ads;

/**
 * JSON mapper for Facebook native and native banner ads: the ad object itself gives no JSON, and the payload is the JSON the
 * ad's session found (as DefaultJsonExtractor does).
 */
public class FacebookNativeEvents extends DefaultJsonExtractor {
}
