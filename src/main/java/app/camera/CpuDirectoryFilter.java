/*
 * Tests each name against CORE in full, for use as a listFiles filter.
 */
package app.camera;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries ("cpu0", "cpu1", ...) of /sys/devices/system/cpu, so their count is
 * the number of CPU cores.
 */
public final class CpuDirectoryFilter implements FileFilter {
    /**
     * matches needs the whole name to fit, so cpufreq and cpuidle are not counted.
     */
    public static final Pattern CORE = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        return CORE.matcher(file.getName()).matches();
    }
}
