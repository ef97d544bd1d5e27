/*
 * Decodes an MP3 chosen by the user into 16-bit PCM with the JLayer decoder, resamples it to 8000
 * Hz through resample, turns each output sample into one mu-law byte and posts the bytes to the
 * device's customsound.cgi. If the button sound is not already "custom", it then selects the new
 * sound and sends it to config.cgi. doInBackground does the work, while onPreExecute,
 * onProgressUpdate and onPostExecute drive a HUD on the UI thread. doInBackground must create and
 * init resampler before calling resample, whose state carries partial blocks across calls until a
 * final call with flush true. errorMessage, lengthTooLong and uploadedSound decide what
 * onPostExecute shows.
 */
package app.enroll;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.fenbevik.core.DiskBitmapCache;
import app.device.DeviceSettings;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.model.DeviceHttpClient;
import app.ui.AdminSettingsFragment;
import app.ui.DialogClickListener3;
import app.ui.DialogDismissListener;
import app.ui.FavoriteDetailHelper;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import audio.Resampler;
import audio.ResamplerState;

import com.fenbevik.fenbevik.R;

import intercom.config.DeviceConfigSync;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import net.digest.MuLawTable;

/**
 * Background async task that converts an MP3 file and uploads it to the device to use as
 * its custom sound.
 */
public final class CustomSoundUploadTask extends AsyncTask<Void, String, Boolean>
{
    /**
     * When non-null, its holder is cast to AdminSettingsFragment in onPostExecute, so it must hold
     * one.
     */
    public final FavoriteDetailHelper callback;
    public final Context context;
    public final IntercomInfo settings;
    public final Uri uri;
    public final IntercomDevice device;
    public final DeviceConfigSync preferences;
    public final DeviceSettings store;
    /**
     * When true, clips over 10 seconds are converted anyway and the length question is never
     * asked.
     */
    public final boolean ignoreLength;

    /**
     * Set only when the computed clip length is not positive; onPostExecute falls back to
     * err_save_retry while it stays null.
     */
    public String errorMessage;
    /**
     * Set when the clip exceeds 10 seconds and ignoreLength is false; doInBackground then returns
     * false without uploading, and onPostExecute asks the user instead of showing an error.
     */
    public boolean lengthTooLong;

    /**
     * Created and initialised in doInBackground; resample reads its state and throws if that state
     * is null.
     */
    public Resampler resampler;

    /**
     * Assigned only when the activation step runs, so it stays null when the device already uses
     * the custom sound.
     */
    public DiskBitmapCache uploadedSound;

    /**
     * Create the upload task.
     * 
     * @param uri The URI of the MP3 file.
     * @param device The device to upload to.
     * @param settings The device info.
     * @param preferences The config sync used to update the button sound.
     * @param store The device settings holding the current custom sound.
     * @param ignoreLength If true the audio clip is always uploaded even if it is longer than 10 seconds
     * @param context Application context.
     * @param callback Callback object notified when the request completes.
     */
    public CustomSoundUploadTask(final Uri uri, final IntercomDevice device, final IntercomInfo settings,
        final DeviceConfigSync preferences, final DeviceSettings store, final boolean ignoreLength,
        final Context context, final FavoriteDetailHelper callback)
    {
        this.uri = uri;
        this.context = context;
        this.device = device;
        this.settings = settings;
        this.callback = callback;
        this.preferences = preferences;
        this.store = store;
        this.ignoreLength = ignoreLength;
    }

