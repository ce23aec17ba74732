/*
 * Decodes a stream task's compressed audio with an asynchronous MediaCodec and feeds the resulting
 * PCM into an AudioBuffer. start() runs initCodec on the caller's thread and only then starts this
 * thread. The codec callbacks just record free input indices and filled output indices in two
 * concurrent queues. The run loop drains those queues: input buffers are filled from the stream
 * task, and decoded output goes through queueDecodedPcm. That method may resample, widens mono to
 * two channels, and splits the data into 4096-byte AudioData items that block in enqueueData until
 * the buffer accepts them. The loop also follows pause, stop and shutdown from the
 * AudioStateMachine, reports buffer progress over CNC, and applies seek requests.
 */
package technology.cariad.cat.audiostream.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import technology.cariad.cat.audiostream.cnc.CNCMessageBuilder;
import technology.cariad.cat.audiostream.cnc.CNCServer;
import technology.cariad.cat.audiostream.cnc.CNCServerCapability;
import technology.cariad.cat.lcclog.LogFunctionsKt;

/**
 * A thread used to perform the decoding of the audio stream
 */
class DecoderThread extends Thread {

    /**
     * Polled on every loop iteration for pause, stop and shutdown; sendBufferProgress can also
     * move it to shutdown.
     */
    public final AudioStateMachine stateMachine;
    public final CNCServer cncServer;
    public final AudioStreamTask streamTask;
    /**
     * The shared stop flag: it is set true in the constructor and cleared only by stopDecoding,
     * and every loop in this class checks it.
     */
    public final AtomicBoolean running;
    public final PCMPlayer.PlayerListener listener;
    public final AudioBuffer audioBuffer;

    /**
     * Created by initCodec and stopped and released at the end of run.
     */
    public MediaCodec codec;

    public boolean codecConfigured;
    /**
     * Set when the codec marks an output buffer with BUFFER_FLAG_END_OF_STREAM; it ends output
     * draining and is reset by initCodec and by seeks.
     */
    public boolean outputEos;
    public boolean inputEos;
    /**
     * Stream position after the last read; it is used as the input presentation time and as the
     * argument to canExtractSample.
     */
    public long inputTimestamp;
    /**
     * Timestamp, in whole seconds, of the last chunk handed to enqueueData.
     */
    public long bufferedTime;
    public int bitDepth;
    /**
     * Reset to -1 by initCodec, so the first progress check always sends a message.
     */
    public int lastProgress;
    public int channelCount;
    public int sampleRate;

    //seek to position (-1 for off)
    public volatile long seekTarget = -1;

    /**
     * Appended by codec callbacks and polled by the run loop, hence the concurrent queues.
     */
    public final ConcurrentLinkedQueue<InputBuffer> inputBuffers = new ConcurrentLinkedQueue<>();
    public final ConcurrentLinkedQueue<OutputBuffer> outputBuffers = new ConcurrentLinkedQueue<>();

    /**
     * Last 1024 bytes of the previous resampled block, passed to the resampler with the next
     * block; it starts empty.
     */
    public byte[] resamplerState = new byte[0];
    /**
     * Decoded bytes held back until enough data for a resampling pass has built up.
     */
    public byte[] pendingBytes = new byte[0];

    /**
     * Constructor for the {@link DecoderThread}
     * @param streamId the id of the stream which should be played
     * @param stateMachine the {@link AudioStateMachine} which manages the different states of the player
     * @param cncServer  the {@link CNCServer} used to send messages to the client
     * @param streamTask the {@link AudioStreamTask} of the stream which should be played
     * @param audioBuffer the {@link AudioBuffer} receiving the decoded audio data
     * @param listener the {@link PCMPlayer.PlayerListener} used to notify about player events
     */
    public DecoderThread(
            String streamId,
            AudioStateMachine stateMachine,
            CNCServer cncServer,
            AudioStreamTask streamTask,
            AudioBuffer audioBuffer,
            PCMPlayer.PlayerListener listener
    ) {
        // describeTask tolerates a null task, so building the thread name cannot throw.
        super("DecoderThread - " + streamId + ":" + describeTask(streamTask));
        this.stateMachine = stateMachine;
        this.cncServer = cncServer;
        this.streamTask = streamTask;
        this.audioBuffer = audioBuffer;
        this.listener = listener;

        // Starts true, so run proceeds unless stopDecoding was called before the thread started.
        running = new AtomicBoolean(true);
    }

