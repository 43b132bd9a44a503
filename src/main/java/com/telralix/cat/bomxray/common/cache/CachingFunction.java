/*
 * Memoizes a one-argument function: the argument itself is the Guava cache key, the wrapped
 * factory runs only on a miss, and the single-argument of uses an unbounded cache.
 */
package com.telralix.cat.bomxray.common.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingFunction<T, R>
    implements Function<T, R>
{
  private final Logger logger;

  private final Cache<T, R> cache;

  private final Function<T, R> factory;

  private CachingFunction(final Cache<T, R> cache, final Function<T, R> factory) {
    this.logger = suffixedLoggerOf(factory, getClass().getSimpleName());
    this.cache = Objects.requireNonNull(cache);
    this.factory = Objects.requireNonNull(factory);
  }

  private static Logger suffixedLoggerOf(Object object, String suffix) {
    // This uses the canonical name, so a factory of nested class com.example.Outer.Inner logs as
    // com.example.Outer.Inner.CachingFunction rather than with a dollar sign.
    return LoggerFactory.getLogger(object.getClass().getCanonicalName() + "." + suffix);
  }

  @Override
  public R apply(T source) {
    try {
      // A null source makes the Guava cache throw NullPointerException, since cache keys must be
      // non-null.
      return cache.get(source, () -> {
        R result = factory.apply(source);
        logger.trace("Cached: {} -> {}", source, result);
        return result;
      });
    }
    catch (ExecutionException e) {
      throw new RuntimeException(e);
    }
  }

  public static <T, R> CachingFunction<T, R> of(
      final Cache<T, R> cache,
      final Function<T, R> factory)
  {
    return new CachingFunction<>(cache, factory);
  }

  public static <T, R> CachingFunction<T, R> of(final Function<T, R> factory) {
    return of(CacheBuilder.newBuilder().build(), factory);
  }
}
