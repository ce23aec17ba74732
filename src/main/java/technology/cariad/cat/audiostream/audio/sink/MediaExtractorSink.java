/*
 * Declares an audio source that is an okio Sink, so bytes can be written into it, and that is read
 * back through calls shaped like MediaExtractor's. A reader checks isReady and getMediaFormat, may
 * seekTo a time, then calls readSample with a ByteBuffer again and again. It uses the returned
 * byte count and getTimestampUs for each sample until isEndOfStream reports true. All times are in
 * microseconds, and release frees the buffered data and other resources.
 */
package technology.cariad.cat.audiostream.audio.sink;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

import okio.Sink;

/**
 * Interface for audio sources which are in same methods compatible to {@link android.media.MediaExtractor}
 */
public interface MediaExtractorSink extends Sink {

    /**
     * Current opened track
     */
    int getSelectedTrack();

    /**
     * Returns true is a sample is availible at given time position otherwise false
     */
    boolean hasSampleAt(long timeUs);

    /**
     * Returns true if no more sample exist
     */
    boolean isEndOfStream();

    /**
     * @return duration of the source
     */
    int getDuration();

    /**
     * Returns format description of source.
     */
    MediaFormat getMediaFormat();

    /**
     * Returns true if source is ready.
     */
    boolean isReady();

    /**
     * Seek at given position
     */
    void seekTo(long timeUs);

    /**
     * Pull current sample store into buffer and set position to next sample (call). Returns size of
     * effective used buffer on buffer.
     */
    int readSample(ByteBuffer buffer);

    /**
     * Return time position in us of last read sample.
     */
    long getPositionUs();

    /**
     * Return sample time of current pull (sample) buffer position in us.
     */
    long getTimestampUs();

    /**
     * Pull expected sample from store
     */
    void queueSample(long timeUs, int flag);

    /**
     * Free buffer and all other resources
     */
    void release();

    void resume();

    void flush2();
}
