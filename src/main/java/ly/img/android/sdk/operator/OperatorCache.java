/*
 * Caches results for two neighbouring operations of an Operator, using two LRU caches weighed by
 * each result's byte size. switchTo makes the given operation the secondary one and the operation
 * just below it in the set the primary one. The cache of a dropped operation is emptied, and the
 * two caches swap when the lower operation was already the secondary one. Results are stored and
 * returned as copies, keyed by result region.
 */
package ly.img.android.sdk.operator;

import android.support.v4.util.LruCache;

import ly.img.android.sdk.models.chunk.ChunkModelInterface;

public class OperatorCache {

    private AbstractOperation primaryOperation = null;
    private Cache primaryCache;

    private AbstractOperation secondaryOperation = null;
    private Cache secondaryCache;

    private Operator operator;

    public OperatorCache(Operator operator) {
        this.operator = operator;
        // Each cache is capped at a tenth of the maximum heap, so a 256 MB heap gives about 25.6
        // MB each.
        primaryCache = new Cache((int) Runtime.getRuntime().maxMemory() / 10);
        secondaryCache = new Cache((int) Runtime.getRuntime().maxMemory() / 10);
    }

    public void clear() {
        primaryCache.evictAll();
        secondaryCache.evictAll();
    }

    void switchTo(AbstractOperation operation) {
        // lower() gives the greatest operation strictly below the given one, or null when it is
        // the first in the set.
        AbstractOperation previous = (AbstractOperation) operator.lower(operation);
        // If the primary slot changes owner, its entries belong to an operation that is no longer
        // tracked, so they are evicted.
        if (primaryOperation != previous) {

            Cache cache = getCache(primaryOperation);
            if (cache != null) {
                cache.evictAll();
            }
        }
        if (previous != secondaryOperation) {
            Cache cache = getCache(secondaryOperation);
            if (cache != null) {
                secondaryCache.evictAll();
            }
        } else {
            // the operation below was cached as secondary before, so its cache becomes the primary one
            Cache temp = primaryCache;
            primaryCache = secondaryCache;
            secondaryCache = temp;
        }
        primaryOperation = previous;
        // With operations A, B and C in order, switchTo(B) sets A as primary and B as secondary. A
        // later switchTo(C) evicts A's cache, then swaps, so B's entries become primary and C is
        // secondary.
        secondaryOperation = operation;
    }

    /**
     * Operations are compared by identity, and any operation that is neither primary nor secondary
     * gets null, so putResult and getResult do nothing for it.
     */
    public Cache getCache(AbstractOperation operation) {
        if (primaryOperation == operation) {
            return primaryCache;
        }
        if (secondaryOperation == operation) {
            return secondaryCache;
        }
        return null;
    }

    void putResult(AbstractOperation operation, ChunkModelInterface.ResultRegion region, ChunkModelInterface.RequestResult result) {
        // A null region or null result is ignored instead of stored.
        if (region == null || result == null) {
            return;
        }
        Cache cache = getCache(operation);
        if (cache != null) {
            // A copy is stored rather than the caller's object.
            cache.put(region, result.copy());
        }
    }

    ChunkModelInterface.RequestResult getResult(AbstractOperation operation, ChunkModelInterface.ResultRegion region) {
        if (region == null) {
            return null;
        }
        Cache cache = getCache(operation);
        if (cache != null) {
            ChunkModelInterface.RequestResult rr = (ChunkModelInterface.RequestResult) cache.get(region);
            // Each hit returns a fresh copy of the cached entry.
            return rr != null ? rr.copy() : null;
        } else {
            return null;
        }
    }

    private static class Cache extends LruCache {

        Cache(int maxByte) {
            super(maxByte);
        }

        protected int sizeOfResult(ChunkModelInterface.ResultRegion resultRegion, ChunkModelInterface.RequestResult requestResult) {
            // The LRU limit counts bytes, since each entry weighs its result's byte size against
            // maxByte.
            return requestResult.getByteSize();
        }

        @Override
        protected int sizeOf(Object key, Object value) {
            return sizeOfResult((ChunkModelInterface.ResultRegion) key, (ChunkModelInterface.RequestResult) value);
        }
    }

}
