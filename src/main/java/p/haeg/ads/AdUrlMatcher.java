/*
 * Decides whether a URL belongs to a configured ad network by checking it against JSON domain
 * tables from the generic service. A local table serves ordinary requests, and for IFRAME
 * resources a remote click-domain table is tried first. matchHost checks in order: debug-mode
 * forced blocking, then Play Store app ids, then the host's suffixes in reversed-character form,
 * most specific first. Each hit records its rule in seenRules under the URL, so the last
 * BlockMatch argument is true only when that URL did not already map to the same rule.
 */
package p.haeg.ads;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.MibeFen;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUrlMatcher {

    /**
     * resetCache and clearCache both empty seenRules, so the next match of any URL is again
     * flagged as new.
     */
    public void resetCache() {
        seenRules.clear();
    }

    public void clearCache() {
        seenRules.clear();
    }

    @NonNull
    public BlockMatch matchUrl(@NonNull String url, @Nullable String resourceType) throws JSONException {
        // An IFRAME match from the remote table wins and is given renderType 2; otherwise, or for
        // any other resource type, the local table decides.
        if (resourceType != null && resourceType.equalsIgnoreCase("IFRAME")) {
            BlockMatch remoteMatch = matchHost(url, getRemoteConfig());
            if (remoteMatch.matched) {
                remoteMatch.renderType = 2;
                return remoteMatch;
            }
        }
        return matchHost(url, getLocalConfig());
    }

    @NonNull
    public BlockMatch matchUrlOrEmpty(@Nullable String url) throws JSONException {
        if (TextUtils.isEmpty(url)) return new BlockMatch(false);
        return matchHost(url, getLocalConfig());
    }

    @NonNull
    public Set<BlockMatch> matchAll(@Nullable JSONObject jsonObject) throws JSONException {
        Set<BlockMatch> matches = new HashSet<>();
        if (jsonObject == null || jsonObject.length() < 1) return matches;
        return collectMatches(jsonObject, getLocalConfig(), matches);
    }

    public final JSONObject getRemoteConfig() {
        return ServiceLocator.INSTANCE.getGenericService().getClkDomainsJson();
    }

    /**
     * Captures the letters and dots that follow a literal "?id=", so "details?id=com.example.app"
     * yields "com.example.app". Capture stops at the first digit or underscore, and an id given as
     * "&id=" is not found.
     */
    public static final Pattern ID_PATTERN = Pattern.compile("\\?id=([a-zA-Z\\.]+)");

    public final JSONObject getLocalConfig() {
        return ServiceLocator.INSTANCE.getGenericService().getDomainsJson();
    }

    @NonNull
    public final Set<BlockMatch> collectMatches(@NonNull JSONObject object, JSONObject networks, @NonNull Set<BlockMatch> matches) throws JSONException {
        // Matches every String or URL value against networks, recurses into nested objects and
        // non-empty arrays, and ignores other values such as numbers. An array is converted to an
        // object keyed by JsonUtils.createIndexArray, so the same walk handles it. Matches
        // accumulate in the single passed set.
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            Object value = object.get(key);
            if (value instanceof String || value instanceof URL) {
                BlockMatch match = matchHost(object.getString(key), networks);
                if (match.isMatched()) {
                    matches.add(match);
                }
            } else if (value instanceof JSONObject) {
                matches = collectMatches(object.getJSONObject(key), networks, matches);
            } else if (value instanceof JSONArray && ((JSONArray) value).length() > 0) {
                JSONArray array = object.getJSONArray(key);
                matches = collectMatches(array.toJSONObject(JsonUtils.createIndexArray(array.length())), networks, matches);
            }
        }
        return matches;
    }

    @NonNull
    public final BlockMatch matchHost(@NonNull String urlAddr, @NonNull JSONObject networks) {
        // The debug check runs before the null-host test, so forced blocking also applies to URLs
        // without a parsable host.
        String host = Uri.parse(urlAddr).getHost();

        // Debug settings may force blocking of specific domains
        BlockMatch blockMatch = matchBlockDomains(urlAddr, host);
        if (blockMatch != null) {
            return blockMatch;
        }

        BlockMatch result = new BlockMatch(false);
        if (host == null) return result;

        BlockMatch playStoreMatch = matchPlayStore(urlAddr, networks, host);
        if (playStoreMatch.isMatched()) return playStoreMatch;

        // For "a.b.example.com", hostSuffixes gives
        // ["example.com","b.example.com","a.b.example.com"], which reverseEach turns into
        // ["moc.elpmaxe.b.a","moc.elpmaxe.b","moc.elpmaxe"]. Network keys are therefore reversed
        // strings, tried longest first. A host with a single label yields no parts and no match.
        List<String> parts = reverseEach(hostSuffixes(host));

        for (int index = 0; index < parts.size(); index++) {
            String networkKey = parts.get(index);
            if (networks.has(networkKey)) {
                // An object value holds per-suffix rules. All parts are checked shortest first,
                // and if no rule fires the loop moves on to the next shorter suffix.
                if (networks.optJSONObject(networkKey) != null) {
                    List<String> checks = new ArrayList<>(parts);
                    Collections.reverse(checks);
                    BlockMatch match = matchWildcards(urlAddr, networkKey, checks, networks);
                    if (match != null) {
                        return match;
                    }
                } else if (!TextUtils.isEmpty(networks.optString(networkKey))) {
                    List<String> segment = parts.subList(index, parts.size());
                    List<String> checks = new ArrayList<>(segment);
                    Collections.reverse(checks);
                    BlockMatch match = matchWildcards(urlAddr, networkKey, checks, networks);
                    if (match != null) {
                        return match;
                    }
                    Rule rule = new Rule(networkKey, networks.optString(networkKey));
                    BlockMatch blockMatch1 = new BlockMatch(true, urlAddr, networkKey, networks.optString(networkKey), !isSeen(urlAddr, rule));
                    remember(urlAddr, rule);
                    return blockMatch1;
                }
            }
        }
        return result;
    }

    @Nullable
    public final BlockMatch matchWildcards(@NonNull String urlAddr, @NonNull String networkKey, @NonNull List<String> checks, @NonNull JSONObject networks) {
        // Returns null when no check key maps to an object or no rule fires, which lets matchHost
        // continue with the next suffix.
        if (checks.isEmpty()) return null;

        for (String check : checks) {
            JSONObject rules = networks.optJSONObject(check);
            if (rules == null) continue;

            JSONArray ruleKeys = rules.names();
            for (int keyIndex = 0; keyIndex < ruleKeys.length(); keyIndex++) {
                String rule = ruleKeys.optString(keyIndex);
                String package_name = rules.optString(rule);
                // A rule containing "*" must match the whole URL as the regex built by
                // wildcardToRegex. A plain rule must occur in the URL and have a non-empty value.
                // The first rule to fire, in names() order, wins.
                if (rule.contains("*")) {
                    if (urlAddr.matches(wildcardToRegex(rule))) {
                        Rule ruleKey = new Rule(networkKey, rule, package_name);
                        BlockMatch blockMatch = new BlockMatch(true, urlAddr, check, rules.optString(rule), rule, !isSeen(urlAddr, ruleKey));
                        remember(urlAddr, ruleKey);
                        return blockMatch;
                    }
                } else if (urlAddr.contains(rule) && !rule.isEmpty() && !TextUtils.isEmpty(package_name)) {
                    Rule ruleKey = new Rule(networkKey, rule, package_name);
                    BlockMatch blockMatch = new BlockMatch(true, urlAddr, check, rules.optString(rule), rule, !isSeen(urlAddr, ruleKey));
                    remember(urlAddr, ruleKey);
                    return blockMatch;
                }
            }

            // The "" key is a fallback for this check key. It is used only after every named rule
            // fails; an empty rule name never passes the substring test above.
            if (rules.has("")) {
                Rule ruleKey = new Rule(networkKey, rules.optString(""));
                BlockMatch blockMatch = new BlockMatch(true, urlAddr, check, rules.optString(""), !isSeen(urlAddr, ruleKey));
                remember(urlAddr, ruleKey);
                return blockMatch;
            }
        }

        return null;
    }

    @NonNull
    public final List<String> hostSuffixes(@NonNull String host) {
        // Builds each suffix that has at least two labels, then reverses the list to shortest
        // first; "a.b.c" gives ["b.c","a.b.c"].
        List<String> suffixes = new ArrayList<>();
        StringBuilder builder = new StringBuilder(host);
        String[] parts = builder.toString().split("\\.");
        for (int partIndex = 0; partIndex < parts.length - 1; partIndex++) {
            StringBuilder temp = new StringBuilder(parts[partIndex]);
            for (int i = partIndex + 1; i < parts.length; i++) {
                temp.append('.' + parts[i]);
            }
            suffixes.add(temp.toString());
        }
        Collections.reverse(suffixes);
        return suffixes;
    }

    /**
     * Maps each URL to the last rule it matched. Only one rule is kept per URL, so a URL that
     * alternates between two rules is reported as new each time.
     */
    public final Map<String, Rule> seenRules = new HashMap<>();
    public JSONObject localConfig = new JSONObject();

    @NonNull
    public final List<String> reverseEach(@NonNull List<String> list) {
        List<String> reversed = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String host = list.get(i);
            reversed.add(new StringBuilder(host).reverse().toString());
        }
        Collections.reverse(reversed);
        return reversed;
    }

    public final void remember(String host, Rule rule) {
        seenRules.put(host, rule);
    }

    /**
     * Rule equality compares key, value and extra, so the same URL hitting a different rule counts
     * as unseen.
     */
    public final boolean isSeen(String host, Rule rule) {
        Rule seen = seenRules.get(host);
        return seen != null && seen.equals(rule);
    }

    @Nullable
    public final BlockMatch matchBlockDomains(String urlAddr, String host) {
        // Domain blocking from the SDK configuration only applies in debug mode
        if (MibeFen.getAHSdkConfiguration() == null ||
                !MibeFen.getAHSdkConfiguration().getDebugMode()) {
            return null;
        }
        // With blockAll, every URL matches under the reversed fixed debug domain. The seen state
        // is stored under that key rather than under the URL, so only the first call after a cache
        // clear is flagged new.
        if (MibeFen.getAHSdkConfiguration().getDebugSettings().isBlockAll()) {
            String reversed = new StringBuilder("testing.block-domain.com").reverse().toString();
            Rule ruleKey = new Rule(reversed, null, "1#11:m");
            BlockMatch blockMatch = new BlockMatch(true, "https://debug.block-domain.com", reversed, "1#11:m", !isSeen(reversed, ruleKey));
            remember(reversed, ruleKey);
            return blockMatch;
        } else {
            // Each configured domain is reversed before being compared with the plain host, so
            // entries must be given in reversed form to hit. The comparison is exact, with no
            // suffix matching.
            for (String blockDomain : MibeFen.getAHSdkConfiguration().getDebugSettings().getBlockDomains()) {
                if (new StringBuilder(blockDomain).reverse().toString().equals(host)) {
                    Rule ruleKey = new Rule(urlAddr, null, "1#11:m");
                    BlockMatch blockMatch = new BlockMatch(true, blockDomain, urlAddr, "1#11:m", !isSeen(urlAddr, ruleKey));
                    remember(urlAddr, ruleKey);
                    return blockMatch;
                }
            }
        }
        return null;
    }

    @NonNull
    public final String wildcardToRegex(@NonNull String string) {
        // Joins each part split on "*" as a repeated group between ".*", so "ads*track" becomes
        // ".*(ads)+.*(track)+.*" and the parts must appear in that order somewhere in the URL.
        // Parts are not quoted, so "." keeps its regex meaning. A trailing "*" adds nothing,
        // because split drops trailing empty parts.
        StringBuilder regex = new StringBuilder(".*");
        String[] parts = string.split("\\*");
        for (String part : parts) {
            regex.append("(").append(part).append(")+.*");
        }
        return regex.toString();
    }

    @NonNull
    public final BlockMatch matchPlayStore(@NonNull String urlAddr, @NonNull JSONObject networks, String host) {
        // Only the exact host play.google.com qualifies. The app id is looked up in the
        // PLAY_STORE_NETWORK object, and the resulting match carries that id as its rule.
        if (host.equals("play.google.com")) {
            // HTML entities are decoded first so that an escaped "&amp;" does not hide the id
            // parameter.
            CharSequence stringUrl = Html.fromHtml(urlAddr).toString();
            Matcher idInUrl = ID_PATTERN.matcher(stringUrl);
            if (idInUrl.find()) {
                try {
                    String adId = idInUrl.group(1);
                    if (!TextUtils.isEmpty(adId)) {
                        JSONObject apps = networks.optJSONObject(BackoffTable.PLAY_STORE_NETWORK);
                        if (apps != null && apps.has(adId)) {
                            Rule ruleKey = new Rule(BackoffTable.PLAY_STORE_NETWORK, adId, apps.optString(adId));
                            BlockMatch blockMatch = new BlockMatch(true, urlAddr, BackoffTable.PLAY_STORE_NETWORK, apps.optString(adId), adId, !isSeen(urlAddr, ruleKey));
                            remember(urlAddr, ruleKey);
                            return blockMatch;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    Logger2.logException(e);
                }
            }
        }

        return new BlockMatch(false);
    }

    /**
     * Identifies a matched rule for seen-tracking; the two-argument constructor sets value to "".
     */
    public class Rule {
        public String key;
        public String value;
        public String extra;

        public Rule(String key, String value, String extra) {
            this.key = key;
            this.value = value;
            this.extra = extra;
        }

        public Rule(String key, String extra) {
            this.key = key;
            this.value = "";
            this.extra = extra;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Rule rule = (Rule) o;
            return Objects.equals(key, rule.key) && Objects.equals(value, rule.value) && Objects.equals(extra, rule.extra);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, value, extra);
        }
    }
}
