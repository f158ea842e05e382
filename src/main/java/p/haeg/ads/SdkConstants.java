package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * What every request says about this SDK session: the API key, the app's user agent and site, the
 * session id, and whether the SDK version changed since the stored config was fetched.
 */
public class SdkConstants {

    /**
     * Compared with the stored "sdk_last_version" to tell whether the SDK changed.
     */
    public static final String SDK_VERSION = "2.10.0";

    public static final SdkConstants INSTANCE = new SdkConstants();
    /** The same instance, under the names its callers use. */
    public static final SdkConstants settings = INSTANCE;
    public static final SdkConstants requestHeaders = INSTANCE;

    /**
     * The backend the host sets, scheme-relative with a trailing "/" (e.g. "//127.0.0.1:8443/").
     * When set, it takes the place of the host in every default backend address (the API and the
     * wrapper script); when null, the defaults stay as written. Also read from the system
     * property "mibefen.backend".
     */
    @Nullable
    public static volatile String backendUrl = System.getProperty("mibefen.backend");

    @Nullable
    public volatile String apiKey;
    @Nullable
    public volatile String userAgent;
    @Nullable
    public volatile String site;
    @NonNull
    public volatile String pluginVersion = "";
    @NonNull
    public volatile UUID puuid = UUID.randomUUID();

    @NonNull
    public static SdkConstants getInstance() {
        return INSTANCE;
    }

    /**
     * The default address with its host replaced by the backend setting, when that is set:
     * "//gw.example/api/" gives "//127.0.0.1:8443/api/".
     */
    @NonNull
    public static String withBackend(@NonNull String defaultUrl) {
        // Read once, so a change during the rewrite cannot mix two backends.
        String backend = backendUrl;
        if (backend == null) return defaultUrl;
        String scheme = defaultUrl.startsWith("https:") ? "https:" : "";
        String rest = defaultUrl.substring(scheme.length() + 2);
        return scheme + backend + rest.substring(rest.indexOf('/') + 1);
    }

    /** The config services' view of the session; null before a key is set. */
    @Nullable
    public static AppConfig getAppConfig() {
        String key = INSTANCE.apiKey;
        // forceRefresh is read from storage on each call, not cached.
        return key == null ? null : new AppConfig(key, INSTANCE.isSdkUpdated());
    }

    public void reset() {
        apiKey = null;
        // A reset starts a new session id as well as clearing the key.
        puuid = UUID.randomUUID();
    }

    @Nullable
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(@Nullable String apiKey) {
        this.apiKey = apiKey;
    }

    @Nullable
    public String getKey() {
        return apiKey;
    }

    @Nullable
    public String getUserAgent() {
        return userAgent;
    }

    @Nullable
    public String getSite() {
        return site;
    }

    @NonNull
    public String getPluginVersion() {
        return pluginVersion;
    }

    /** The id of this SDK session, sent with each impression. */
    @NonNull
    public String getPreviousImpression() {
        return puuid.toString();
    }

    @NonNull
    public UUID getPuuid() {
        return puuid;
    }

    /**
     * True when the stored config was fetched by another SDK version ("sdk_last_version"), so
     * cached reflection paths are dropped and configs fetched again.
     */
    public boolean isSdkUpdated() {
        LocalStorage storage = LocalStorage.getExisting();
        // Before storage exists, nothing counts as an update.
        if (storage == null) return false;
        String lastVersion = storage.getString("sdk_last_version", null);
        // A first run, with no stored version, is not an update.
        return lastVersion != null && !SDK_VERSION.equals(lastVersion);
    }

    public boolean getMaxCacheSize() {
        // Same answer as isSdkUpdated.
        return isSdkUpdated();
    }

    public boolean getConfig() {
        return isSdkUpdated();
    }

    /** The key the block list belongs to, and whether configs must be fetched again. */
    public static class AppConfig {
        @NonNull
        public final String clientKey;
        public final boolean forceRefresh;

        public AppConfig(@NonNull String clientKey, boolean forceRefresh) {
            this.clientKey = clientKey;
            this.forceRefresh = forceRefresh;
        }

        @NonNull
        public String getClientKey() {
            return clientKey;
        }

        public boolean isForceRefresh() {
            return forceRefresh;
        }
    }
}
