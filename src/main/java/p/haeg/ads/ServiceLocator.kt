package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher

object ServiceLocator {

    /**
     * Each registry is built before its service is read from it, so declaration order matters.
     */
    val genericRegistry = JsonConfigReader(GenericConfigStore())

    /**
     * The cast throws if the registry returns another config type.
     */
    val genericService = genericRegistry.getBaseJsonConfig() as GenericConfigStore

    val jsonRegistry = JsonConfigReader(SdkConfigStore())

    val jsonService = jsonRegistry.getBaseJsonConfig() as SdkConfigStore

    val sharedResource = SharedResource()

    fun initialize(serviceCoroutineDispatcher: CoroutineDispatcher, callbackCoroutineDispatcher: CoroutineDispatcher, ahCallback: SyncCallback) {
        // Both services and the shared resource are created when the object is first accessed,
        // before syncing starts.
        ConfigSynchronizer.start(serviceCoroutineDispatcher, callbackCoroutineDispatcher, ahCallback, genericService, jsonService, sharedResource)
    }
}
