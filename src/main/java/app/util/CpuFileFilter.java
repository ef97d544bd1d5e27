/*
 * Selects entries whose whole name is "cpu" plus digits, for use with File.listFiles.
 */
package app.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core folders of /sys/devices/system/cpu ("cpu0", "cpu1", ...), so their count is
 * the number of CPU cores.
 */
public final class CpuFileFilter implements FileFilter {
    private static final Pattern CORE = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        // matches() needs the whole name, so "cpufreq" and "cpuidle" are rejected.
        return CORE.matcher(file.getName()).matches();
    }
}
