package pool;

import androidx.annotation.NonNull;

/**
 * Released flag for a pooled object. ResettingPool sets it, and holders call throwIfReleased
 * before use.
 */
public abstract class StateHolder   {

    public static @NonNull
    StateHolder create() {
        return new StateHolderImpl();
    }

    private StateHolder() {
        // Ensures that this class is not subclassed outside of this file.
    }

    /**
     * Package-private, so only the pool package can change the flag.
     */
    abstract void setReleased(boolean isReleased);

    /**
     * Throws an exception if this instance has been released to its pool.
     */
    public abstract void throwIfReleased();

    private static class StateHolderImpl extends StateHolder {
        /**
         * volatile, so a release on one thread is visible to throwIfReleased on another.
         */
        @SuppressWarnings("ConstantConditions")
        private volatile boolean released;

        /**
         * Ensure that this class's constructor remains package private to avoid being instantiated
         * outside of the package.
         */
        StateHolderImpl() {
            super();
        }

        @Override
        public void setReleased(boolean isReleased) {
            released = isReleased;
        }

        @Override
        public void throwIfReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
