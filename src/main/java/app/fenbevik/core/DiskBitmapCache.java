package app.fenbevik.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import app.adapter.DeviceItem;
import app.adapter.ItemActions;
import app.adapter.SwipeDeleteAdapter;
import app.admin2.CallbackHandler;
import app.access.AccessListAdapter;
import app.cache.CacheBackend;
import app.model.ItemComparator;
import app.task.ReloadRunnable;
import app.token.TokenInfo;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Bitmap cache on disk. Instances are also used to pick a button sound, to build a token
 * and as the callback of a deleted access item.
 */
public final class DiskBitmapCache implements CacheBackend {
    public static List titles;
    public static List files;

    /** Size limit of the bitmap cache on disk. */
    public static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    public Object store;
    public Object expiry;
    public int quality;
    public static DiskBitmapCache instance;

    /**
     * Fills the static sound lists shared by all instances; each call replaces them, so the last
     * caller decides whether "custom" is listed.
     */
    public static void loadSounds(boolean withCustomSound) {
        titles = Arrays.asList(IntercomApp.appContext.getResources().getStringArray(R.array.buttonsound_titles));
        files = Arrays.asList(IntercomApp.appContext.getResources().getStringArray(R.array.buttonsound_files));
        if (!withCustomSound) {
            // Arrays.asList gives a fixed-size list whose remove throws, so both are copied into
            // ArrayLists first.
            files = new ArrayList(files);
            titles = new ArrayList(titles);
            // Titles and files are parallel lists, so the same index is removed from both to keep
            // them aligned.
            int i = files.indexOf("custom");
            files.remove(i);
            titles.remove(i);
        }
    }

    public DiskBitmapCache(String id, boolean withCustomSound) {
        loadSounds(withCustomSound);
        // "ring_bha" is looked up under the "fenbevik" file name.
        if ("ring_bha".equals(id))
            id = "fenbevik";
        // In the sound role, quality holds the list index, store the title and expiry the file
        // name.
        this.quality = files.indexOf(id);
        resetSound();
    }

    public void resetSound() {
        // An unknown id gives index -1 and falls back to entry 1, so both lists need at least two
        // entries.
        if (this.quality < 0)
            this.quality = 1;
        this.store = (String) titles.get(quality);
        this.expiry = (String) files.get(quality);
    }

