// Stand-in for the Facebook Audience Network SDK: the error type.
package com.facebook.ads;

/**
 * Empty. The real AdError carries an error code and a message.
 */
public class AdError {
}
