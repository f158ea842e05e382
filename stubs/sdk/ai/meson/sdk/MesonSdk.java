// Stand-in for the Meson SDK: only the SDK version, reached through the Kotlin companion.
package ai.meson.sdk;

public class MesonSdk {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public String getSDKVersion() {
            return "1.0.0";
        }
    }
}
