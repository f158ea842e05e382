/*
 * Sits between a ViewGroup and a hierarchy listener. Child added and child removed events reach
 * the delegate while one is set. After release the events are dropped, even though the wrapper
 * stays installed on the container.
 */
package p.haeg.ads;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hierarchy listener that forwards to a delegate until released, so a container keeps no
 * reference to a finished monitor.
 */
public class HierarchyListenerWrapper implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Null either when the wrapper was created without a delegate or after release. In both cases
     * every event is ignored.
     */
    @Nullable
    public ViewGroup.OnHierarchyChangeListener delegate;

    public HierarchyListenerWrapper(@Nullable ViewGroup.OnHierarchyChangeListener delegate) {
        this.delegate = delegate;
    }

    @NonNull
    public static HierarchyListenerWrapper create(@Nullable ViewGroup.OnHierarchyChangeListener delegate) {
        return new HierarchyListenerWrapper(delegate);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (delegate != null) delegate.onChildViewAdded(parent, child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (delegate != null) delegate.onChildViewRemoved(parent, child);
    }

    /**
     * Only clears the field. The ViewGroup still holds the wrapper, but the wrapper no longer
     * holds the monitor.
     */
    public void release() {
        delegate = null;
    }
}
