/*
 * Builds androidx Pools that wrap a SimplePool in a ResettingPool, which creates instances through
 * a Factory when the pool is empty and runs a Resetter on each instance it takes back. Poolable
 * objects get their StateHolder flag cleared on acquire and set on release, so code holding a
 * stale reference can detect it through throwIfReleased. createPool uses a resetter that does
 * nothing, and list pools clear each list on release.
 */
package pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import java.util.ArrayList;
import java.util.List;

public final class ObjectPools {

  private static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
          // Do nothing.
        }
      };

  private static <T extends ObjectPools.Poolable> @NonNull Pool<T> wrapWithNoOpResetter(
      @NonNull Pool<T> pool, @NonNull Factory<T> factory) {
    return wrapPool(pool, factory, getNoOpResetter());
  }

  private static <T> @NonNull Pool<T> wrapPool(@NonNull Pool<T> pool,
                                               @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new ResettingPool<T>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> @NonNull Resetter<T> getNoOpResetter() {
    // The unchecked cast holds for any T because the shared resetter never touches its argument.
    return (Resetter<T>) NO_OP_RESETTER;
  }

  public static <T extends ObjectPools.Poolable> @NonNull Pool<T> createPool(int size, @NonNull Factory<T> factory) {
    // The size caps only how many released instances are kept: acquire still creates new ones
    // beyond it, and SimplePool's release returns false once full and throws IllegalStateException
    // for an instance already held.
    return wrapWithNoOpResetter(new SimplePool<T>(size), factory);
  }


  public static <T> @NonNull Pool<List<T>> createDefaultListPool() {
    // 20 is the number of lists kept for reuse, not a limit on list length.
    final int expectedSize = 20;
    return createListPool(expectedSize);
  }

  public static <T> @NonNull Pool<List<T>> createListPool(int expectedSize) {
    Pool<List<T>> pool = new SimplePool<>(expectedSize);
    Factory<List<T>> factory = new ObjectPools.Factory<List<T>>() {
      @Override
      public @NonNull List<T> create() {
        return new ArrayList<>();
      }
    };
    Resetter<List<T>> resetter = new Resetter<List<T>>() {
      @Override
      public void reset(@NonNull List<T> object) {
        object.clear();
      }
    };
    return wrapPool(pool, factory, resetter);
  }

  public interface Resetter<T> {
    void reset(@NonNull T object);
  }

  public interface Factory<T> {
     T create();
  }

  public interface Poolable {
    /** Allows us to ensure resources are not released multiple times back into the pool. */
    @NonNull
    StateHolder getStateHolder();
  }

  private static final class ResettingPool<T> implements Pool<T> {
    private final Pool<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    ResettingPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory,
                  @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        // New instances are logged only when the FactoryPools tag is enabled at VERBOSE.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getStateHolder().setReleased(false);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateHolder().setReleased(true);
      }
      // The instance is flagged and reset even when pool.release returns false for a full pool, in
      // which case it is just dropped.
      resetter.reset(instance);
      return pool.release(instance);
    }
  }
}
