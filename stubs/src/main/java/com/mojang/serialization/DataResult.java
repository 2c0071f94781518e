// Stand-in for DataFixerUpper's DataResult: only what this project calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * An error here carries only its message; DataFixerUpper errors can also carry a partial
     * result and a lifecycle.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }
    public Optional<R> result() { return Optional.ofNullable(value); }
    public <U> DataResult<U> map(Function<? super R, ? extends U> f) { return isError() ? error(error) : success(f.apply(value)); }
    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> f) { return isError() ? error(error) : f.apply(value); }
    public boolean isError() { return error != null; }
}
