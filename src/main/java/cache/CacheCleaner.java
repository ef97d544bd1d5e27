/*
 * Deletes a directory tree depth-first, because a directory is removable only once empty.
 */
package cache;

import java.io.File;
import java.io.IOException;

/**
 * Removes cache directories from disk.
 */
public final class CacheCleaner {

    private CacheCleaner() {
    }

    /** Deletes the directory with everything below it; a missing directory is fine. */
    public static void deleteDirectory(File directory) throws IOException {
        // listFiles gives null for a missing path, so only the final delete runs.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else if (!file.delete() && file.exists()) {
                    throw new IOException("failed to delete file: " + file);
                }
            }
        }
        // A failed delete is an error only while the path still exists.
        if (!directory.delete() && directory.exists()) {
            throw new IOException("failed to delete directory: " + directory);
        }
    }
}
