/*
 * Holds everything one Resampler run shares between its static steps: rates and their step sizes,
 * sample formats, filter settings, buffers and running totals. init fills the fields once;
 * readInput, then upsample or downsample, then writeOutput and collectOutput pass data through the
 * buffers in that order, while position and the totals are left for the caller to advance.
 */
package audio;

import java.nio.ByteBuffer;

/**
 * Working state of a {@link Resampler}: rates, sample formats, the byte and sample buffers, the
 * filter history of each channel and the fixed-point read position.
 * <p>
 * Positions are counted in steps of 1 / (outputRate / gcd) input frames, so one input frame is
 * {@link #upInputStep} (= {@link #downInputStep}) steps and one output frame advances the
 * position by {@link #upPositionStep} (= {@link #downPositionStep}) steps.
 */
public final class ResamplerState {

    public int inputRate;
    public int outputRate;
    /** Least common multiple of the two rates. */
    public int intermediateRate;
    /** Steps of the position per input frame times the input rate, i.e. the intermediate rate. */
    public int filterStep;

    /** Channels in the input bytes. */
    public int inputChannels;
    /** Channels that are filtered (one when a multi-channel input is reduced to mono). */
    public int channels;
    /** Channels written to the output. */
    public int outputChannels;
    /** Input channel read when a multi-channel input is reduced to mono. */
    public int selectedChannel;

    /**
     * sampleSize / 8; readSample picks its decode case from it.
     */
    public int inputBytesPerSample;
    public int inputFrameSize;
    /** Input bytes are unsigned (offset binary) samples. */
    public boolean unsignedInput;
    public int outputBytesPerSample;
    public int outputFrameSize;
    /** Output is written as 64-bit floating point samples instead of PCM. */
    public boolean doubleOutput;
    public double gain = 1.0;
    /** Largest absolute output sample seen so far. */
    public double peak;

    /** Output frames per upsampling block and input frames per downsampling block. */
    public int blockSize;
    /**
     * init sets 1; the upsampling frame count in init divides by it.
     */
    public int oversampleFactor = 1;
    public int downsampleOffset;
    /** Frames of filter history kept in front of a block: twice the filter's half length. */
    public int filterOffset;
    /** Taps on each side of the filter centre. */
    public int halfLength;
    /** Cut-off of the low-pass filter as a fraction of the input rate, times two. */
    public double cutoff;
    /** Filter taps for each of the {@link #upInputStep} fractional positions, or null. */
    public double[] kernel;

    /**
     * Fixed-point position in steps: position / upInputStep is the input frame and the remainder
     * the phase, which selects the kernel row.
     */
    public int position;
    public int upInputStep;
    public int upPositionStep;
    public int downInputStep;
    public int downPositionStep;
    /** Interleaved index of the first input sample of the current upsampling block. */
    public int startIndex;
    /**
     * Frames held in inputSamples before new input; readInput writes after them.
     */
    public int bufferedFrames;
    public int consumedFrames;
    /** Output frames of filter run-in at the start that are kept in the output. */
    public int leadFrames;

    /**
     * Totals of input frames read and output frames written; collectOutput compares them when
     * flushing to cut the output at the expected length.
     */
    public long totalFramesRead;
    public long totalFramesWritten;

    /** Raw input bytes in the input byte order. */
    public ByteBuffer inputBytes;
    /** Interleaved input samples of the current block. */
    public double[] inputSamples;
    /** Per channel: filter history followed by the current block (downsampling). */
    public double[][] delayBuffers;
    /** Per channel: the previous block followed by the current block (downsampling). */
    public double[][] blockBuffers;
    /** Interleaved filtered samples of the current block. */
    public double[] outputSamples;
    /** Output bytes of the current block, little endian. */
    public ByteBuffer outputBytes;
    /** Output of the current call to the resampler. */
    public byte[] outputData = new byte[0];
}
