/*
 * Enumerates five config value kinds, with NONE for no value.
 */
package p.haeg.ads;

public enum ConfigValueType {
    GENERIC, JSON, STRING, URL, NONE;
}
