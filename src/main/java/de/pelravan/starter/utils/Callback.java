/*
 * Wraps a handler behind a cancellation flag: call runs handle until cancel is set and returns
 * null from then on. Static factories adapt a Function into a Callback and chain callbacks, either
 * passing the result to a Consumer and returning Void, or mapping the input before delegating. The
 * wrappers report the wrapped callback's cancellation through isCancelled, but their own call
 * gates on their own flag.
 */
package de.pelravan.starter.utils;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class Callback<T,R> {
    /**
     * Once set it is never cleared.
     */
    private boolean cancelled = false;

    protected abstract R handle(T params);

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Final so subclasses cannot skip the cancellation check; a cancelled call and a handler that
     * returns null look the same to the caller.
     */
    public final R call(T params) {
        if (cancelled) {
            return null;
        }

        return handle(params);
    }

    public static <T,R> Callback<T,R> of(Function<T, R> f) {
        if (f == null) throw new IllegalArgumentException("Function must not be null");
        return new Callback<T, R>() {
            @Override
            protected R handle(T params) {
                return f.apply(params);
            }
        };
    }

    public static <I,T> Callback<I,Void> mapVoid(Callback<I,T> callback) {
        // The cast picks the Consumer overload, since a bare null would fit both map methods; with
        // no consumer the result is computed and dropped.
        return map(callback, (Consumer<T>) null);
    }

    public static <I,T> Callback<I,Void> map(Callback<I,T> f, Consumer<T> consumer) {
        if (f == null) throw new IllegalArgumentException("Callback must not be null");
        return new Callback<I, Void>() {
            @Override
            protected Void handle(I params) {
                // If f has been cancelled, f.call returns null and the consumer receives null.
                T result = f.call(params);
                Optional.ofNullable(consumer).ifPresent(c -> c.accept(result));
                return null;
            }

            @Override
            public boolean isCancelled() {
                return f.isCancelled();
            }
        };
    }

    public static <I,T,R> Callback<I,R> map(Callback<T, R> f, Function<I, T> mapper) {
        if (f == null) throw new IllegalArgumentException("Callback must not be null");
        if (mapper == null) throw new IllegalArgumentException("Mapper function must not be null");
        return new Callback<I, R>() {
            @Override
            protected R handle(I o) {
                // The mapper still runs when f is cancelled; f.call then discards its result and
                // returns null.
                T result = mapper.apply(o);
                return f.call(result);
            }

            @Override
            public boolean isCancelled() {
                return f.isCancelled();
            }
        };
    }

}
