/*
 * Pulls the JSON data, ad id and ad tag out of an AppLovin banner by reflection, given the banner
 * through a weak reference and the tag and HTML search settings from adSource. loadAd fills the
 * fields, getAd, getAdId and getAdTag read them, and clearAd empties them so the next loadAd
 * searches again.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppLovinBannerAdData implements AdObjectHolder2<Object> {

    public final AdNetworkConfig3 adSource;
    public final AdSdk adSdk;
    public JSONObject adJson;
    public String adTag;
    public String adId;

    public AppLovinBannerAdData(AdNetworkConfig3 adSource, AdSdk adSdk) {
        this.adSource = adSource;
        this.adSdk = adSdk;
    }

    @Override
    public Object getAd() {
        return adJson;
    }

    public void loadAd(@NonNull WeakReference<Object> adRef) {
        // Runs only while nothing is loaded and the AppLovin SDK class exists at runtime, so
        // repeat calls keep the first result.
        if (adJson != null || !AdUtils2.isClassAvailable("com.applovin.sdk.AppLovinAd")) return;
        AppLovinAd ad = AdObjectFinder.findAdObjectOrNull(AdObjectType.APPLOVIN_BANNER_AD_OBJECT, AppLovinAd.class, adRef.get(), 9);
        adJson = ReflectionJsonFinder.findJsonObject(AdObjectType.APPLOVIN_BANNER_JSON, ad, adSource.getTagConfig().getMe(), adSource.getTagConfig().getKeys(),adSource.getTagConfig().getActualMd(adSdk,AdFormat.BANNER));
        if (adJson != null) {
            adId = adJson.optString("ad_id");
            AdResponse<String> adTag = ObjectTextSearch.findFirstInScope(AdObjectType.APPLOVIN_BANNER_TAG,adRef.get(),adSource.getHtmlConfig().getKey(),false,adSource.getHtmlConfig().getMl(),adSource.getHtmlConfig().getActualMd(adSdk,AdFormat.BANNER));
            // A tag is kept only when it is non-empty and does not contain the configured reg
            // text; otherwise adTag stays null.
            if(adTag != null && !TextUtils.isEmpty(adTag.getValue()) && !adTag.getValue().contains(adSource.getHtmlConfig().getReg())){
                this.adTag = adTag.getValue();
            }
        }
    }

    public String getAdId() {
        return adId;
    }

    public String getAdTag() {
        return adTag;
    }

    public void onReset(){}

    public void clearAd() {
        adJson = null;
        adId = null;
        adTag = null;
    }
}
