/*
 * Wraps a native audio-processing engine from a JNI library that is loaded when the class
 * initializes. The initialized flag, the scratch frame buffer and initLock are static, so every
 * instance shares one engine, and init and release change it only while holding initLock. init
 * first calls release and then starts the engine with a tier derived from the CPU;
 * drainSpeakerQueue feeds filler frames to the speaker side and keeps the queue bounded.
 */
package de.solnotia.aval;

import android.media.audiofx.AcousticEchoCanceler;

import app.camera.AudioSink;
import app.camera.CallHandler;
import app.camera.CpuDirectoryFilter;
import app.messaging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SolicallController {

    /**
     * Stays false when package or channel setup fails, so a later release skips termination.
     */
    public static Boolean initialized = false;
    /**
     * Allocated once on first use and then reused by every instance.
     */
    public static short frameBuffer[] = null;
    public static final Object initLock = new Object();

    public boolean enabled;
    /**
     * drainSpeakerQueue decrements it once per filler frame and resets it to 0 whenever queued
     * frames are dropped; init also resets it.
     */
    public int pendingFrames;
    /**
     * May be null; every read treats a null queue as size 0.
     */
    public AudioSink frameQueue;

    public native int SoliCallPackageInit(final int tier);

    public native int SoliCallInitChannels();

    public native int SoliCallInitChannelsNrOnly();

    public native int SoliCallAECTerminate();

    public native short[] processSpeakerFrame2(short[] speakerPcm);

    public native short[] processMicFrameInOut2(short[] micPcm);

    // Returns 5 for multi-core devices with a max frequency of at least 1200000 kHz, otherwise 1
    public static int getCpuTier()
    {
        int numberOfCores = 1;
        try {
            // If the directory cannot be listed, listFiles yields null, the resulting
            // NullPointerException is caught, and the count stays 1, which gives tier 1.
            numberOfCores = new File("/sys/devices/system/cpu/").listFiles(new CpuDirectoryFilter()).length;
        }
        catch (Exception ignored) {}

        int cpuMult = 0;
        if( numberOfCores < 2 )
        {
            return 1;
        }
        else
        {
            try
            {
                RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
                String cpuMaxFreq = "";
                String line;
                while((line = reader.readLine()) != null)
                    cpuMaxFreq += line;

                // All lines are joined before parsing: a quad-core device whose file holds 1800000
                // gets 5, while 1190400, or an unreadable or unparsable value that leaves cpuMult
                // at 0, gets 1.
                cpuMult = Integer.valueOf(cpuMaxFreq);
                reader.close();
            }
            catch(IOException ignored) {}
            catch(NumberFormatException ignored) {}

            if(cpuMult >= 1200000)
                return 5;
            else
                return 1;
        }
    }

    public final void init()
    {
        Logger.trace(2);
        // Any running engine is stopped here; if enabled is false, the engine stays stopped.
        release();

        if(frameQueue != null)
            frameQueue.clearFrames();

        Logger.trace(2);
        if (enabled) {
            pendingFrames = 0;
            // Locks the shared lock object that guards initialized and the native engine.
            synchronized (initLock) {
                if (initialized == false) {

                    int cputier = getCpuTier();
                    int result = SoliCallPackageInit(cputier);
                    // A zero result from package init leaves initialized false and skips channel
                    // setup.
                    if (result == 0)
                        return;

                    int[] codes = CallHandler.codes;
                    boolean aecAvailable;
                    try {
                        aecAvailable = AcousticEchoCanceler.isAvailable();
                    } catch (Throwable e) {
                        Logger.trace(2);
                        aecAvailable = false;
                    }

                    // use noise reduction only when the platform echo canceler is available
                    if (!aecAvailable)
                        result = SoliCallInitChannels();
                    else
                        result = SoliCallInitChannelsNrOnly();

                    // Only a nonzero channel result marks the engine as ready.
                    if (result == 0)
                        new Throwable().getStackTrace()[0].toString();
                    else
                        initialized = true;
                } else {
                    initialized = true;
                }
            }
        }
    }

    public final void release()
    {
        Logger.trace(2);
        synchronized (initLock) {
            if( initialized )
            {
                // The flag is cleared before terminating, under the lock, so repeated or
                // concurrent calls terminate the engine only once.
                initialized = false;
                SoliCallAECTerminate();
            }
        }
    }

    /**
     * Recurses once per filler frame of 160 zero-filled samples until pendingFrames falls to 2;
     * for example, with pendingFrames at 5 and an empty queue, three frames are processed.
     */
    public final void drainSpeakerQueue()
    {
        // process an empty speaker frame while frames are pending and the queue is empty
        if(pendingFrames > 2)
        {
            if((frameQueue != null ? frameQueue.size() : 0) == 0) {
                if (frameBuffer == null)
                    frameBuffer = new short[160];

                short[] buffer = frameBuffer;
                // initialized is read here without the lock and checked again inside it, so a
                // release in between skips processing but still counts the frame down. If the
                // engine is not ready, nothing is counted and the recursion ends.
                if (initialized && buffer != null) {
                    synchronized (initLock) {
                        if (initialized)
                            processSpeakerFrame2(buffer);
                        pendingFrames--;
                    }
                    drainSpeakerQueue();
                }
            }
        }
        // drop frames while the queue holds more than 18
        while((frameQueue != null ? frameQueue.size() : 0) > 18 ) {
            if(frameQueue != null ) frameQueue.size();
            // The loop ends only once dropFrame has brought the queue size down to 18 or fewer.
            if(frameQueue != null ) frameQueue.dropFrame();
            pendingFrames = 0;
        }
    }

    static {
        Logger.trace(2);
        // The native methods above depend on this library; if it is missing, class initialization
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("fenbevik_solicall");
        Logger.trace(2);
    }
}
