// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The error, whose toString is its message. */
    public Optional<Error> error() {
        return message == null ? Optional.empty() : Optional.of(new Error(message.get()));
    }

    public boolean isSuccess() {
        return message == null;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return message == null ? success(f.apply(value)) : error(message);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> f) {
        return message == null ? f.apply(value) : error(message);
    }

    /** The value, or an IllegalStateException carrying the message. */
    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message.get());
        return value;
    }

    public record Error(String message) {
        @Override public String toString() { return message; }
    }
}