    /**
     * Feeds PCM data through the resampler and writes the result as mu-law bytes.
     * 
     * @return The number of resampled bytes produced.
     */
    public final int resample(byte[] input, ByteArrayOutputStream baos, boolean flush)
    {
        // One of three paths is picked by comparing the state's input and output rates:
        // upsampling, downsampling or a plain format conversion. Each path leaves its bytes at the
        // start of state.outputData and sets written to their count, and the tail then encodes
        // those bytes as mu-law into baos.
        final Resampler r = this.resampler;
        // A null input counts as zero bytes, which is how the final flush call is made.
        int length = input != null ? input.length : 0;
        ResamplerState state = r.state;
        if (state == null)
        {
            throw new IllegalStateException("Resampler has not been initialized");
        }
        int inputRate = state.inputRate;
        int outputRate = state.outputRate;
        // Eight bytes per sample (a double) unless the state asks for integer output.
        int bytesPerSample = 8;
        int written;
        if (inputRate < outputRate)
        {
            double gain = state.gain;
            if (!state.doubleOutput)
            {
                bytesPerSample = state.outputBytesPerSample;
            }
            // Input frames needed for one output block, including the filter's extra frames.
            // Example: blockSize 512, inputRate 8000, outputRate 16000, oversampleFactor 2 and
            // filterOffset 16 give floor(512*8000/32000)+1+16 = 145 frames.
            int blockFrames = (int) Math.floor((double) state.blockSize * inputRate
                / (outputRate * state.oversampleFactor)) + 1 + state.filterOffset;
            // Frames already buffered in inputSamples reduce what must still be read.
            int framesToRead = blockFrames - state.bufferedFrames;
            // Too few bytes for a block and no flush: the input is stashed and nothing is
            // reported; the bytes wait for the next call.
            if (state.inputBytes.position() + length < state.inputFrameSize * framesToRead && !flush)
            {
                state.inputBytes.put(input, 0, length);
                written = 0;
            }
            else if (length != 0 || !state.inputBytes.hasRemaining() || !flush)
            {
                written = 0;
                int consumed = 0;
                // Each pass tops inputBytes up to one block, converts it and appends its output at
                // offset written.
                while (consumed < length)
                {
                    int frames = blockFrames - state.bufferedFrames;
                    // Bytes still missing for this block, capped below at what the caller
                    // supplied.
                    int chunk = state.inputFrameSize * frames - state.inputBytes.position();
                    int left = length - consumed;
                    if (chunk > left)
                    {
                        chunk = left;
                    }
                    state.inputBytes.put(input, consumed, chunk);
                    consumed += chunk;
                    // Short block: without flush the bytes stay buffered for the next call; with
                    // flush the gap is zero-filled and only the real frames are counted.
                    if (state.inputBytes.position() < state.inputFrameSize * frames)
                    {
                        if (!flush)
                        {
                            break;
                        }
                        // Pad the missing frames with silence
                        int available = state.inputBytes.position() / state.inputFrameSize;
                        double[] samples = state.inputSamples;
                        int channels = state.channels;
                        int buffered = state.bufferedFrames;
                        Arrays.fill(samples, (buffered + available) * channels, (buffered + frames) * channels, 0.0);
                        frames = available;
                    }
                    ((Buffer) state.inputBytes).flip();
                    // inputBytes is flipped just before this read and cleared just after it, so
                    // the next block fills from position 0.
                    Resampler.readInput(state, frames);
                    ((Buffer) state.inputBytes).clear();
                    state.bufferedFrames += frames;
                    state.totalFramesRead += (long) frames;
                    int blockSize = state.blockSize;
                    // startIndex is the next whole filter step after position - 1, scaled to a
                    // sample index; with position 1, scaled is 0 and the result is one step, which
                    // is channels.
                    int scaled = (state.position - 1) * state.inputRate;
                    int step = state.filterStep;
                    state.startIndex = (scaled + step) / step * state.channels;
                    int count = Resampler.upsample(state, blockSize);
                    int position = state.position;
                    // position advances by the block's span in up-sampled steps and is rebased
                    // further down, once the consumed frames have been dropped.
                    state.position = blockSize * state.upPositionStep / state.oversampleFactor + position;
                    ((Buffer) state.outputBytes).clear();
                    // outputBytes is cleared before this call and flipped after it, so
                    // collectOutput reads only this block's converted samples.
                    Resampler.writeOutput(state, bytesPerSample, gain, count);
                    ((Buffer) state.outputBytes).flip();
                    // collectOutput appends at offset written in outputData; a negative return
                    // ends the loop, keeping what was produced so far.
                    int produced = Resampler.collectOutput(state, count, bytesPerSample, written, flush);
                    if (produced < 0)
                    {
                        break;
                    }
                    written += produced;
                    state.totalFramesWritten += (long) (produced / state.outputFrameSize);
                    // Whole input frames that position has moved past; the filter no longer needs
                    // them.
                    int used = (state.position - 1) / state.upInputStep;
                    state.consumedFrames = used;
                    int bufferedNow = state.bufferedFrames;
                    if (bufferedNow > used)
                    {
                        double[] samples = state.inputSamples;
                        int channels = state.channels;
                        // Shift the unconsumed frames to the start of inputSamples so the next
                        // block appends after them.
                        System.arraycopy(samples, channels * used, samples, 0, (bufferedNow - used) * channels);
                    }
                    int bufferedAfter = state.bufferedFrames;
                    int consumedFrames = state.consumedFrames;
                    state.bufferedFrames = bufferedAfter - consumedFrames;
                    // Rebase position to the shifted buffer; for example, consuming 100 frames
                    // with upInputStep 4 lowers it by 400.
                    state.position -= consumedFrames * state.upInputStep;
                }
            }
            else
            {
                // Flush with no new input: the buffered partial block is processed, zero-padded to
                // framesToRead, and only its output is returned.
                int available = state.inputBytes.position() / state.inputFrameSize;
                ((Buffer) state.inputBytes).flip();
                Resampler.readInput(state, available);
                double[] samples = state.inputSamples;
                int channels = state.channels;
                int buffered = state.bufferedFrames;
                Arrays.fill(samples, (buffered + available) * channels, (buffered + framesToRead) * channels, 0.0);
                ((Buffer) state.inputBytes).clear();
                // The padded frames count as buffered, while totalFramesRead counts only the real
                // ones.
                state.bufferedFrames += framesToRead;
                state.totalFramesRead += (long) available;
                int blockSize = state.blockSize;
                int scaled = (state.position - 1) * state.inputRate;
                int step = state.filterStep;
                state.startIndex = (scaled + step) / step * state.channels;
                int count = Resampler.upsample(state, blockSize);
                int position = state.position;
                state.position = blockSize * state.upPositionStep / state.oversampleFactor + position;
                ((Buffer) state.outputBytes).clear();
                Resampler.writeOutput(state, bytesPerSample, gain, count);
                ((Buffer) state.outputBytes).flip();
                // Output starts at offset 0 here, replacing whatever outputData held.
                written = Resampler.collectOutput(state, count, bytesPerSample, 0, true);
            }
        }
        else if (inputRate > outputRate)
        {
            double gain = state.gain;
            if (!state.doubleOutput)
            {
                bytesPerSample = state.outputBytesPerSample;
            }
            // Input frames per downsampling block. Example: blockSize 1024, downsampleOffset 16
            // and oversampleFactor 4 give (1024-16-1)/4+1 = 252.
            int framesToRead = (state.blockSize - state.downsampleOffset - 1) / state.oversampleFactor + 1;
            // Same buffering rule as the upsampling path: too little input without flush is
            // stashed and nothing is produced.
            if (state.inputBytes.position() + length < state.inputFrameSize * framesToRead && !flush)
            {
                state.inputBytes.put(input, 0, length);
                written = 0;
            }
            else if (length != 0 || !state.inputBytes.hasRemaining() || !flush)
            {
                int consumed = 0;
                written = 0;
                while (consumed < length)
                {
                    int frames = (state.blockSize - state.downsampleOffset - 1) / state.oversampleFactor + 1;
                    int chunk = state.inputFrameSize * frames - state.inputBytes.position();
                    int left = length - consumed;
                    if (chunk > left)
                    {
                        chunk = left;
                    }
                    state.inputBytes.put(input, consumed, chunk);
                    consumed += chunk;
                    if (state.inputBytes.position() < state.inputFrameSize * frames)
                    {
                        if (!flush)
                        {
                            break;
                        }
                        // Pad the missing frames with silence
                        int available = state.inputBytes.position() / state.inputFrameSize;
                        double[] samples = state.inputSamples;
                        int channels = state.channels;
                        int buffered = state.bufferedFrames;
                        Arrays.fill(samples, (buffered + available) * channels, (buffered + frames) * channels, 0.0);
                        frames = available;
                    }
                    ((Buffer) state.inputBytes).flip();
                    Resampler.readInput(state, frames);
                    ((Buffer) state.inputBytes).clear();
                    state.totalFramesRead += (long) frames;
                    // downsample returns the number of output samples, and position advances by
                    // downPositionStep for each one.
                    int count = Resampler.downsample(state);
                    int position = state.position;
                    state.position = state.downPositionStep * count + position;
                    ((Buffer) state.outputBytes).clear();
                    Resampler.writeOutput(state, bytesPerSample, gain, count);
                    ((Buffer) state.outputBytes).flip();
                    int produced = Resampler.collectOutput(state, count, bytesPerSample, written, flush);
                    if (produced < 0)
                    {
                        break;
                    }
                    written += produced;
                    state.totalFramesWritten += (long) (produced / state.outputFrameSize);
                    // Input frames consumed, capped at blockSize so the copies below stay within
                    // the buffers.
                    int used = state.consumedFrames = (state.position - 1) / state.downInputStep;
                    int blockSize = state.blockSize;
                    if (used > blockSize)
                    {
                        state.consumedFrames = blockSize;
                    }
                    // Slide each channel's delay line left by the consumed frames, keeping
                    // filterOffset + 1 + blockSize - consumedFrames values of history.
                    for (int ch = 0; ch < state.channels; ch++)
                    {
                        double[] delay = state.delayBuffers[ch];
                        int consumedFrames = state.consumedFrames;
                        System.arraycopy(delay, consumedFrames, delay, 0,
                            state.filterOffset + 1 + state.blockSize - consumedFrames);
                    }
                    state.position -= state.consumedFrames * state.downInputStep;
                    // Copy the second half of each block buffer (blockSize values from index
                    // blockSize) into the delay line, after its filterOffset + 1 history slots.
                    for (int ch = 0; ch < state.channels; ch++)
                    {
                        double[] block = state.blockBuffers[ch];
                        int size = state.blockSize;
                        System.arraycopy(block, size, state.delayBuffers[ch], state.filterOffset + 1, size);
                    }
                }
            }
            else
            {
                // Final drain: inputSamples is zero-filled from the last real frame up to
                // framesToRead before downsampling.
                int available = state.inputBytes.position() / state.inputFrameSize;
                ((Buffer) state.inputBytes).flip();
                Resampler.readInput(state, available);
                double[] samples = state.inputSamples;
                int channels = state.channels;
                Arrays.fill(samples, available * channels, framesToRead * channels, 0.0);
                ((Buffer) state.inputBytes).clear();
                state.totalFramesRead += (long) available;
                int count = Resampler.downsample(state);
                int position = state.position;
                // Advances by the integer ratio intermediateRate / outputRate per output sample,
                // not by downPositionStep.
                state.position = state.intermediateRate / state.outputRate * count + position;
                ((Buffer) state.outputBytes).clear();
                Resampler.writeOutput(state, bytesPerSample, gain, count);
                ((Buffer) state.outputBytes).flip();
                written = Resampler.collectOutput(state, count, bytesPerSample, 0, true);
            }
        }
        else
        {
            // Same rate: only convert the sample format
            double gain = state.gain;
            // remaining is the smaller of the input length and the free space in inputBytes; it
            // decides whether a full frame can be formed.
            int remaining;
            if (length >= state.inputBytes.remaining())
            {
                remaining = state.inputBytes.remaining();
            }
            else
            {
                remaining = length;
            }
            int filled = state.inputBytes.position() + remaining;
            int inputBytesPerSample = state.inputBytesPerSample;
            int channels = state.channels;
            // A full input frame is inputBytesPerSample * channels bytes; with fewer, the bytes
            // are stored and nothing is produced.
            if (filled >= inputBytesPerSample * channels)
            {
                int channelOffset;
                // When the output is mono but the input has more channels, selectedChannel picks
                // which input channel is read.
                if (channels == 1 && state.inputChannels != channels)
                {
                    channelOffset = state.selectedChannel;
                }
                else
                {
                    channelOffset = 0;
                }
                written = 0;
                int consumed = 0;
                while (consumed < length)
                {
                    int chunk = state.inputBytes.remaining();
                    int left = length - consumed;
                    if (chunk > left)
                    {
                        chunk = left;
                    }
                    state.inputBytes.put(input, consumed, chunk);
                    // Less than one frame buffered: stop and keep the bytes for the next call.
                    if (state.inputBytes.position() < state.inputBytesPerSample * state.channels)
                    {
                        break;
                    }
                    ((Buffer) state.inputBytes).flip();
                    ((Buffer) state.outputBytes).clear();
                    consumed += chunk;
                    int offset;
                    if (state.doubleOutput)
                    {
                        // Walk the buffered input one input frame (inputBytesPerSample *
                        // inputChannels bytes) at a time.
                        for (offset = 0; offset < state.inputBytes.limit() - state.inputBytesPerSample * state.inputChannels;
                            offset += state.inputBytesPerSample * state.inputChannels)
                        {
                            for (int ch = 0; ch < state.channels; ch++)
                            {
                                double sample =
                                    Resampler.readSample(state, (ch + channelOffset) * state.inputBytesPerSample + offset) * gain;
                                double magnitude;
                                if (sample > 0.0)
                                {
                                    magnitude = sample;
                                }
                                else
                                {
                                    magnitude = -sample;
                                }
                                // peak keeps the largest absolute scaled sample seen so far,
                                // across calls.
                                double peak = state.peak;
                                if (!(peak < magnitude))
                                {
                                    magnitude = peak;
                                }
                                state.peak = magnitude;
                                state.outputBytes.putDouble(sample);
                            }
                        }
                    }
                    else
                    {
                        for (offset = 0; offset < state.inputBytes.limit() - state.inputBytesPerSample * state.inputChannels;
                            offset += state.inputBytesPerSample * state.inputChannels)
                        {
                            // When outputChannels exceeds channels, ch % channels repeats the
                            // source channels; for example, mono into two outputs reads channel 0
                            // twice.
                            for (int ch = 0; ch < state.outputChannels; ch++)
                            {
                                double sample = Resampler.readSample(state,
                                    (ch % state.channels + channelOffset) * state.inputBytesPerSample + offset) * gain;
                                int outputBytesPerSample = state.outputBytesPerSample;
                                // One-byte output is unsigned with 128 as zero, so a rounded -127
                                // becomes byte 1; two bytes write a signed short; three bytes
                                // write the low 16 bits and then bits 16 to 23.
                                if (outputBytesPerSample == 1)
                                {
                                    int value = Resampler.roundSample(sample * 127.0);
                                    state.outputBytes.put((byte) (value + 128));
                                }
                                else if (outputBytesPerSample == 2)
                                {
                                    int value = Resampler.roundSample(sample * 32767.0);
                                    state.outputBytes.putShort((short) value);
                                }
                                else if (outputBytesPerSample == 3)
                                {
                                    int value = Resampler.roundSample(sample * 8.388607E06);
                                    state.outputBytes.putShort((short) value);
                                    state.outputBytes.put((byte) (value >> 16));
                                }
                            }
                        }
                    }
                    ((Buffer) state.inputBytes).position(offset);
                    // The unread tail from offset is compacted to the front so it joins the next
                    // chunk.
                    state.inputBytes.compact();
                    ((Buffer) state.outputBytes).flip();
                    // Grow outputData to exactly written plus this chunk, keeping the bytes
                    // already written.
                    if (state.outputData.length - written < state.outputBytes.limit())
                    {
                        byte[] grown = new byte[state.outputBytes.limit() + written];
                        System.arraycopy(state.outputData, 0, grown, 0, written);
                        state.outputData = grown;
                    }
                    ByteBuffer outputBytes = state.outputBytes;
                    outputBytes.get(state.outputData, written, outputBytes.limit());
                    written += state.outputBytes.limit();
                }
            }
            else
            {
                state.inputBytes.put(input, 0, remaining);
                written = 0;
            }
        }

        // Convert the 16-bit little endian output to mu-law
        byte[] outputData = this.resampler.state.outputData;
        // Each pair of bytes becomes one short and then one mu-law byte, so baos grows by written
        // / 2, while the return value stays written; callers therefore count 16-bit bytes.
        if (written > 0)
        {
            int sampleCount = written / 2;
            short[] samples = new short[sampleCount];
            ByteBuffer bb = ByteBuffer.wrap(outputData, 0, written);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            int n = 0;
            while (bb.hasRemaining())
            {
                samples[n] = bb.getShort();
                n++;
            }
            for (int i = 0; i < sampleCount; i++)
            {
                short sample = samples[i];
                byte[] table = MuLawTable.encodeTable;
                float value = sample;
                if (32767.0F < value)
                {
                    value = 32767.0F;
                }
                else if (-32768.0F > value)
                {
                    value = -32768.0F;
                }
                // The mask maps the signed sample to an unsigned table index; for example, -1
                // becomes 65535 and 0 stays 0.
                baos.write(table[(short) (int) value & 0xffff]);
            }
        }
        // Zero means the input was only buffered.
        return written;
    }

