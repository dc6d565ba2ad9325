package app.pool;

import java.util.LinkedList;

/**
 * Helper classes for pooling objects.
 */
public final class Pools {

    /**
     * Interface for managing a pool of objects.
     *
     * @param <T> The pooled type.
     */
    public interface Pool<T> {

        /**
         * @return An instance from the pool if such, null otherwise.
         */
        T acquire();

        /**
         * @return true if the element was added to the pool, false if it was already pooled.
         */
        boolean release(T element);

        /**
         * Clears the pool.
         */
        void destroy();
    }

    /**
     * Simple (non-synchronized) pool of objects.
     *
     * @param <T> The pooled type.
     */
    public static class SimplePool<T> implements Pool<T> {

        /**
         * Used as a FIFO queue: release appends at the tail and acquire takes from the head.
         */
        private final LinkedList<T> mPool = new LinkedList<>();

        /**
         * @return <code>true</code> if the instance is already in the pool
         */
        private boolean isPooled(T instance) {
            // Linear equals() scan, so release costs time proportional to pool size. A duplicate
            // is rejected when it is equal to a pooled instance, not only when it is the same
            // object.
            return mPool.contains(instance);
        }

        @Override
        public T acquire() {
            // Returns null on an empty pool. Otherwise it returns the instance released earliest.
            return mPool.poll();
        }

        @Override
        public boolean release(T element) {
            if (isPooled(element)) {
                return false;
            }
            // LinkedList.add always returns true, so this reports the element as newly pooled.
            return mPool.add(element);
        }

        @Override
        public void destroy() {
            mPool.clear();
        }
    }

    /**
     * Synchronized pool of objects.
     *
     * @param <T> The pooled type.
     */
    public static class SynchronizedPool<T> extends SimplePool<T> {
        /**
         * A private lock keeps outside code that synchronizes on the pool from contending with
         * these methods.
         */
        private final Object mLock = new Object();

        @Override
        public T acquire() {
            synchronized (mLock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T element) {
            // The contains check and the add run under one lock, so two threads can't both pool
            // the same instance.
            synchronized (mLock) {
                return super.release(element);
            }
        }

        @Override
        public void destroy() {
            synchronized (mLock) {
                super.destroy();
            }
        }
    }
}
