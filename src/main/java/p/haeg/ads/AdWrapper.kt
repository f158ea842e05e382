package p.haeg.ads

/**
 * Base provider that reports UNKNOWN creative type unless a subclass overrides it.
 */
internal abstract class AdWrapper : AdProvider {

    override fun getStatus(): CreativeType {
        return CreativeType.UNKNOWN
    }
}
