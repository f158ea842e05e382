// Stand-in for the AppLovin MAX SDK: a load or display error (passed through only).
package com.applovin.mediation;

public interface MaxError {
}
