/*
 * Deletes recursively and depth-first, so each directory is already empty when its own delete
 * runs; a failure anywhere in the tree turns the result false.
 */
package app.ui;

import java.io.File;

/**
 * File system helpers for the archive's picture cache.
 */
public final class FileHelper {
    private FileHelper() {
    }

    /**
     * Deletes a directory with everything in it. A missing directory counts as deleted.
     *
     * @return false when some file could not be deleted
     */
    public static boolean deleteDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return true;
        }
        boolean ok = true;
        File[] children = directory.listFiles();
        // listFiles gives null on an I/O error or for a plain file; the delete below then decides
        // the result alone.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= deleteDirectory(child);
                } else {
                    ok &= child.delete();
                }
            }
        }
        // directory.delete() runs even when a child failed, so as much as possible is still
        // removed.
        return directory.delete() && ok;
    }
}
