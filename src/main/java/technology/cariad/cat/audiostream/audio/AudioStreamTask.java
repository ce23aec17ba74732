/*
 * Wraps a StreamTask whose stream sink is a MediaExtractorSink and passes reading, seeking,
 * flushing and lifecycle calls through to that sink. Every method looks up the sink again through
 * streamTask.getStream().getSink() and returns 0, null or false when it is null. The cast throws
 * ClassCastException if the sink is of another type. Once the sink reports a positive duration,
 * that value is cached. canExtractSample adds buffer-underrun handling: when the current second is
 * missing, extraction waits until a widening span of seconds ahead has been buffered.
 */
package technology.cariad.cat.audiostream.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import technology.cariad.cat.audiostream.audio.sink.MediaExtractorSink;
import technology.cariad.cat.lcclog.LogFunctionsKt;
import technology.cariad.cat.streaming.StreamTask;

class AudioStreamTask {

    private static final String LOG_TAG = "RHMIService";

    public final StreamTask streamTask;
    /**
     * Zero or negative means unknown and makes getDuration ask the sink again.
     */
    public int duration;
    /**
     * Seconds past the current position that must be buffered before an underrun ends; starts at
     * 10.
     */
    public int bufferUnderrunContinueSeconds;
    /**
     * Doubles after each underrun and is never reset here, so later underruns wait longer.
     */
    public int bufferUnderrunAdditionalSeconds;
    /**
     * True from a missed sample until canExtractSample sees the continue window filled.
     */
    public boolean bufferUnderrun;

    public AudioStreamTask(StreamTask streamTask, int duration) {
        this.streamTask = streamTask;
        this.duration = duration;
        this.bufferUnderrunContinueSeconds = 10;
        this.bufferUnderrunAdditionalSeconds = 1;
    }

    /**
     * Gives the sink's selected-track value, or 0 when there is no sink.
     */
    public int getAvailableSeconds() {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        if (streamInput != null) {
            return streamInput.getSelectedTrack();
        }
        return 0;
    }

    public int getDuration() {
        // Only queries the sink while no positive duration is stored; if the sink also reports 0,
        // the next call asks again.
        if (duration <= 0) {
            MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
            if (streamInput != null) {
                duration = streamInput.getDuration();
            }
        }
        return duration;
    }

    public MediaFormat getMediaFormat() {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        if (streamInput != null) {
            return streamInput.getMediaFormat();
        }
        return null;
    }

    public long getCurrentPosition() {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        if (streamInput != null) {
            return streamInput.getTimestampUs();
        }
        return 0L;
    }

    public StreamTask getStreamTask() {
        return streamTask;
    }

    public boolean isSampleAvailable() {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        return streamInput != null && !streamInput.isEndOfStream();
    }

    public boolean isSinkReady() {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        return (streamInput != null) && streamInput.isReady();
    }

    public final String describeUnderrunResolved() {
        return "canExtractSample(): BUFFER UNDERRUN RESOLVED - CONTINUE PLAYBACK - " +
                bufferUnderrunContinueSeconds +
                " seconds are available.";
    }

    public final String describeUnderrunBuffering() {
        return "canExtractSample(): BUFFER UNDERRUN - BUFFERING MORE. " +
                "- WAITING until at least " +
                bufferUnderrunContinueSeconds +
                " seconds are available.";
    }

    public boolean canExtractSample(long currentTimeUs) {
        MediaExtractorSink mediaExtractorSink = (MediaExtractorSink) streamTask.getStream().getSink();
        if (mediaExtractorSink == null) {
            return false;
        }
        // During an underrun, playback only continues once enough seconds ahead are buffered.
        if (bufferUnderrun) {
            // Microseconds are cut down to whole seconds, e.g. 12,750,000 µs is second 12; with a
            // continue window of 11, the sink must hold second 23.
            boolean streamedSufficientSecondsToContinue = mediaExtractorSink.hasSampleAt((int) (currentTimeUs / 1_000_000) + bufferUnderrunContinueSeconds);
            if (streamedSufficientSecondsToContinue) {
                LogFunctionsKt.logInfo(LOG_TAG, null, this::describeUnderrunResolved);
                bufferUnderrun = false;
                return true;
            }
            return false;
        }
        // Outside an underrun, only the current second needs to be present.
        boolean result = mediaExtractorSink.hasSampleAt((int) (currentTimeUs / 1_000_000));
        if (!result) {
            // The window is computed before the doubling: the first underrun gives 1 + 10 = 11 s
            // with additional 2, the second 12 s with 4, the third 14 s with 8.
            bufferUnderrunContinueSeconds = bufferUnderrunAdditionalSeconds + 10;
            bufferUnderrunAdditionalSeconds *= 2;
            LogFunctionsKt.logWarn(LOG_TAG, null, this::describeUnderrunBuffering);
            bufferUnderrun = true;
        }
        return result;
    }

    public void flush() {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        if (streamInput != null) {
            streamInput.flush2();
        }
    }

    /**
     * Returns the sink's result, or 0 with the buffer untouched when there is no sink.
     */
    public int readSample(ByteBuffer buffer) {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        if (streamInput != null) {
            return streamInput.readSample(buffer);
        }
        return 0;
    }

    public void release() {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        // The sink is looked up before cancel() and released after it.
        streamTask.cancel();
        if (streamInput != null) {
            streamInput.release();
        }
    }

    public void resume() {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        if (streamInput != null) {
            streamInput.resume();
        }
    }

    public void seekTo(long positionInUs) {
        MediaExtractorSink streamInput = (MediaExtractorSink) streamTask.getStream().getSink();
        if (streamInput != null) {
            // Hands the position in microseconds to the sink with MediaExtractor's closest-sync
            // seek mode.
            streamInput.queueSample(positionInUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
    }

    @Override
    public String toString() {
        return "AudioStreamTask{" +
                "streamTask=" + streamTask +
                ", bufferUnderrunContinueSeconds=" + bufferUnderrunContinueSeconds +
                ", bufferUnderrunAdditionalSeconds=" + bufferUnderrunAdditionalSeconds +
                ", isBufferUnderrun=" + bufferUnderrun +
                ", duration=" + duration +
                '}';
    }
}
