/*
 * Wraps one image, identified by a numeric id, that arrives either as encoded bytes or as an
 * in-memory Bitmap, and backs it with a disk cache keyed by prefix and id. The byte constructor
 * decodes the bytes and writes the full-size image under the plain key if the cache lacks it.
 * getBitmap serves the in-memory bitmap first, then a cached copy, and otherwise decodes the bytes
 * and stores them before reading them back. Equality and ordering look only at the id, and
 * ordering is by descending id.
 */
package de.solnotia.intercomlib.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.fenbevik.core.DiskBitmapCache;

import java.util.ArrayList;

public final class CachedBitmap implements Comparable {
    static {
        new ArrayList<>();
    }

    public final long id;
    public final DiskBitmapCache cache;
    public final String keyPrefix;
    public Bitmap bitmap;
    public byte[] bytes;

    /**
     * Only the plain key is filled here; the "_thumb" key is filled lazily by getBitmap. The cache
     * must be non-null whenever bytes is non-null.
     */
    public CachedBitmap(long id, byte[] bytes, DiskBitmapCache cache, String prefix) {
        this.id = id;
        this.bytes = bytes;
        this.cache = cache;
        this.keyPrefix = prefix;

        if (bytes != null) {
            String key = buildKey(false);
            if (!cache.contains(key)) {
                cache.write(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), key);
            }
        }
    }

    public CachedBitmap(long id, Bitmap bitmap, DiskBitmapCache cache) {
        this.id = id;
        this.cache = cache;
        this.keyPrefix = "1";
        this.bitmap = bitmap;

        if (bytes != null) {
            String key = buildKey(false);
            if (!cache.contains(key)) {
                cache.write(bitmap, key);
            }
        }
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof CachedBitmap && ((CachedBitmap) other).id == id;
    }

    @Override
    public final String toString() {
        long l = 0;
        if (bytes != null) l = bytes.length;
        return "[this:" + hashCode() + " " + id + " - size=" + l + "]";
    }

    @Override
    public final int compareTo(Object other) {
        CachedBitmap o = (CachedBitmap) other;
        // Negating the comparison sorts by descending id: comparing id 5 with id 9 gives -(-1) =
        // 1, so 9 sorts before 5.
        return -Long.valueOf(id).compareTo(o.id);
    }

    public final Bitmap getBitmap(boolean downscale) {
        if (bitmap != null) return bitmap;

        // The key depends on the downscale flag, so full-size and downscaled copies are cached
        // under separate keys.
        String key = buildKey(downscale);
        if (cache != null) {
            if (cache.contains(key)) {
                return cache.decode(key, downscale);
            }

            if (bytes == null) return null;
            Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if(b == null) return null;

            // The freshly decoded full-size bitmap is stored under the requested key and then read
            // back through the cache, so the cache's decode applies the downscale flag.
            cache.write(b, key);
            return cache.decode(key, downscale);
        }
        return null;
    }

    /**
     * For example, prefix "1" and id 42 give "1_42", or "1_42_thumb" when downscaled.
     */
    public final String buildKey(boolean downscaled) {
        String id = keyPrefix + "_" + this.id;
        return downscaled ? id + "_thumb" : id;
    }
}
