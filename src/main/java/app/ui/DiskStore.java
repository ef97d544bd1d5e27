/*
 * Maps each key to a file of that name in one directory and treats the file's modification time as
 * its last use, so get and put both refresh it. put writes a hidden temporary file, renames it
 * onto the entry, then deletes the oldest entries until the total fits maxSize. Names starting
 * with a dot are reserved for those temporary files, which is why keys may not start with one and
 * size skips them. All public methods synchronize on the store, so calls on one instance do not
 * interleave.
 */
package app.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Size-bounded store of files in one directory, used for the archive's picture cache: each key is
 * kept as one file, written through a temporary file so that a half written entry is never read,
 * and the least recently used entries are deleted once the directory grows past its size limit.
 */
public final class DiskStore {
    public final File directory;
    public final long maxSize;
    /**
     * Set by close(); get and put check it before doing anything.
     */
    private boolean closed;

    private DiskStore(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Opens (and creates when missing) the store in directory.
     */
    public static DiskStore open(File directory, long maxSize) throws IOException {
        // An existing directory is reused as it is, and its files count as entries.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskStore(directory, maxSize);
    }

    private File fileFor(String key) {
        // Rejects keys that would leave the directory or clash with the hidden temporary files:
        // "a/b", ".x" and "" all throw.
        if (key == null || key.isEmpty() || key.contains("/") || key.startsWith(".")) {
            throw new IllegalArgumentException("bad key: " + key);
        }
        return new File(directory, key);
    }

    /**
     * The stored bytes of key, or null when there is no entry. Reading marks the entry as used.
     */
    public synchronized byte[] get(String key) throws IOException {
        checkOpen();
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        // Touching the file on read is what makes it recently used for trimToSize.
        file.setLastModified(System.currentTimeMillis());
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // Loops because one read() may return fewer bytes than asked for.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // If the file shrank after its length was taken, only the bytes actually read are
            // returned.
            return read == data.length ? data : Arrays.copyOf(data, read);
        }
    }

    public synchronized void put(String key, byte[] data) throws IOException {
        checkOpen();
        File file = fileFor(key);
        // The temporary name starts with a dot, so size and trimToSize never count it as an entry.
        File temp = new File(directory, "." + key + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        // The rename puts the complete file under the key in one step. On failure the temporary
        // file is removed and the exception is thrown.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot store " + key);
        }
        // The new entry has the newest time, so it is the last one trimmed.
        trimToSize();
    }

    public synchronized boolean remove(String key) {
        // Returns false when there was no such entry. It does not check whether the store is
        // closed.
        return fileFor(key).delete();
    }

    /**
     * Bytes taken by the entries (temporary files excluded).
     */
    public synchronized long size() {
        long total = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().startsWith(".")) {
                    total += file.length();
                }
            }
        }
        return total;
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = size();
        if (total <= maxSize) {
            return;
        }
        // Oldest first. With maxSize 100 and entries of 60 (oldest), 50 and 30 bytes, only the 60
        // byte entry goes, leaving 80.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            if (file.isFile() && !file.getName().startsWith(".")) {
                long length = file.length();
                // A failed delete leaves total unchanged, so trimming moves on to the next file.
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }

    /**
     * Closes the store; the files stay on disk until the directory is deleted.
     */
    public synchronized void close() {
        // Only get and put are refused afterwards; nothing on disk changes.
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("store is closed");
        }
    }
}
