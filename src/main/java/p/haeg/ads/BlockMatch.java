/*
 * Holds the result of checking an ad against a block rule and turns it into an action and a state.
 * The main constructor stores the fields and then calls setVersion, which also fills blockReason
 * from a "digits#code" part of the version. It then calls computeState, which derives stateResult
 * from resolveAction(false). resolveAction reads only the first character of version and
 * needToSend, so the rest of the version string matters only for the block reason.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockMatch {

    public final Boolean matched;
    public final String bundleDomain;
    /**
     * Set through setVersion, which ignores null or empty values; its first character selects the
     * action.
     */
    public String version;
    public String creativeId;
    public Integer renderType;
    public final Boolean needToSend;
    public final String originalUrl;
    /**
     * Set by computeState; setVersion does not recompute it.
     */
    public AdStateResult stateResult;
    public AdBlockReason blockReason;

    public BlockMatch(Boolean matched) {
        // A null matched is accepted and yields an unmatched result, as isMatched allows null.
        this(matched, null, null, null, null, null, null);
    }

    public BlockMatch(Boolean matched, String originalUrl, String bcat, String ver, boolean needToSend) {
        this(matched, originalUrl, bcat, ver, null, null, needToSend);

    }

    public BlockMatch(Boolean matched, String originalUrl, String bcat, String ver, String bcid, boolean needToSend) {
        this(matched, originalUrl, bcat, ver, bcid, null, needToSend);
    }

    public BlockMatch(Boolean matched, String originalUrl, String bcat, String ver, String bcid, Integer rdType, Boolean needToSend) {
        this.matched = matched;
        this.originalUrl = originalUrl;
        this.bundleDomain = bcat;
        setVersion(ver);
        this.creativeId = bcid;
        this.renderType = rdType;
        this.needToSend = needToSend;
        if (Boolean.TRUE.equals(matched)) {
        }
        computeState();
    }

    /**
     * Returns action based on state and original checked response
     *
     * @return Returns action
     */
    public BlockAction getAction() {
        return resolveAction(false);
    }

    /**
     * Returns action based on state and original checked response,
     * reporting instead of blocking when {@code prioritizeReport} is set
     *
     * @return Returns action
     */
    public BlockAction resolveAction(boolean prioritizeReport) {
        // The VERIFIED default covers unmatched results, a null or empty version, and any first
        // character other than '0' or '1'.
        BlockAction action = BlockAction.VERIFIED;
        if (matched != null && matched && version != null && !version.isEmpty()) {
            // Example: version "1.3#2" with needToSend true gives BLOCK_AND_SEND, or
            // REPORT_AND_SEND when prioritizeReport is set; "0.3#2" with needToSend false gives
            // REPORT_ONLY either way.
            switch (version.charAt(0)) {
                case '0':
                    action = (needToSend) ? BlockAction.REPORT_AND_SEND : BlockAction.REPORT_ONLY;
                    break;
                case '1':
                    if (needToSend) {
                        action = prioritizeReport ? BlockAction.REPORT_AND_SEND : BlockAction.BLOCK_AND_SEND;
                        break;
                    }
                    action = prioritizeReport ? BlockAction.REPORT_ONLY : BlockAction.BLOCK_ONLY;
                    break;
            }
        }
        return action;
    }

    public boolean isMatched() {
        return matched != null ? matched : false;
    }

    public String getReversedBundle() {
        // Reverses character by character, so "com.example.app" becomes "ppa.elpmaxe.moc"; a null
        // bundleDomain makes the StringBuilder constructor throw NullPointerException.
        return new StringBuilder(bundleDomain).reverse().toString();
    }

    @Nullable
    public AdBlockReason getBlockReason() {
        return blockReason;
    }

    public AdStateResult getStateResult() {
        return stateResult;
    }

    @Override
    public String toString() {
        return "BLMatch{" +
                "match=" + matched +
                ", bdmn='" + bundleDomain + '\'' +
                ", ver='" + version + '\'' +
                ", bcid='" + creativeId + '\'' +
                ", rdType=" + renderType +
                ", needToSend=" + needToSend +
                ", originalCheckedUrl='" + originalUrl + '\'' +
                ", reason=" + blockReason +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockMatch blockMatch = (BlockMatch) o;
        // needToSend and stateResult are left out here and in hashCode alike, so the two stay
        // consistent; version, creativeId, renderType and blockReason are mutable, so changing
        // them changes the hash.
        return Objects.equals(matched, blockMatch.matched) && Objects.equals(bundleDomain, blockMatch.bundleDomain) && Objects.equals(version, blockMatch.version) && Objects.equals(creativeId, blockMatch.creativeId) && Objects.equals(renderType, blockMatch.renderType) && Objects.equals(originalUrl, blockMatch.originalUrl) && blockReason == blockMatch.blockReason;
    }

    @Override
    public int hashCode() {
        return Objects.hash(matched, bundleDomain, version, creativeId, renderType, originalUrl, blockReason);
    }

    public final void computeState() {
        if (!isMatched()) {
            stateResult = AdStateResult.VERIFIED;
        } else {
            // Passing false means a '1' version always maps to BLOCKED; report priority never
            // affects stateResult.
            var action = resolveAction(false);
            switch (action) {
                case BLOCK_AND_SEND:
                case BLOCK_ONLY:
                    stateResult = AdStateResult.BLOCKED;
                    break;
                case VERIFIED:
                case REPORT_ONLY:
                case REPORT_AND_SEND:
                default:
                    stateResult = AdStateResult.VERIFIED;
                    break;
            }
        }

    }

    public final void setVersion(@Nullable String versionValue) {
        // A null or empty value keeps the previous version and block reason, so a match built
        // without a version leaves both null.
        if (TextUtils.isEmpty(versionValue)) {
            return;
        }
        this.version = versionValue;
        parseBlockReason();
    }

    public final void parseBlockReason() {
        // Finds the first run of digits or dots followed by '#' and digits; for "2.1#7" the match
        // is "2.1#7", the split gives "7", and AdBlockReason.valueOf receives 7. With no such run,
        // blockReason keeps its earlier value.
        Pattern p = Pattern.compile("([0-9]|\\.)+#\\d+");
        Matcher m = p.matcher(version);

        if (m.find() && m.group(0) != null) {
            var r = m.group(0);
            var rs = r.split("#");
            var code = rs[1];
            // Digits beyond the int range make parseInt throw NumberFormatException, which reaches
            // whoever called setVersion.
            var intCode = Integer.parseInt(code);
            blockReason = AdBlockReason.valueOf(Integer.valueOf(intCode));
        }
    }
}
