/*
 * Bundles an ad object with its type key and an enabled flag. Every field except extra is fixed at
 * construction, and extra can be set or cleared at any time through its setter.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdObjectHolder {

	public final boolean enabled;
	@NonNull
	public final AdObjectType adapterKey;
	@NonNull
	public final Object adObject;
	@Nullable
	public Object extra;

	/**
	 * The loader argument becomes adObject, and getAdObject returns it as is.
	 */
	public AdObjectHolder(boolean enabled, @NonNull AdObjectType key, @NonNull Object loader) {
		this.enabled = enabled;
		adapterKey = key;
		adObject = loader;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@NonNull
	public Object getAdObject() {
		return adObject;
	}

	@Nullable
	public Object getExtra() {
		return extra;
	}

	public void setExtra(@Nullable Object extra) {
		this.extra = extra;
	}

}
