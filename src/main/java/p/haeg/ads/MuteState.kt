/*
 * Mute status of an ad, with Unknown when neither state applies.
 */
package p.haeg.ads

enum class MuteState {
    Muted,
    UnMuted,
    Unknown;
}