    @Override
    public final Boolean doInBackground(Void... voids)
    {
        // Stays false on any failure; an exception anywhere in the outer try also yields false.
        boolean result = false;

        final DeviceSettings store = this.store;
        final IntercomInfo settings = this.settings;
        final Context context = this.context;

        Uri uri = this.uri;
        // A null uri returns false without setting errorMessage, so onPostExecute shows the
        // default error.
        if (uri != null)
        {
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Cast to FileInputStream because the file size is read from its channel below.
                FileInputStream fis = (FileInputStream) context.getContentResolver().openInputStream(uri);
                Bitstream bis = new Bitstream(fis);
                Decoder decoder = new Decoder();

                // The first frame is decoded up front: its header feeds the length estimate, and
                // its sample buffer gives the channel count and rate.
                Header header = bis.readFrame();
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bis);
                bis.closeFrame();

                long fileSize = 0;
                try
                {
                    // If the size cannot be read it stays 0, the estimate becomes 0 seconds and
                    // the clip is rejected with err_save_retry.
                    fileSize = fis.getChannel().size();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // Use the frame count from the header if present, otherwise estimate it from the file size
                int totalFrames;
                if (header.vbr())
                {
                    totalFrames = header.max_number_of_frames((int) fileSize);
                }
                else
                {
                    // Constant-bitrate estimate: the file size divided by the per-frame byte
                    // count, with the zero check guarding the division.
                    int frameSize = header.framesize + 4 - (header.padding() ? 1 : 0);
                    totalFrames = frameSize == 0 ? 0 : (int) fileSize / frameSize;
                }

                // Length of the clip in seconds
                float seconds = header.ms_per_frame() * (float) totalFrames / 1000.0F;
                // Example: 300 frames at 26.12 ms each give 7.836 seconds, which passes; 500
                // frames give 13.06 seconds, which sets lengthTooLong unless ignoreLength is set.
                if (!(seconds > 0.0F))
                {
                    errorMessage = context.getString(R.string.err_save_retry);
                }
                else if (!(seconds <= 10.0F) && !ignoreLength)
                {
                    lengthTooLong = true;
                }
                else
                {
                    // Configures 16-bit big-endian PCM at the decoder's rate and channel count,
                    // converted to 8000 Hz; init must run before resample is called.
                    Resampler r = new Resampler();
                    resampler = r;

                    int channels = output.getChannelCount();
                    int hz = output.getSampleFrequency();

                    r.pcmChannels = channels;
                    r.endian = ByteOrder.BIG_ENDIAN;
                    r.sampleSize = 16;
                    r.skipHeader = 1;
                    r.fromIsPcm = false;
                    r.src = hz;
                    r.dst = 8000;

                    r.init();
                    
                    final int maxFrameSize = 1024;

                    // A zero-filled buffer used as silence when padding the end.
                    byte[] pcm13 = new byte[maxFrameSize];


                    // Divisor for how much of each decoded buffer is passed on: 1 for stereo at
                    // 32000 Hz or more, 2 below 32000 Hz, and doubled for mono, so mono at 22050
                    // Hz gives 4.
                    int downSample = (hz < 32000) ? 2 : 1;
                    if (output.getChannelCount() == 1)
                    {
                        downSample *= 2;
                    }

                    int offset = 0;
                    // Each pass converts the current frame, then reads the next header before
                    // resampling so that the last frame can trigger the padding and the flush.
                    while (header != null)
                    {
                        short[] pcm = output.getBuffer();
                        ByteBuffer bb = ByteBuffer.allocate(pcm.length / downSample * 2);
                        bb.order(ByteOrder.BIG_ENDIAN);

                        // Only the first pcm.length / downSample samples are written, as
                        // big-endian shorts to match the resampler's configured byte order.
                        for (int i = 0; i < pcm.length / downSample; i++)
                        {
                            bb.putShort(pcm[i]);
                        }
                        byte[] out = bb.array();

                        try
                        {
                            header = bis.readFrame();
                            // offset sums resample's return values, which count 16-bit output
                            // bytes before mu-law encoding.
                            offset += resample(out, baos, false);

                            if (header == null)
                            {
                                // Pad the end of the clip with silence, then flush the resampler
                                while (offset < 10924)
                                {
                                    // Silence is fed until the running total reaches 10924 bytes;
                                    // a clip already past that total gets none.
                                    offset += resample(pcm13, baos, false);
                                }
                                // The flush call with null input drains the partial block still
                                // held in the resampler.
                                offset += resample(null, baos, true);
                            }
                            if (header != null)
                            {
                                // The next frame is decoded only when one exists; a null header
                                // ends the outer loop.
                                output = (SampleBuffer) decoder.decodeFrame(header, bis);
                            }
                        }
                        catch (BitstreamException e)
                        {
                            // A bitstream error is printed and the loop goes on, and closeFrame
                            // still runs in finally.
                            e.printStackTrace();
                        }
                        finally
                        {
                            bis.closeFrame();
                        }
                    }

                    baos.close();
                    fis.close();

                    // Switches the HUD text from converting to uploading through onProgressUpdate.
                    publishProgress(AppUtils.getAppString(R.string.custom_sound_uploading_file));
                    byte[] data = baos.toByteArray();
                    final int maxBufferSize = 1024 * 80;
                    // Caps the upload at 81920 bytes and drops the rest; at one mu-law byte per
                    // sample and 8000 samples per second, that is 10.24 seconds of one channel.
                    if (data.length > maxBufferSize)
                    {
                        data = Arrays.copyOf(data, maxBufferSize);
                    }

                    DeviceHttpClient client = DeviceHttpClient.instance;
                    IntercomDevice dev = this.device;
                    // Starts as 500 so that an IOException from the request counts as failure.
                    int responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                    try
                    {
                        responseCode =
                            client.connectTo(dev.deviceId, dev.password, "/local/Doorcom/customsound.cgi", null,
                                45000, 45000, context, null, 1, settings.isCloudRecordingAllowed(), data,
                                "application/x-www-form-urlencoded", false, false, -1).getResponseCode();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Only HTTP 200 counts as uploaded.
                    result = responseCode == HttpURLConnection.HTTP_OK;

                    // Activation runs only if the current selection is missing or not "custom";
                    // otherwise the upload alone decides the result and uploadedSound stays null.
                    if (result && (store.buttonSound == null || !"custom".equals((String) store.buttonSound.expiry)))
                    {
                        publishProgress(AppUtils.getAppString(R.string.custom_sound_activating));

                        DiskBitmapCache newSound =
                            new DiskBitmapCache(null, settings.getFirmwareVersion().supports(FenbevikUtils.profileC));
                        uploadedSound = newSound;

                        // quality is set to the position of the upload_custom_sound title in
                        // DiskBitmapCache.titles.
                        final int qualityIndex = DiskBitmapCache.titles.indexOf(context.getString(R.string.upload_custom_sound));
                        newSound.quality = qualityIndex;

                        newSound.resetSound();

                        // Make it the current selection.
                        store.buttonSound = this.uploadedSound;

                        // Send the selected button sound to the device.
                        final DeviceConfigSync prefs = this.preferences;
                        // params belongs to prefs and is cleared first, so button-sound is the
                        // only value posted.
                        LinkedHashMap params = prefs.params;
                        params.clear();
                        // The value is read from prefs.deviceState, not from the store field
                        // assigned above.
                        DiskBitmapCache currentSound = prefs.deviceState.buttonSound;
                        // The key "fenbevik" is sent to the device as "ring_bha"; every other key
                        // is sent unchanged.
                        params.put("button-sound",
                            "fenbevik".equals((String) currentSound.expiry) ? "ring_bha" : (String) currentSound.expiry);
                        String action = "/local/Doorcom/config.cgi?action=update";
                        
                        try
                        {
                            // The final result reflects only this config post; an IOException
                            // makes the whole task fail even though the file was uploaded.
                            prefs.postParams(params, action);
                            result = true;
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            result = false;
                        }

                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    public final void onPreExecute()
    {
        // The spinner HUD appears before the background work; onProgressUpdate changes its text
        // and onPostExecute dismisses it.
        super.onPreExecute();
        final String message = AppUtils.getAppString(R.string.custom_sound_converting_mp3);
        HudManager.showSpinnerHud(context, message);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    public final void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);
        // Only the first published string is shown.
        if (values.length > 0)
        {
            HudManager.updateHudMessage(context, values[0]);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    public final void onPostExecute(Boolean success)
    {
        super.onPostExecute(success);
        // The spinner is dismissed first so that the outcome HUD or dialog replaces it.
        HudManager.dismissHud();
        final Context context = this.context;

        final FavoriteDetailHelper callback = this.callback;
        if (success)
        {
            if (callback != null)
            {
                final DiskBitmapCache uploadedSound = this.uploadedSound;
                
                // Update the UI
                AdminSettingsFragment controller = (AdminSettingsFragment) callback.holder;
                // uploadedSound is null when activation was skipped, and the selection label then
                // keeps its text.
                if (uploadedSound != null)
                {
                    controller.buttonSoundSelection.setText((String) uploadedSound.store);
                }
                // Drops the fragment's reference to this task.
                controller.uploadTask = null;
            }

            HudManager.showSuccessHud(context, AppUtils.getAppString(R.string.upload_custom_sound_complete));
        }
        else if (this.ignoreLength == false && lengthTooLong && callback != null)
        {
            // Too-long clip: the user is asked whether to go ahead, with DialogClickListener3
            // receiving the callback and the code 2.
            IntercomDevice sharedDevice = AdminSettingsFragment.sharedDevice;
            DialogUtils.showConfirmDialog(((AdminSettingsFragment) callback.holder).context,
                AppUtils.getAppString(R.string.custom_sound_length_question),
                AppUtils.getAppString(R.string.admin_expert_button_sound_title), new DialogClickListener3(
                    callback, 2), new DialogDismissListener(2));
        }
        else
        {
            // Falls back to err_save_retry when no specific message was set, which covers failures
            // in decoding, upload and activation.
            final String errorMessage = this.errorMessage;
            HudManager.showErrorHud(context, errorMessage != null ? errorMessage : AppUtils
                .getAppString(R.string.err_save_retry));
        }
    }
}
