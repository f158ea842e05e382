/*
 * A Stack whose pop returns null when empty and whose subList clamps its bounds instead of
 * throwing.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

public class SafeStack<E> extends Stack<E> {
    public SafeStack() {
    }

    public SafeStack(SafeStack<E> copy){
        // Pushes in iteration order, bottom first, so the copy keeps the source's bottom-to-top
        // order.
        for(E e:copy){
            push(e);
        }
    }

    // Returns null instead of throwing when the stack is empty.
    @Override
    public synchronized E pop() {
        if (isEmpty()) {
            return null;
        } else {
            try {
                return super.pop();
            } catch (EmptyStackException e) {
                return null;
            }
        }
    }

    @NonNull
    @Override
    public synchronized List<E> subList(int start, int end) {
        // Bounds are clamped in this order, e.g. size 3 with (5, 10) gives end 3, then start 3, an
        // empty list.
        if (end > size()) end = size();
        if (start < 0) start = 0;
        if (start > end) start = end;

        return super.subList(start, end);
    }
}
