/*
 * Immutable one-value wrapper; value is final and may be null.
 */
package result;

/** A result that a ResultContract has at hand without starting an activity. */
public final class SynchronousResult<T> {
    public final T value;

    public SynchronousResult(T value) {
        this.value = value;
    }
}
