// Stand-in for com.mojang.serialization.DataResult: either a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public interface DataResult<R> {
    R getOrThrow();

    Optional<R> result();

    /** Stand-in helper: the error message, if this is an error. */
    default Optional<String> error() {
        return result().isPresent() ? Optional.empty() : Optional.of("No result");
    }

    static <R> DataResult<R> success(R value) {
        return new Result<>(value, null);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Result<>(null, message.get());
    }

    record Result<R>(R value, String message) implements DataResult<R> {
        @Override public R getOrThrow() {
            if (message != null) {
                throw new IllegalStateException(message);
            }
            return value;
        }

        @Override public Optional<R> result() { return message == null ? Optional.ofNullable(value) : Optional.empty(); }
        /**
         * The library's error() gives an Optional of DataResult.Error, but this stub gives the
         * message string itself.
         */
        @Override public Optional<String> error() { return Optional.ofNullable(message); }
    }
}