    public static String describeTask(AudioStreamTask streamTask) {
        return streamTask != null
                ? streamTask.getStreamTask().toString()
                : "null";
    }

    /**
     * Calculates the greatest common divisor (GCD) of two numbers a and b
     * @param a first number
     * @param b second number
     * @return the greatest common divisor of a and b
     */
    public static int gcd(int a, int b) {
        // Euclid's algorithm with the zero cases handled first. Example: gcd(44100, 48000) steps
        // through remainders 3900, 1200 and 300, and returns 300.
        if (a == 0) return Math.abs(b);
        if (b == 0) return Math.abs(a);
        while (a % b != 0) {
            int temp = b;
            b = a % b;
            a = temp;
        }
        return Math.abs(b);
    }

    /**
     * Attempts to fill input buffer from stream task.
     */
    public final void fillCodecInputBuffer(InputBuffer inputBuffer) {
        try {
            // Fetches the buffer for the index the codec handed to the callback; readSample fills
            // it and returns the byte count.
            ByteBuffer buffer = inputBuffer.codec.getInputBuffer(inputBuffer.index);
            // When seeked or skipped the stream may throw an IllegalStateException.
            // Because of this we recover by silently catching the Exception.
            int size = streamTask.readSample(buffer);

            // The end flag is set when isSampleAvailable() is false. Then the buffer is queued
            // with BUFFER_FLAG_END_OF_STREAM and the run loop feeds no more input.
            inputEos = !streamTask.isSampleAvailable();
            inputTimestamp = streamTask.getCurrentPosition();
            if (inputEos) {
                LogFunctionsKt.logDebug(
                    "RHMIService",
                    null,
                    () -> "fillCodecInputBuffer(): INPUT EOS"
                );
            }

            // Queues bytes from offset 0, which returns buffer ownership to the codec.
            inputBuffer.codec.queueInputBuffer(
                    inputBuffer.index,
                    0,
                    size,
                    inputTimestamp,
                    inputEos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        } catch (IllegalStateException e) {
            // On this exception the index is not queued back, so that input buffer is not used
            // again until a flush.
            LogFunctionsKt.logInfo(
                    "RHMIService",
                    e,
                    () -> "Seeked or skipped"
            );
        }
    }

    /**
     * Attempts to read an output buffer, i.e. a decoded block of data from the codec.
     */
    public final void readCodecOutputBuffer(OutputBuffer outputBuffer) {
        // The flag is checked before the data is processed, so the final buffer's samples still
        // pass through queueDecodedPcm, which then appends the end marker.
        if ((outputBuffer.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            outputEos = true;
            LogFunctionsKt.logDebug(
                "RHMIService",
                null,
                () -> "readCodecOutputBuffer(): OUTPUT EOS"
            );
        }

        try {
            ByteBuffer buffer = outputBuffer.codec.getOutputBuffer(outputBuffer.index);
            // The format is read for every output buffer, so rate and channel count always match
            // the buffer being processed.
            MediaFormat outputMediaFormat = outputBuffer.codec.getOutputFormat(outputBuffer.index);
            sampleRate = outputMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = outputMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            int outputSampleRate = sampleRate;
            int inputSampleRate = 44100;
            
            // Only 44100 and 48000 are accepted; any other rate stops decoding and notifies the
            // listener without releasing this output buffer.
            if (outputSampleRate != 44100 && outputSampleRate != 48000) {
                stopDecoding();
                listener.onPlaybackChanged();
                return;
            }

            // Copies info.size bytes, starting at the buffer's current position.
            byte[] decodedChunk = new byte[outputBuffer.info.size];
            buffer.get(decodedChunk);
            // The codec's rate is passed as queueDecodedPcm's inputSampleRate and 44100 as its
            // outputSampleRate, so 48000 data takes the resampling path and 44100 data passes
            // straight through.
            queueDecodedPcm(decodedChunk, outputSampleRate, inputSampleRate, outputBuffer.info);
            ((Buffer) buffer).clear();
            // Released without rendering, because the codec was configured without a surface.
            outputBuffer.codec.releaseOutputBuffer(outputBuffer.index, false);
        } catch (IllegalStateException e) {
            LogFunctionsKt.logInfo(
                    "RHMIService",
                    e,
                    () -> "Seeked or skipped"
            );
        }
    }

    /**
     * Initializes a configured MediaCodec.
     *
     * @return true if initialization was successful, or false if not.
     */
    public final boolean initCodec() {
        // Releases any earlier instance so that a second initCodec call does not leak a codec.
        if (codec != null) {
            //enforce clean-up in case there is a currently active codec instance during startup
            codec.release();
        }

        codec = null;
        // Bit depth is fixed at 16; the resampler and the frame-size arithmetic rely on it.
        bitDepth = 16;
        lastProgress = -1;
        boolean result = false;
        try {
            MediaFormat mediaFormat = streamTask.getMediaFormat();
            LogFunctionsKt.logDebug(
                "RHMIService",
                null,
                () -> "initCodec(): mediaFormat = " + mediaFormat
            );

            // A null format notifies the listener and returns false, so start() never launches the
            // thread.
            if (mediaFormat == null) {
                LogFunctionsKt.logError(
                    "RHMIService",
                    null,
                    () -> "initCodec(): Could not get MediaFormat from stream task. -> Will not play stream."
                );
                listener.onPlaybackChanged();
                return false;
            }

            String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mimeType == null) {
                LogFunctionsKt.logError(
                    "RHMIService",
                    null,
                    () -> "initCodec(): mimeType could not be determined from " + mediaFormat + ". -> Will not play Stream"
                );
                listener.onPlaybackChanged();
                return false;
            }

            try {
                // The callback is set before configure, which puts MediaCodec into asynchronous
                // mode; buffers then arrive only through these callbacks.
                codec = MediaCodec.createDecoderByType(mimeType);
                codec.setCallback(new MediaCodec.Callback() {
                    @Override
                    public void onInputBufferAvailable(MediaCodec codec, int index) {
                        // Callbacks may run outside the decoder thread, so they only append to
                        // concurrent queues.
                        inputBuffers.add(new InputBuffer(codec, index));
                    }

                    @Override
                    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                        outputBuffers.add(new OutputBuffer(codec, index, info));
                    }

                    @Override
                    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                        // A codec error ends the run loop through the running flag and notifies
                        // the listener.
                        stopDecoding();
                        listener.onPlaybackChanged();
                    }

                    // Ignored, because readCodecOutputBuffer reads the format for each output
                    // buffer.
                    @Override
                    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    }
                });

                // Configured with no surface, no crypto and flags 0, which means a decoder.
                codec.configure(mediaFormat, null, null, 0);

                inputEos = false;
                outputEos = false;

                codecConfigured = true;
                bufferedTime = 0;

                result = true;
            } catch (Exception e) {
                // Covers failures in codec creation, callback setup and configure; result stays
                // false and the listener is told.
                LogFunctionsKt.logError(
                    "RHMIService",
                    e,
                    () -> "initCoded(): Exception during creating decoder. -> Will not play stream."
                );

                listener.onPlaybackChanged();
            }
        } catch (Exception e) {
            // Covers exceptions thrown by getMediaFormat or while reading the mime type.
            LogFunctionsKt.logError(
                "RHMIService",
                e,
                () -> "initCodec(): Exception while attempting to retrieve media format. -> Will not play Stream"
            );

            listener.onPlaybackChanged();
        }

        return result;
    }

    public boolean isSourceExhausted() {
        return streamTask.isSinkReady();
    }

    /**
     * @return {@code true} if the thread is currently running
     */
    public boolean isRunning() {
        return running.get();
    }

    /**
     * @return {@code true} if the codec has been successfully configured
     */
    public boolean isCodecConfigured() {
        return this.codecConfigured;
    }

    public final String describeState() {
        // Passed to the final log as a method reference, so the string is built only if that
        // message is logged.
        return "run(): Finished decoding : isRunning = " + this.running + ", isOutputEOS = " + this.outputEos;
    }

    /**
     * Attempts to seek to a desired position within the current stream.
     * <p>
     * NOTE: This feature requires internal support by the underlying {@link AudioStreamTask}
     * implementation.
     */
    public void seekTo(long seekTimeUs) {
        LogFunctionsKt.logDebug(
            "RHMIService",
            null,
            () -> "seekTo(): Time "  + seekTimeUs + " μs."
        );

        // Only records the target; the decoder thread applies it at the end of its next loop
        // iteration.
        seekTarget = seekTimeUs;
    }

    /**
     * Stops decoding the audio stream
     */
    public void stopDecoding() {
        LogFunctionsKt.logVerbose(
            "RHMIService",
            null,
            () -> "stopDecoding()"
        );

        // Cooperative stop: nothing is interrupted, and each loop exits on its next check.
        running.set(false);
    }

    public final void enqueueData(AudioBuffer.AudioData audioData) {
        try {
            // Retries every millisecond while the buffer is full and sends progress updates
            // meanwhile. The data is dropped if decoding stops, the state machine stops or shuts
            // down, or the thread is interrupted.
            while (isRunning() && !audioBuffer.offerData(audioData)) {
                //looping create a busy wait - so sleep a little during waiting
                Thread.sleep(1L);
                sendBufferProgress();

                if (stateMachine.isStopped() || stateMachine.isShutdown()) {
                    //if stopped or shut down while waiting, there's no need to insist on adding the data
                    break;
                }
            }
        } catch (InterruptedException e) {
            //stop decoding when interrupted while waiting
            stopDecoding();
        }
    }

    @Override
    public void run() {
        // Local copy used for start, flush and restart inside the loop.
        MediaCodec codec = this.codec;

        // A stop requested before start releases the codec and returns without notifying the
        // listener.
        if (!isRunning()) {
            LogFunctionsKt.logWarn(
                "RHMIService",
                null,
                () -> "run(): DecoderThread has been requested to stop before even starting. -> Stop."
            );

            if (codec != null) {
                codec.release();
            }

            return;
        }

        if (codec == null) {
            LogFunctionsKt.logError(
                "RHMIService",
                null,
                () -> "run(): No codec set. -> Stop."
            );

            listener.onPlaybackChanged();
            return;
        }

        LogFunctionsKt.logInfo(
            "RHMIService",
            null,
            () -> "run(): Starting decoding"
        );

        // Starting the codec begins input-buffer callbacks, which fill inputBuffers.
        codec.start();

        final DecoderThread thread = this;

        while (isRunning() && !stateMachine.isShutdown() && !stateMachine.isStopped()) {
            // Polls every 100 ms while paused; interrupts are ignored and the running flag is
            // checked instead.
            while (isRunning() && stateMachine.isPaused()) {
                //while paused, disregard buffer state until playback has been either resumed or stopped
                try {
                    sleep(100L);
                } catch (InterruptedException ignored) {}
            }

            // Checked again because the state may have changed during the pause.
            if (!isRunning() || stateMachine.isShutdown() || stateMachine.isStopped()) {
                break;
            }

            sendBufferProgress();

            // Feeds input until input EOS, until no free buffer is left, or until the stream task
            // cannot yet supply data at the current position; unfilled indices wait for the next
            // iteration.
            while (!inputEos && !inputBuffers.isEmpty() && streamTask.canExtractSample(inputTimestamp)) {
                InputBuffer inputBuffer = inputBuffers.poll();
                if (inputBuffer != null) {
                    fillCodecInputBuffer(inputBuffer);
                }
            }

            // Drains every decoded buffer; each one can block in enqueueData while the AudioBuffer
            // is full.
            while (!outputEos && !outputBuffers.isEmpty()) {
                OutputBuffer outputBuffer = outputBuffers.poll();
                if (outputBuffer != null) {
                    readCodecOutputBuffer(outputBuffer);
                }
            }

            // Seek: flush invalidates all buffer indices, so both index queues and the already
            // decoded audio are cleared. In asynchronous mode the codec needs start() again before
            // callbacks resume.
            long target = seekTarget;
            if (target != -1) {
                streamTask.seekTo(target);

                outputEos = false;
                inputEos = false;

                codec.flush();
                inputBuffers.clear();
                outputBuffers.clear();
                audioBuffer.clearQueue();
                resamplerState = new byte[0];
                pendingBytes = new byte[0];

                codec.start();

                if (seekTarget == target) {
                    seekTarget = -1;
                }
            }
        }

        LogFunctionsKt.logInfo(
            "RHMIService",
            null,
            thread::describeState
        );

        // Queued audio is discarded only on stop or shutdown; after a normal end of stream it
        // stays in the buffer for playback.
        if (stateMachine.isStopped() || stateMachine.isShutdown()) {
            LogFunctionsKt.logWarn(
                "RHMIService",
                null,
                () -> "run(): AudioStateMachine is stopped or shutdown, flushing buffer"
            );

            audioBuffer.clearQueue();
        }

        // Releases the stream task first; codec stop and release errors are logged and do not
        // propagate.
        streamTask.release();
        MediaCodec audioCodec = this.codec;
        if (audioCodec != null) {
            try {
                audioCodec.stop();
                audioCodec.release();
            } catch (Exception e) {
                LogFunctionsKt.logError(
                    "RHMIService",
                    e,
                    () -> "run(): Exception while shutting down codec"
                );
            }
        }

        // Clears the resampling carry-over so nothing leaks into a later use.
        resamplerState = new byte[0];
        pendingBytes = new byte[0];
    }

    @Override

    public void start() {
        // Runs on the caller's thread; on failure the listener has already been notified and this
        // thread never starts.
        if (!initCodec()) {
            //init failed, don't start the thread if initialization of Codec was not successful
            return;
        }

        super.start();
    }

    public final void queueDecodedPcm(byte[] decodedChunk, int inputSampleRate, int outputSampleRate,
                                 MediaCodec.BufferInfo bufferInfo) {
        if (inputSampleRate != outputSampleRate) {
            // Alignment is one 16-bit frame times inputSampleRate/gcd. For 48000 to 44100 stereo:
            // gcd is 300 and 48000/300 is 160, so 4*160 gives 640 bytes, or 160 input frames that
            // map to 147 output frames.
            int alignment = (2 * channelCount) * (inputSampleRate / gcd(inputSampleRate, outputSampleRate));

            int totalBytes = pendingBytes.length + decodedChunk.length;
            // A remainder smaller than one frame is raised by a full alignment, so at least one
            // frame always stays pending. Example: 200000 bytes leave 320 over, so bytesToUse is
            // 199680.
            int bytesLeftover = totalBytes % alignment;
            if (bytesLeftover < (2 * channelCount)) {
                bytesLeftover += alignment;
            }

            int bytesToUse = totalBytes - bytesLeftover;
            //don't send less than 128 kilobytes at first; at the end of the stream all that is held is sent
            if (outputEos || (128 * 1024) > bytesToUse) {
                //keep all bytes pending and set decodedChunk to empty, so nothing is sent in this round unless the stream ends
                byte[] newPendingSamples = new byte[totalBytes];
                System.arraycopy(pendingBytes, 0, newPendingSamples, 0, pendingBytes.length);
                System.arraycopy(decodedChunk, 0, newPendingSamples, pendingBytes.length, decodedChunk.length);

                pendingBytes = newPendingSamples;
                decodedChunk = new byte[0];

                //at the end of the stream resample everything held; no further frame follows it
                if (outputEos) {
                    decodedChunk = PCMResampler.INSTANCE.resamplePcm(pendingBytes, bitDepth, channelCount, inputSampleRate, outputSampleRate, resamplerState);
                    pendingBytes = new byte[0];
                }
            } else {
                //prepare bytes for getting resampled
                byte[] combinedBytes = new byte[bytesToUse + (2 * channelCount)];
                System.arraycopy(pendingBytes, 0, combinedBytes, 0, pendingBytes.length);
                int decodedPending = bytesToUse - pendingBytes.length;
                System.arraycopy(decodedChunk, 0, combinedBytes, pendingBytes.length, decodedPending + (2 * channelCount));

                //keep the leftover bytes pending, so they will get sent in the next round
                byte[] newPendingBytes = new byte[bytesLeftover];
                // The leftover starts at bytesToUse, so the extra frame is both the tail of
                // combinedBytes and the head of the new pendingBytes.
                System.arraycopy(decodedChunk, decodedPending, newPendingBytes, 0, bytesLeftover);
                pendingBytes = newPendingBytes;

                //actually resample bytes
                decodedChunk = PCMResampler.INSTANCE.resamplePcm(combinedBytes, bitDepth, channelCount, inputSampleRate, outputSampleRate, resamplerState);

                // Keeps the 1024 bytes just before bytesToUse as state for the next resampling
                // pass.
                byte[] newResamplerState = new byte[1024];
                resamplerState = newResamplerState;
                System.arraycopy(combinedBytes, bytesToUse - 1024, resamplerState, 0, 1024);

                byte[] newDecodedChunk = new byte[decodedChunk.length - (2 * channelCount)];
                System.arraycopy(decodedChunk, 0, newDecodedChunk, 0, decodedChunk.length - (2 * channelCount));
                decodedChunk = newDecodedChunk;
            }
        }

        // Mono data is widened to two channels, so every enqueued chunk is stereo.
        if (channelCount == 1) {
            //duplicate mono data over left and right channel
            decodedChunk = PCMResampler.INSTANCE.duplicateSamples(decodedChunk, bitDepth, channelCount);
        }

        int offset = 0;
        int bufferSize = 4096;
        // Cuts the data into pieces of at most 4096 bytes; stopping decoding abandons the rest.
        while (isRunning() && offset < decodedChunk.length - 1) {
            int length = Math.min(decodedChunk.length, offset + bufferSize) - offset;
            byte[] chunk = new byte[length];
            System.arraycopy(decodedChunk, offset, chunk, 0, length);
            offset += length;

            // For 16-bit data this is 4 bytes per frame whether the source is mono or stereo, so a
            // 4096-byte chunk holds 1024 frames.
            int bytesPerSample = Math.max(2, channelCount) * bitDepth / 8;
            int frameCount = chunk.length / bytesPerSample;
            AudioBuffer.AudioData audioData = audioBuffer.obtainData();
            audioData.setData(chunk);
            // Truncated to whole seconds: 12,345,678 µs becomes 12.
            audioData.setTimestamp((int) TimeUnit.MICROSECONDS.toSeconds((bufferInfo.presentationTimeUs)));
            audioData.setSampleCount(frameCount);
            audioData.setLength(streamTask.getDuration());
            audioData.setTask(streamTask);
            audioData.setValid(false);
            // May block until the AudioBuffer has room.
            enqueueData(audioData);
            bufferedTime = audioData.getTimestamp();
        }

        // The end marker is queued only after every chunk from the final buffer, so it arrives
        // after the last audio.
        if (outputEos) {
            queueEndOfStreamFlag();
        }
    }

    /**
     * Enqueues an empty AudioData flagged as end of stream.
     */
    public final void queueEndOfStreamFlag() {
        LogFunctionsKt.logDebug(
            "RHMIService",
            null,
            () -> "addEmptyEndOfStreamFlagToBuffer(): Adding empty AudioData to buffer to synchronize EOS flag."
        );

        // An empty item flagged as end of stream lets the consumer see the end in order with the
        // audio data.
        AudioBuffer.AudioData audioData = audioBuffer.obtainData();
        audioData.setData(new byte[0]);
        audioData.setTimestamp(0);
        audioData.setSampleCount(0);
        audioData.setValid(true);
        audioData.setTask(streamTask);
        audioData.setLength(0);

        enqueueData(audioData);
    }

    /**
     * Sends a CNC message with the current buffer progress (indicates how much data has been loaded yet).
     * <p>
     * Needs to be called <i>ONLY FROM DECODER THREAD</i>!
     */
    public final void sendBufferProgress() {
        // Sends only when the server supports progress messages and the available seconds have
        // changed; a failed send shuts down the state machine and stops decoding.
        if (cncServer.hasCapability(CNCServerCapability.BUFFER_PROGRESS)) {
            if (lastProgress == streamTask.getAvailableSeconds())
                return;
            lastProgress = streamTask.getAvailableSeconds();
            boolean sendReady = cncServer.sendMessage(CNCMessageBuilder.buildBufferStatus(lastProgress));

            if (!sendReady) {
                LogFunctionsKt.logError(
                    "RHMIService",
                    null,
                    () -> "[ERROR] sendCNCMessage(): Failed to send message because CNC already disconnected. -> Transition state machine to shutdown and cancel decoding"
                );

                stateMachine.transitionShutdown();
                stopDecoding();
            }
        }
    }

    public long getCurrentPosition() {
        return streamTask.getDuration();
    }

    /**
     * @return the timestamp of the last buffered data minus eight seconds, never below zero
     */
    public int getPendingDuration() {
        // Example: a bufferedTime of 20 gives 12, and 5 gives 0.
        return (int) Math.max((bufferedTime - 8L), 0L);
    }

    /**
     * Record wrapper for an empty input buffer for audio decoding, also containing the codec
     * for which the buffer was retrieved.
     */
    public static class InputBuffer {
        /**
         * Holds the issuing codec, so the buffer is fetched and queued on the instance that
         * produced the index.
         */
        public final MediaCodec codec;
        public final int index;

        public InputBuffer(MediaCodec codec, int index) {
            this.codec = codec;
            this.index = index;
        }
    }

    /**
     * Record wrapper for a filled output buffer of decoded audio,
     * also containing the codec for which the buffer was retrieved.
     */
    public static class OutputBuffer {
        public final MediaCodec codec;
        public final int index;
        /**
         * Carries size, flags and presentation time as reported by the codec callback.
         */
        public final MediaCodec.BufferInfo info;

        public OutputBuffer(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            this.codec = codec;
            this.index = index;
            this.info = info;
        }
    }
}
