/*
 * Memoizes a two-argument function: apply packs both arguments into one CacheKey and asks the
 * Guava cache for it, running the wrapped factory only when that key has no entry. The of methods
 * check their inputs, and the one-argument form supplies an unbounded default cache.
 */
package com.telralix.cat.bomxray.common.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingBiFunction<T, U, R> implements BiFunction<T, U, R> {

    private final Logger logger;
    private final Cache<CacheKey, R> cache;
    private final BiFunction<T, U, R> factory;

    private CachingBiFunction(final Cache<CacheKey, R> cache, final BiFunction<T, U, R> factory) {
        this.logger = suffixedLoggerOf(factory, getClass().getSimpleName());
        this.cache = cache;
        this.factory = factory;
    }

    private static Logger suffixedLoggerOf(final Object object, final String suffix) {
        return LoggerFactory.getLogger(String.format("%s.%s", object.getClass().getName(), suffix));
    }

    @Override
    public R apply(T t, U u) {
        try {
            // Guava runs this loader only on a miss, and a null result makes the load fail instead
            // of being stored.
            return this.cache.get(CacheKey.of(t, u), () -> {
                R r = this.factory.apply(t, u);
                this.logger.trace("Cached: ({},{}) -> {}", t, u, r);
                return r;
            });
        } catch (ExecutionException e) {
            // Checked exceptions from the factory arrive wrapped in ExecutionException and are
            // wrapped again unchecked to fit the BiFunction signature.
            throw new RuntimeException(e);
        }
    }

    public static <T, U, R> CachingBiFunction<T, U, R> of(final Cache<CacheKey, R> cache, final BiFunction<T, U, R> factory) {
        Objects.requireNonNull(cache);
        Objects.requireNonNull(factory);

        return new CachingBiFunction<>(cache, factory);
    }

    public static <T, U, R> CachingBiFunction<T, U, R> of(final BiFunction<T, U, R> factory) {
        return of(CacheBuilder.newBuilder().build(), factory);
    }
}
