// Stand-in for Forge 1.20.1: LazyOptional, a lazily resolved capability value that can be invalidated.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private synchronized T value() {
        if (!valid || supplier == null) return null;
        if (resolved == null) {
            resolved = supplier.get();
            if (resolved == null) throw new IllegalStateException("Supplier of LazyOptional returned null");
        }
        return resolved;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = value();
        if (v != null) consumer.accept(v);
    }

    /**
     * Returns a LazyOptional and applies the mapper at once, where Forge's map returns an
     * Optional.
     */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T v = value();
        if (v == null) return empty();
        U mapped = mapper.apply(v);
        return mapped == null ? empty() : of(() -> mapped);
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(value());
    }

    public T orElse(T other) {
        T v = value();
        return v != null ? v : other;
    }

    /**
     * Only clears the flag, while Forge also runs its invalidation listeners.
     */
    public void invalidate() {
        if (this == EMPTY) return;
        synchronized (this) {
            valid = false;
        }
    }
}
