// Stand-in for the ironSource SDK's placement type.
package com.ironsource.mediationsdk.model;

/**
 * Empty here; the real placement carries its name and reward.
 */
public class Placement {
}
