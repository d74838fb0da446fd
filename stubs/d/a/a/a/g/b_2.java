package d.a.a.a.g;

/**
 * Stand-in for Google Play services' task: its result, or the exception that a(type) throws.
 */
public class b_2<T> {
    private final T result;
    private final Exception exception;

    public b_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T a(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
