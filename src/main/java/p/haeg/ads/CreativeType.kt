/*
 * Assigns numeric type ids to creative kinds, with -1 for unknown.
 */
package p.haeg.ads

enum class CreativeType(val typeId: Int) {
    UNKNOWN(-1),
    NORMAL(1),
    VIDEO(2),
    MRAID(3);
}
