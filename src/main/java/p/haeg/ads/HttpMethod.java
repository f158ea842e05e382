/*
 * The four request methods as plain enum constants.
 */
package p.haeg.ads;

public enum HttpMethod {
    GET,
    POST,
    UPDATE,
    DELETE,
}
