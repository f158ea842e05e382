// Stand-in for the AppLovin MAX SDK: the reward of a rewarded ad (passed through only).
package com.applovin.mediation;

public interface MaxReward {
}