	/**
	 * In the cache role, expiry holds the compress format, quality the JPEG/WEBP quality and store
	 * the disk cache (a DiskLruCache with one value per key); if opening fails, store stays null and later calls fail inside their catch
	 * blocks.
	 */
	public DiskBitmapCache(Context context, String uniqueName, Bitmap.CompressFormat compressFormat) {
		try {
			this.expiry = compressFormat;
			this.quality = 80;
			// External cache is used when storage is mounted or built in; otherwise the internal
			// cache directory is used.
			String cachePath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				!Environment.isExternalStorageRemovable() ?
					context.getExternalCacheDir():
					context.getCacheDir()).getPath();
			File diskCache = new File(cachePath + File.separator + uniqueName);
			this.store = DiskLruCache.open(diskCache, 1, 1, DISK_CACHE_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a bitmap to the cache.
	 */
	public void write(Bitmap bitmap, String key) {
		DiskLruCache.Editor editor = null;
		try {
			editor = ((DiskLruCache) this.store).edit(key);
			// A null editor means the entry is already being edited, and the write is skipped.
			if (editor == null) {
				return;
			}

			boolean success;
			BufferedOutputStream out = null;
			try {
				out = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
				// A null bitmap counts as success and commits an empty entry.
				success = bitmap == null || bitmap.compress((Bitmap.CompressFormat) this.expiry, this.quality, out);
			} finally {
				if (out != null) {
					// The stream is closed before commit so the buffered bytes reach the file.
					out.close();
				}
			}
			if (success) {
				// flush throws IllegalStateException once the cache is closed.
				((DiskLruCache) this.store).flush();
				// Commit the edit; an edit with errors is completed unsuccessfully and its entry removed
				editor.commit();
			} else {
				// A failed compress aborts the edit so no partial entry is left.
				editor.abort();
			}
		} catch (Exception e) {
			// Any failure aborts an open edit; errors from the abort are dropped because there is
			// nothing left to do.
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Returns a bitmap with the given name from disk.
	 */
	public Bitmap decode(String cacheKey, boolean scaled) {
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		try {

			// A snapshot holds the entry's streams open and is closed in finally on every path.
			snapshot = ((DiskLruCache) this.store).get(cacheKey);

			if (snapshot == null) {
				return null;
			}
			InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				in = new BufferedInputStream(in, 8 * 1024);
				BitmapFactory.Options options = new BitmapFactory.Options();
			    if (scaled) {
				    // Decode at a quarter of the width and height
				    options.inSampleSize = 4;

				    options.inPurgeable = true;
				    options.inScaled = true;
					bitmap = BitmapFactory.decodeStream(in, null, options);
			    } else {
					bitmap = BitmapFactory.decodeStream(in);
			    }

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				// Closing also releases the stream wrapped by the BufferedInputStream.
				snapshot.close();
			}
		}
		return bitmap;
	}

	public boolean contains(String key) {
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = ((DiskLruCache) this.store).get(key);
			contained = snapshot != null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return contained;
	}

	/**
	 * Removes the cache entries with the given prefix whose timestamp is lower than "minimumTimestamp",
	 * or all of them when "minimumTimestamp" is 0. Returns the number of removed entries.
	 */
	public int evict(long minimumTimestamp, String filter) {
		int count = 0;
		DiskLruCache cache = (DiskLruCache) this.store;
		try {
			List<String> toDelete = new ArrayList();
			// The key list is a copy, so removing entries does not disturb the loop.
			ArrayList<String> keys = keys();
			for (String cacheKey : keys) {
				String[] split = cacheKey.split("_");
				if (split.length >= 2 && split[0].equals(filter)) {
					// A non-numeric second part throws and ends the scan, so the count covers only
					// what was removed before that.
					long timestamp = Long.valueOf(split[1]);
					// A zero minimum selects every entry with the prefix.
					if (minimumTimestamp == 0 || minimumTimestamp > timestamp) {
						toDelete.add(cacheKey);
					}
				}
			}
			for (String cacheKey : toDelete) {
				try {
					// A failed removal is logged and skipped; the rest are still tried.
					cache.remove(cacheKey);
					count++;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Returns the highest timestamp for the cached entries which has the given prefix
	 */
	public long latestTimestamp(String cacheKeyPrefix) {
		long lastTimestamp = 0;
		try {
			for (String cacheKey : keys()) {
				String[] split = cacheKey.split("_");
				if (split.length >= 2 && split[0].equals(cacheKeyPrefix)) {
					// Keys are expected as "prefix_timestamp", for example "img_12345" gives
					// 12345; the result stays 0 when nothing matches.
					long timestamp = Long.valueOf(split[1]);
					if (timestamp > lastTimestamp) {
						lastTimestamp = timestamp;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastTimestamp;
	}

	/**
	 * Returns the sorted cache keys made of the given prefix and exactly one more part
	 */
	public ArrayList listKeys(String prefix) {
		ArrayList<String> filteredKeys = new ArrayList();
		try {
			ArrayList<String> keys = keys();
			for (String cacheKey : keys) {
				String[] split = cacheKey.split("_");
				// Unlike evict, a key with extra parts such as "img_1_2" is left out.
				if (split.length == 2 && split[0].equals(prefix)) {
					filteredKeys.add(cacheKey);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(filteredKeys, new ItemComparator(2));
		return filteredKeys;
	}

	/**
	 * Returns the number after the first "_" of cacheKeys like: "img_12345", or 0 if there is none.
	 */
	public static long parseTimestamp(String cacheKey) {
		String[] split = cacheKey.split("_");
		if (split.length >= 2) {
			// A non-numeric second part throws NumberFormatException to the caller.
			return Long.valueOf(split[1]);
		}
		return 0;
	}

	/**
	 * The keys of the cache's readable entries. The cache keeps the one value of a key in the file
	 * "key.0" of its directory (an edit in progress writes "key.0.tmp"), so the keys are read from
	 * the file names.
	 */
	public ArrayList<String> keys() {
		ArrayList<String> keys = new ArrayList<>();
		File[] entries = ((DiskLruCache) this.store).getDirectory().listFiles();
		if (entries != null) {
			for (File entry : entries) {
				String name = entry.getName();
				if (name.endsWith(".0")) {
					keys.add(name.substring(0, name.length() - 2));
				}
			}
		}
		return keys;
	}

	/*
	=====================================================
	HELPER
	=====================================================
	 */

	public static File cacheFile(Context context, String filename) {
		String cachePath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ?
				context.getExternalCacheDir() :
				context.getCacheDir()).getPath();
		return new File(cachePath + File.separator + filename);
	}


    public DiskBitmapCache() {

    }

    /**
     * In the delete-callback role, expiry holds the actions, quality the list position and store
     * the item.
     */
    public DiskBitmapCache(ItemActions actions, int i, DeviceItem item) {
        this.expiry = actions;
        this.quality = i;
        this.store = item;
    }

	public TokenInfo build() {
		// Only expiry is checked; store and quality pass through unchecked.
		String str = this.expiry == null ? " tokenExpirationTimestamp" : "";
		if (str.isEmpty()) {
			return new TokenInfo((String) this.store, this.quality, ((Long) this.expiry).longValue());
		}
		throw new IllegalStateException("Missing required properties:".concat(str));
	}

	@Override
	public void commit(boolean success) {
		CallbackHandler callbackHandler = (CallbackHandler) expiry;
		AccessListAdapter accessListAdapter = (AccessListAdapter) callbackHandler.target;
		// Decremented first, so the reload below starts only after the last pending deletion
		// reports.
		accessListAdapter.pendingCount--;
		int position = quality;
		if (success) {
			// Shift the position by the items that were handled before it
			int adjusted = position;
			// Positions already handled before this one each shift it down by one, for example
			// position 5 with handled 1 and 3 becomes 3.
			for (Object handled : ((AccessListAdapter) callbackHandler.target).handledPositions) {
				if (((Integer) handled).intValue() < position) {
					adjusted--;
				}
			}
			((AccessListAdapter) callbackHandler.target).adapter.notifyItemRemoved(adjusted);
			SwipeDeleteAdapter adapter = ((AccessListAdapter) callbackHandler.target).adapter;
			AccessItem item = (AccessItem) store;
			synchronized (adapter) {
				adapter.items.remove(item);
			}
		}
		((AccessListAdapter) callbackHandler.target).handledPositions.add(Integer.valueOf(position));
		if (((AccessListAdapter) callbackHandler.target).pendingCount == 0) {
			new Thread(new ReloadRunnable(this, 7)).start();
		}
	}

}
