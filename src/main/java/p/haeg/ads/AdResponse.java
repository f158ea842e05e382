/*
 * Holds one value found while walking an object graph, together with the path to it, the object
 * that held it, the depth limit used, and optionally the stack of cached fields visited below it.
 * Equality and hashing use only the value. Two responses that reach the same object by different
 * paths are therefore equal, and only one of them is kept in a hash set.
 */
package p.haeg.ads;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Objects;

public class AdResponse<T> {
    public T value;
    public Object parent;
    public String path;
    public int maxDeep;

    @Nullable
    public SafeStack<CachedField> nestedResult;

    public AdResponse(T object, String path, @NonNull SafeStack<CachedField> results, Object parent, int maxDeep) {
        this(object, path, parent, maxDeep);
        // The results are wrapped in a new SafeStack rather than stored as given. nestedResult
        // stays null when either of the other constructors is used.
        this.nestedResult = new SafeStack<>(results);
    }

    public AdResponse(T object, String path, Object parent, int maxDeep) {
        this.value = object;
        this.path = path;
        this.parent = parent;
        this.maxDeep = maxDeep;
    }

    public AdResponse(){

    }

    public Object getParent() {
        return parent;
    }

    public T getValue() {
        return value;
    }

    @Nullable
    public SafeStack<CachedField> getNestedResult() {
        return nestedResult;
    }

    /**
     * The annotation is needed because java.util.Objects requires API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdResponse<?> that = (AdResponse<?>) o;
        return Objects.equals(value, that.value);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return "ReflectionResult{" +
                "max deep=" + maxDeep +
                ",\npath='" + path + '\'' +
                ",\nparent=" + parent +
                ",\nobject=" + value +
                "\n}";
    }
}
