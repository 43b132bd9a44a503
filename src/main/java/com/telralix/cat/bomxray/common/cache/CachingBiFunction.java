/*
 * Memoizes a two-argument function: apply packs both arguments into a CacheKey and looks it up in
 * a Guava cache, running the wrapped factory only on a miss.
 */
package com.telralix.cat.bomxray.common.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingBiFunction<T, U, R>
    implements BiFunction<T, U, R>
{
  private final Logger logger;

  private final Cache<CacheKey, R> cache;

  private final BiFunction<T, U, R> factory;

  private CachingBiFunction(final Cache<CacheKey, R> cache, final BiFunction<T, U, R> factory) {
    // The logger name is the factory's class name plus this class's simple name, so a factory of
    // class com.example.Loader logs as com.example.Loader.CachingBiFunction.
    this.logger = suffixedLoggerOf(factory, getClass().getSimpleName());
    this.cache = cache;
    this.factory = factory;
  }

  private static Logger suffixedLoggerOf(Object object, String suffix) {
    return LoggerFactory.getLogger(String.format("%s.%s", object.getClass().getName(), suffix));
  }

  @Override
  public R apply(final T t, final U u) {
    try {
      // Because CacheKey holds the arguments, null arguments are allowed here, but the factory
      // must not return null, since a Guava cache rejects null values when loading.
      return cache.get(CacheKey.of(t, u), () -> {
        R r = factory.apply(t, u);
        logger.trace("Cached: ({},{}) -> {}", t, u, r);
        return r;
      });
    }
    catch (ExecutionException e) {
      throw new RuntimeException(e);
    }
  }

  public static <T, U, R> CachingBiFunction<T, U, R> of(
      final Cache<CacheKey, R> cache,
      final BiFunction<T, U, R> factory)
  {
    Objects.requireNonNull(cache);
    Objects.requireNonNull(factory);

    return new CachingBiFunction<>(cache, factory);
  }

  public static <T, U, R> CachingBiFunction<T, U, R> of(final BiFunction<T, U, R> factory) {
    return of(CacheBuilder.newBuilder().build(), factory);
  }
}
