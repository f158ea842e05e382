/*
 * A rewarded interstitial config bound to the GAM rewarded interstitial object type.
 */
package p.haeg.ads

import org.json.JSONObject

class GamRewardedInterstitialInfo(adMobObj: JSONObject?) :
    RewardedInterstitialConfig(adMobObj, AdObjectType.GAM_REWARDED_INTERSTITIAL_CID)
