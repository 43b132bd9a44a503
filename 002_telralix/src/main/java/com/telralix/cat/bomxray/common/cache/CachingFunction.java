/*
 * Memoizes a one-argument function by using the argument itself as the Guava cache key: apply
 * returns the stored value for an equal key, or runs the wrapped factory once and stores its
 * result. The of methods pass on a given cache or build a default one with no size limit or
 * expiry.
 */
package com.telralix.cat.bomxray.common.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingFunction<T, R> implements Function<T, R> {

    private final Logger logger;
    private final Cache<T, R> cache;
    private final Function<T, R> factory;

    private CachingFunction(final Cache<T, R> cache, final Function<T, R> factory) {
        this.logger = suffixedLoggerOf(factory, getClass().getSimpleName());
        this.cache = Objects.requireNonNull(cache);
        this.factory = Objects.requireNonNull(factory);
    }

    private static Logger suffixedLoggerOf(final Object object, final String suffix) {
        // The logger name joins the factory's class name with this class's simple name, so trace
        // output can be switched on for each wrapped factory.
        return LoggerFactory.getLogger(object.getClass().getCanonicalName() + "." + suffix);
    }

    @Override
    public R apply(T k) {
        try {
            return this.cache.get(k, () -> {
                R result = this.factory.apply(k);
                this.logger.trace("Cached: {} -> {}", k, result);
                return result;
            });
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T, R> CachingFunction<T, R> of(final Cache<T, R> cache, final Function<T, R> factory) {
        return new CachingFunction<>(cache, factory);
    }

    public static <T, R> CachingFunction<T, R> of(final Function<T, R> factory) {
        return of(CacheBuilder.newBuilder().build(), factory);
    }
}
