/*
 * Extends the core ad contract with access to a nullable listener-typed config.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

public interface AdProvider extends AdCore {
    @Nullable
    AdListener2 getAdConfig();
}
