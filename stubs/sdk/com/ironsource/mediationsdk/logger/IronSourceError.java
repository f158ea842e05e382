// Stand-in for the ironSource SDK's error type.
package com.ironsource.mediationsdk.logger;

/**
 * Empty here; the real error carries a code and a message.
 */
public class IronSourceError {
}
