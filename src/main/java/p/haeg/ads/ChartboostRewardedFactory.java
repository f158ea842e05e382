/*
 * Picks a Chartboost rewarded adapter by parsing the ad object once and checking which content the
 * parser found.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

public class ChartboostRewardedFactory implements WrapperFactory {

  @Override
  public @NonNull AdAdapter createWrapper(@NonNull AdEventReporter adEventReporter, @Nullable AHListener ahListener, @Nullable AdCallback finishListener, @NonNull AdRequestInfo adMetadata, @NonNull Object adObject) {
    // The cast requires the adapter registered for Chartboost rewarded to be an AdUrlConfigHolder,
    // or a ClassCastException is thrown.
    AdUrlConfigHolder adConfig = (AdUrlConfigHolder) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    AdContentParser adContentParser = new AdContentParser(adConfig, adMetadata.getSdk(), AdFormat.REWARDED, AdObjectType.CHARTBOOST_REWARDED_JSON);
    adContentParser.parseAd(new WeakReference<>(adObject));
    // XML is checked first, so XML gives ChartboostRewardedVideoAdapter even when video is also
    // ready, video alone gives ChartboostRewardedAdapter, and neither gives
    // ChartboostRewardedAdapter2; each gets the same parser, so parsing is not repeated.
    if (adContentParser.isXmlReady()) {
      return new ChartboostRewardedVideoAdapter(adEventReporter, ahListener, finishListener, adMetadata, adContentParser, adObject);
    } else if (adContentParser.isVideoReady()) {
      return new ChartboostRewardedAdapter(adEventReporter, ahListener, finishListener, adMetadata, adContentParser, adObject);
    } else {
      return new ChartboostRewardedAdapter2(adEventReporter, ahListener, finishListener, adContentParser, adMetadata, adObject);
    }
  }
}
