package p.haeg.ads

import org.json.JSONObject

/**
 * AdMob rewarded interstitial settings: the "rewardedinterstitial" section under AdMob's own ad
 * object type.
 */
class AdmobRewardedInterstitialConfig(adMobObj: JSONObject?) :
    RewardedInterstitialConfig(adMobObj, AdObjectType.ADMOB_REWARDED_INTERSTITIAL_CID)
