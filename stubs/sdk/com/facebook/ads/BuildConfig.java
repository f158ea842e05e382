// Stand-in for the Facebook Audience Network SDK: its BuildConfig class, which the code only checks for.
package com.facebook.ads;

public final class BuildConfig {
}
