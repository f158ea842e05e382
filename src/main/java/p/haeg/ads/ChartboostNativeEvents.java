package p.haeg.ads;

/**
 * JSON mapper for the native ads AdSdkResolver pairs it with: the ad object itself gives no JSON, and the payload is the JSON the
 * ad's session found (as DefaultJsonExtractor does).
 */
public class ChartboostNativeEvents extends DefaultJsonExtractor {
}
