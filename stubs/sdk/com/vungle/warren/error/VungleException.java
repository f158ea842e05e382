// Stand-in for the Vungle SDK: its exception type.
package com.vungle.warren.error;

/**
 * Carries no exception code in this stub, unlike Vungle's, which getExceptionCode reports.
 */
public class VungleException extends Exception {
}
