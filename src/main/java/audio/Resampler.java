/*
 * Resamples PCM audio by evaluating a Kaiser-windowed sinc low-pass filter at fixed-point
 * fractional positions between input frames. init turns the configured formats and rates into a
 * ResamplerState holding step sizes, an optional tap table and buffers sized for one block, and
 * the static steps afterwards read and write only that state. Per block, readInput decodes
 * inputBytes into inputSamples, upsample or downsample filters them into outputSamples,
 * writeOutput encodes those into outputBytes and collectOutput appends them to outputData. None of
 * these steps advances position or the frame totals.
 */
package audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sample rate converter for PCM audio with a windowed-sinc (Kaiser) low-pass filter.
 * <p>
 * The caller sets the input format ({@link #pcmChannels}, {@link #endian}, {@link #sampleSize},
 * {@link #fromIsPcm}) and the rates ({@link #src}, {@link #dst}), then calls {@link #init()}. The
 * block loop itself is driven by the caller through the static steps below and the fields of
 * {@link #state}. The output is {@link #outputChannels} channels of {@link #outputSampleSize}-bit
 * little endian PCM, by default mono 16 bit as the intercom plays it.
 */
public final class Resampler {

    /** Zero crossings of the sinc on each side of the filter centre. */
    public static final int ZERO_CROSSINGS = 20;
    /** Kaiser window parameter, about 70 dB stop band attenuation. */
    public static final double KAISER_BETA = 7.0;
    /** Pass band as a fraction of the lower Nyquist frequency. */
    public static final double PASS_BAND = 0.9;
    /**
     * Output frames per upsample call and input frames per downsample call; init sizes every
     * buffer from it.
     */
    public static final int BLOCK_SIZE = 1024;
    /** Largest filter table that is precomputed; larger filters are evaluated per tap. */
    public static final int MAX_TABLE = 1 << 18;

    /** Channels of the input. */
    public int pcmChannels = 2;
    /** Byte order of the input samples. */
    public ByteOrder endian = ByteOrder.LITTLE_ENDIAN;
    /** Bits per input sample: 8, 16, 24 or 32. */
    public int sampleSize = 16;
    /** Non-zero: the filter's run-in is cut, so the output starts with the first input frame. */
    public int skipHeader;
    /** True when the input is unsigned PCM (offset binary, as 8-bit WAV data); false for signed. */
    public boolean fromIsPcm;
    /** Input sample rate in Hz. */
    public int src;
    /** Output sample rate in Hz. */
    public int dst;
    /**
     * Channels written; when larger than the filtered count, writeOutput repeats filtered
     * channels, so mono filtering fills both stereo channels.
     */
    public int outputChannels = 1;
    public int outputSampleSize = 16;

    /** Set by {@link #init()}. */
    public ResamplerState state;

    /**
     * Euclid's algorithm; if a < b the first pass swaps them. gcd(44100, 48000) walks remainders
     * 44100, 3900, 1200, 300, 0 and returns 300.
     */
    public static int gcd(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    /**
     * Builds the state for the configured formats and rates: filter, buffers and start position.
     */
    public void init() {
        if (src <= 0 || dst <= 0) {
            throw new IllegalArgumentException("Sample rates must be positive: " + src + " -> " + dst);
        }
        if (sampleSize != 8 && sampleSize != 16 && sampleSize != 24 && sampleSize != 32) {
            throw new IllegalArgumentException("Unsupported sample size " + sampleSize);
        }
        ResamplerState s = new ResamplerState();
        s.inputRate = src;
        s.outputRate = dst;
        // Example: 48000 -> 16000 gives g = 16000, one position step per input frame and 3 per
        // output frame; 44100 -> 48000 gives g = 300, 160 steps per input frame and 147 per output
        // frame.
        int g = gcd(src, dst);
        s.intermediateRate = src / g * dst;
        s.filterStep = s.intermediateRate;
        s.upInputStep = dst / g;
        s.downInputStep = dst / g;
        s.upPositionStep = src / g;
        s.downPositionStep = src / g;

        s.inputChannels = pcmChannels;
        s.outputChannels = outputChannels;
        // Only min(input, output) channels are filtered: stereo in, mono out filters one channel;
        // mono in, stereo out filters one and writeOutput duplicates it.
        s.channels = Math.min(pcmChannels, outputChannels);
        s.selectedChannel = 0;
        s.inputBytesPerSample = sampleSize / 8;
        s.inputFrameSize = s.inputBytesPerSample * pcmChannels;
        s.unsignedInput = fromIsPcm;
        s.outputBytesPerSample = outputSampleSize / 8;
        s.doubleOutput = false;
        s.outputFrameSize = s.outputBytesPerSample * outputChannels;
        s.gain = 1.0;

        int block = BLOCK_SIZE;
        s.blockSize = block;
        s.oversampleFactor = 1;
        s.downsampleOffset = 0;
        // Cutoff is relative to the input rate, so keeping ZERO_CROSSINGS needs ZERO_CROSSINGS /
        // cutoff taps per side: 48000 -> 16000 gives 0.3 and half = 67, 8000 -> 16000 gives 0.9
        // and half = 23.
        s.cutoff = PASS_BAND * Math.min(src, dst) / src;
        int half = (int) Math.ceil(ZERO_CROSSINGS / s.cutoff);
        s.halfLength = half;
        s.filterOffset = 2 * half;
        int taps = 2 * half;
        // One row of 2 * half taps per fractional phase; above MAX_TABLE entries kernel stays null
        // and convolve evaluates taps directly. 44100 -> 48000 needs 160 * 46 = 7360 entries.
        if ((long) s.upInputStep * taps <= MAX_TABLE) {
            s.kernel = new double[s.upInputStep * taps];
            for (int phase = 0; phase < s.upInputStep; phase++) {
                for (int k = 0; k < taps; k++) {
                    s.kernel[phase * taps + k] = tap(s, k - (half - 1) - (double) phase / s.upInputStep);
                }
            }
        }

        // Input frames one upsampling block needs, as the caller computes it.
        int upFrames = (int) Math.floor((double) block * src / ((double) dst * s.oversampleFactor)) + 1 + s.filterOffset;
        // Example: 8000 -> 16000 gives upFrames 512 + 1 + 46 = 559, so frames = 1024; 48000 ->
        // 16000 gives 3072 + 1 + 134 = 3207.
        int frames = Math.max(block, upFrames);
        s.inputBytes = ByteBuffer.allocate(frames * s.inputFrameSize).order(endian);
        s.inputSamples = new double[(frames + block + 1) * s.channels];
        s.delayBuffers = new double[s.channels][s.filterOffset + 1 + block];
        s.blockBuffers = new double[s.channels][2 * block];
        s.outputSamples = new double[(frames + 2) * s.channels];
        s.outputBytes = ByteBuffer.allocate((frames + 2) * outputChannels * 8).order(ByteOrder.LITTLE_ENDIAN);

        // Output frame t is centred on input index t + half - 1. Without the run-in cut, the
        // first output lies before the first input frame.
        boolean cut = skipHeader != 0;
        // Downsampling example, 48000 -> 16000 with half 67: lead = 134 + 1 - 66 = 69; the cut
        // starts the position 69 steps in, otherwise leadFrames = round(69 / 3) = 23 extra output
        // frames are expected at flush.
        if (src > dst) {
            // The history in front of the first block is filterOffset + 1 frames of silence.
            int lead = s.filterOffset + 1 - (half - 1);
            s.position = cut ? lead * s.downInputStep : 1;
            s.leadFrames = cut ? 0 : (int) Math.round((double) lead * dst / src);
        } else {
            // Upsampling counts the silent history as buffered frames instead: for 8000 -> 16000
            // that is 46, or 22 with the cut, and leadFrames = round(24 * 2) = 48.
            s.bufferedFrames = cut ? half - 1 : s.filterOffset;
            s.position = 1;
            s.leadFrames = cut ? 0 : (int) Math.round((double) (s.filterOffset - (half - 1)) * dst / src);
        }
        state = s;
    }

    /** Filter weight at x input frames from the centre (zero outside the window). */
    public static double tap(ResamplerState s, double x) {
        int half = s.halfLength;
        if (x <= -half || x >= half) {
            return 0.0;
        }
        double fc = s.cutoff;
        double arg = Math.PI * fc * x;
        double sinc = x == 0.0 ? 1.0 : Math.sin(arg) / arg;
        double r = x / half;
        double window = besselI0(KAISER_BETA * Math.sqrt(1.0 - r * r)) / besselI0(KAISER_BETA);
        return fc * sinc * window;
    }

    /** Modified Bessel function of the first kind, order 0. */
    public static double besselI0(double x) {
        double sum = 1.0;
        double term = 1.0;
        double q = x * x / 4.0;
        for (int k = 1; k < 50; k++) {
            term *= q / ((double) k * k);
            sum += term;
            if (term < sum * 1e-12) {
                break;
            }
        }
        return sum;
    }

    /** Sum of the filter over taps base .. base + 2 * half - 1 at the given fractional phase. */
    public static double convolve(ResamplerState s, double[] samples, int base, int stride, int offset, int phase) {
        int taps = 2 * s.halfLength;
        double sum = 0.0;
        int index = base * stride + offset;
        if (s.kernel != null) {
            int k0 = phase * taps;
            for (int k = 0; k < taps; k++, index += stride) {
                sum += samples[index] * s.kernel[k0 + k];
            }
        } else {
            double frac = (double) phase / s.upInputStep;
            for (int k = 0; k < taps; k++, index += stride) {
                sum += samples[index] * tap(s, k - (s.halfLength - 1) - frac);
            }
        }
        return sum;
    }

    /**
     * Reads a sample at the given byte offset of the (flipped) input bytes, scaled to -1 .. 1.
     */
    public static double readSample(ResamplerState s, int offset) {
        ByteBuffer in = s.inputBytes;
        double value;
        switch (s.inputBytesPerSample) {
            case 1:
                // Unsigned samples are recentred by half their range, so 8-bit 0x80 reads as 0.0
                // and 0x00 as -1.0.
                value = s.unsignedInput ? (in.get(offset) & 0xff) - 128 : in.get(offset);
                return value / 128.0;
            case 2:
                value = s.unsignedInput ? (in.getShort(offset) & 0xffff) - 32768 : in.getShort(offset);
                return value / 32768.0;
            case 3: {
                int b0 = in.get(offset) & 0xff;
                int b1 = in.get(offset + 1) & 0xff;
                int b2 = in.get(offset + 2) & 0xff;
                // Three-byte samples are assembled in the buffer's byte order; signed ones are
                // sign-extended by shifting left then right by 8, so 0xFFFFFF reads as -1 /
                // 8388608.
                int v = in.order() == ByteOrder.BIG_ENDIAN ? (b0 << 16) | (b1 << 8) | b2 : (b2 << 16) | (b1 << 8) | b0;
                v = s.unsignedInput ? v - 0x800000 : (v << 8) >> 8;
                return v / 8388608.0;
            }
            default:
                value = s.unsignedInput ? (in.getInt(offset) & 0xffffffffL) - 2147483648L : in.getInt(offset);
                return value / 2147483648.0;
        }
    }

    /** Rounds to the nearest integer, halves upwards. */
    public static int roundSample(double value) {
        return (int) Math.floor(value + 0.5);
    }

    /**
     * Decodes frames from the flipped input bytes into the input samples, after the frames that
     * are already buffered.
     */
    public static void readInput(ResamplerState s, int frames) {
        // With one filtered channel from a multi-channel input only selectedChannel is read. Every
        // call decodes from byte 0 of inputBytes and appends after the bufferedFrames already
        // held.
        int channelOffset = s.channels == 1 && s.inputChannels != 1 ? s.selectedChannel : 0;
        int out = s.bufferedFrames * s.channels;
        for (int f = 0; f < frames; f++) {
            int base = f * s.inputFrameSize;
            for (int ch = 0; ch < s.channels; ch++) {
                s.inputSamples[out++] = readSample(s, base + (ch + channelOffset) * s.inputBytesPerSample);
            }
        }
    }

    /**
     * Filters blockSize output frames from the buffered input, starting at the current position.
     *
     * @return the number of output frames
     */
    public static int upsample(ResamplerState s, int blockSize) {
        // Uses a copy of position, leaving s.position unchanged; frame j sits at position + j *
        // upPositionStep, split into input frame and phase. 8000 -> 16000 from position 1: p = 1,
        // 2, 3 gives frame 0 phase 1, frame 1 phase 0, frame 1 phase 1.
        long p = s.position;
        int step = s.upInputStep;
        for (int j = 0; j < blockSize; j++) {
            int base = (int) (p / step);
            int phase = (int) (p % step);
            for (int ch = 0; ch < s.channels; ch++) {
                s.outputSamples[j * s.channels + ch] = convolve(s, s.inputSamples, base, s.channels, ch, phase);
            }
            p += s.upPositionStep;
        }
        return blockSize;
    }

    /**
     * Moves the block just read behind the filter history of each channel and filters every
     * output frame whose position lies within the block.
     *
     * @return the number of output frames
     */
    public static int downsample(ResamplerState s) {
        // Shifting the newer half forward first keeps the previous block in front of the current
        // one in each block buffer.
        int block = s.blockSize;
        for (int ch = 0; ch < s.channels; ch++) {
            double[] blockBuffer = s.blockBuffers[ch];
            System.arraycopy(blockBuffer, block, blockBuffer, 0, block);
            for (int i = 0; i < block; i++) {
                blockBuffer[block + i] = s.inputSamples[i * s.channels + ch];
            }
            System.arraycopy(blockBuffer, block, s.delayBuffers[ch], s.filterOffset + 1, block);
        }
        int count = 0;
        long p = s.position;
        int step = s.downInputStep;
        // Filters while p has not passed the block end: 48000 -> 16000 from position 1 gives p =
        // 1, 4, ..., 1024, which is 342 frames. Position is not advanced here.
        long end = (long) block * step;
        while (p <= end) {
            int base = (int) (p / step);
            int phase = (int) (p % step);
            for (int ch = 0; ch < s.channels; ch++) {
                s.outputSamples[count * s.channels + ch] = convolve(s, s.delayBuffers[ch], base, 1, 0, phase);
            }
            count++;
            p += s.downPositionStep;
        }
        return count;
    }

    /**
     * Writes count filtered frames to the output bytes with the gain applied, clipped to the
     * output range.
     */
    public static void writeOutput(ResamplerState s, int bytesPerSample, double gain, int count) {
        ByteBuffer out = s.outputBytes;
        for (int i = 0; i < count; i++) {
            for (int ch = 0; ch < s.outputChannels; ch++) {
                // ch % channels reuses filtered channels for surplus output channels.
                double sample = s.outputSamples[i * s.channels + ch % s.channels] * gain;
                double magnitude = Math.abs(sample);
                // Peak is recorded after gain but before clipping, so it can exceed 1.0.
                if (magnitude > s.peak) {
                    s.peak = magnitude;
                }
                if (bytesPerSample == 8) {
                    out.putDouble(sample);
                    continue;
                }
                if (sample > 1.0) {
                    sample = 1.0;
                } else if (sample < -1.0) {
                    sample = -1.0;
                }
                if (bytesPerSample == 1) {
                    // 8-bit output is unsigned: -1.0, 0.0 and 1.0 become 1, 128 and 255.
                    out.put((byte) (roundSample(sample * 127.0) + 128));
                } else if (bytesPerSample == 2) {
                    out.putShort((short) roundSample(sample * 32767.0));
                } else if (bytesPerSample == 3) {
                    int value = roundSample(sample * 8.388607E06);
                    // Low 16 bits as a little-endian short, then the top byte, giving three
                    // little-endian bytes.
                    out.putShort((short) value);
                    out.put((byte) (value >> 16));
                } else {
                    out.putInt((int) Math.floor(sample * 2147483647.0 + 0.5));
                }
            }
        }
    }

    /**
     * Appends the flipped output bytes to outputData at written. When flushing, the output is cut
     * at the length the input gives at the output rate.
     *
     * @return the bytes appended, or -1 when flushing and the whole output is already written
     */
    public static int collectOutput(ResamplerState s, int count, int bytesPerSample, int written, boolean flush) {
        int frameBytes = bytesPerSample * s.outputChannels;
        int bytes = Math.min(count * frameBytes, s.outputBytes.remaining());
        if (flush) {
            // Expected output is the input length at the output rate rounded up, plus the run-in:
            // 1000 frames at 48000 -> 16000 give ceil(333.3) = 334 frames plus leadFrames.
            long expected = (s.totalFramesRead * s.outputRate + s.inputRate - 1) / s.inputRate + s.leadFrames;
            long remaining = expected - s.totalFramesWritten;
            if (remaining <= 0) {
                return -1;
            }
            if (bytes > remaining * frameBytes) {
                bytes = (int) (remaining * frameBytes);
            }
        }
        // Grows outputData to exactly written + bytes, keeping the first written bytes.
        if (s.outputData.length < written + bytes) {
            byte[] grown = new byte[written + bytes];
            System.arraycopy(s.outputData, 0, grown, 0, written);
            s.outputData = grown;
        }
        // The bulk get advances outputBytes' position, so a later call continues where this one
        // stopped.
        s.outputBytes.get(s.outputData, written, bytes);
        return bytes;
    }
}
