package p.haeg.ads

/** Logs the throwable like Logger2.logException. */
fun Throwable.log() = Logger2.logException(this)
