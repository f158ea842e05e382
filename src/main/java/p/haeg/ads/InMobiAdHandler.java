/*
 * Caches an ad response found inside an ad object, along with the fields read from it.
 * parseResponse searches the object through ReflectionJsonFinder, using the tag config for this
 * sdk and format, and keeps the result as responseJson. It then pulls out pubContent,
 * impressionId, asPlcId and a creative id. Once responseJson is set, later calls do nothing until
 * clear resets all five fields.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class InMobiAdHandler implements AdObjectHolder2<Object> {
    public final AdConfigHolder2 adContext;
    public final AdSdk sdk;
    public final AdObjectType placement;
    public final AdFormat format;


    public JSONObject responseJson;
    public String pubContent;
    public String asPlacementId;
    public String impressionId;
    public String creativeId;

    public InMobiAdHandler(AdConfigHolder2 adContext, AdSdk sdk, AdFormat format, AdObjectType placement) {
        this.adContext = adContext;
        this.sdk = sdk;
        this.format = format;
        this.placement = placement;
    }

    public void parseResponse(@NonNull WeakReference<Object> adObject) {
        if (responseJson != null) {
            return;
        }

        responseJson = ReflectionJsonFinder.findJsonObject(
                placement, adObject.get(),
                adContext.getTagConfig().getMe(),
                adContext.getTagConfig().getKeys(),
                adContext.getTagConfig().getActualMd(sdk, format)
        );
        // On a failed search nothing else is set, so the next call searches again.
        if (responseJson == null) {
            return;
        }

        // optString yields an empty string, not null, for a missing key.
        pubContent = responseJson.optString("pubContent");
        extractCreativeId(
                responseJson.optJSONObject("metaInfo"),
                responseJson.optString("creativeId")
        );
        impressionId = responseJson.optString("impressionId");
        asPlacementId = responseJson.optString("asPlcId");
    }

    @Override
    public Object getAd() {
        // Returns the parsed response JSON, or null before a successful parse or after clear.
        return responseJson;
    }

    public void release() {

    }

    @Nullable
    public String getPubContent() {
        return pubContent;
    }

    @Nullable
    public String getAsPlacementId() {
        return asPlacementId;
    }

    @Nullable
    public String getImpressionId() {
        return impressionId;
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    public void clear() {
        responseJson = null;
        asPlacementId = null;
        impressionId = null;
        creativeId = null;
        pubContent = null;
    }

    /**
     * The direct creative id is the fallback. A non-empty "#CREATIVE_ID" in
     * metaInfo.omsdkInfo.macros wins over it, and "$CREATIVE_ID" comes next. For example, direct
     * "a" with macros {"#CREATIVE_ID": "", "$CREATIVE_ID": "b"} gives "b", and a missing level at
     * any depth leaves "a".
     */
    public final void extractCreativeId(@Nullable JSONObject metaInfo, @Nullable String directCreativeId) {
        creativeId = directCreativeId;
        if (metaInfo == null) return;

        JSONObject omsdkInfo = metaInfo.optJSONObject("omsdkInfo");
        if (omsdkInfo == null) return;

        JSONObject macros = omsdkInfo.optJSONObject("macros");
        if (macros == null) return;

        String fromMacros = macros.optString("#CREATIVE_ID");
        if (!TextUtils.isEmpty(fromMacros)) {
            creativeId = fromMacros;
            return;
        }

        fromMacros = macros.optString("$CREATIVE_ID");
        if (!TextUtils.isEmpty(fromMacros)) {
            creativeId = fromMacros;
        }
    }
}
