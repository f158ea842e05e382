// Stand-in for the Vungle SDK: its BuildConfig class, which the code only checks for.
package com.vungle.warren;

public final class BuildConfig {
}
