/*
 * Holds the block-list and SDK config services and a shared script object, each built once, and
 * passes them to start along with the caller's two dispatchers and callback.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher

object ServiceLocator {

    val genericRegistry = JsonConfigReader(BlockListConfigService())

    val genericService = genericRegistry.baseJsonConfig as BlockListConfigService

    val jsonRegistry = JsonConfigReader(SdkConfigStore())

    val jsonService = jsonRegistry.baseJsonConfig as SdkConfigStore

    val sharedResource = WrapperScript()

    fun initialize(serviceCoroutineDispatcher: CoroutineDispatcher, callbackCoroutineDispatcher: CoroutineDispatcher, ahCallback: ProviderCallback) {
        start(serviceCoroutineDispatcher, callbackCoroutineDispatcher, ahCallback, genericService, jsonService, sharedResource)
    }
}
