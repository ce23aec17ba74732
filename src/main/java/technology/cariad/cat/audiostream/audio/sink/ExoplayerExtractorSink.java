/*
 * Streams a URI through an ExoPlayer running on its own HandlerThread and captures the audio
 * renderer's decoded output as byte samples that a caller pulls with readSample. The custom
 * MediaCodecAudioRenderer hands each decoded output buffer to enqueueSample, which copies it into
 * sampleQueue; readSample moves a queued sample into the okio buffer and copies from there into
 * the caller's ByteBuffer. The two sides turn play-when-ready off and on to keep the backlog
 * between limits. After construction, player calls are posted to playbackHandler, while
 * sampleQueue and buffer are shared with the caller's thread and locked on buffer in the read and
 * enqueue paths. formatSemaphore is taken in initPlayer and given back when the codec reports its
 * output format or on close/release, so getMediaFormat waits for the first format; Icy and media
 * metadata are repaired with fixMojibake and sent to the optional MetadataCallback.
 */
package technology.cariad.cat.audiostream.audio.sink;

import static technology.cariad.cat.lcclog.LogFunctionsKt.logError;
import static technology.cariad.cat.lcclog.LogFunctionsKt.logInfo;
import static technology.cariad.cat.lcclog.LogFunctionsKt.logVerbose;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

/**
 * Acts both as a MediaExtractorSink, whose methods the consumer calls from its own thread, and as
 * an okio Source whose timeout and read members do no work here; state written on the playback thread,
 * such as prepared, streamEnded and outputFormat, is read from the consumer's thread through plain
 * fields.
 */
@SuppressWarnings({"deprecation", "BooleanMethodIsAlwaysInverted"})
public class ExoplayerExtractorSink implements MediaExtractorSink, Source {

    // region Data
    private static final String TAG = "RHMIService";

    // Passed to the MediaItem that builds the progressive media source in initPlayer.
    public final String uri;
    // Returned unchanged by getDuration; readSample's end check compares that value against
    // elapsed whole seconds.
    public final int durationUs;
    // Holds the bytes of the sample currently being read out; it also serves as the lock for
    // readSample, enqueueSample, flush and the resource release methods.
    @NonNull
    public final Buffer buffer;
    // Starts with one permit that initPlayer takes at once, so it reads as unavailable until the
    // renderer's onOutputFormatChanged override, close or release gives a permit back.
    @NonNull
    public final Semaphore formatSemaphore = new Semaphore(1);
    // Decoded samples in arrival order, added by enqueueSample on the playback thread and polled
    // by readSample; its size drives the pause and resume thresholds.
    @NonNull
    public final Queue<SampleBuffer> sampleQueue = new LinkedList<>();
    // May be null; the metadata renderer is only added when it is set, which is what keeps
    // onMetadata from reaching a null callback.
    @Nullable
    public final MetadataCallback metadataCallback;
    // Only grows while the sink is open, because updateBufferedPercentage keeps the maximum it has
    // seen; close and release reset it to 0.
    public int bufferedPercentage = 0;
    // Sum of every seekTo argument, reported as-is by getPositionUs; nothing here reads the
    // player's position into it.
    public long accumulatedOffsetUs;
    // Set in initPlayer and set to null by the release methods on the playback thread, so callers
    // copy it into a local before use.
    @Nullable
    public ExoPlayer player;
    // Set to null right after close or release posts its cleanup, which makes every later posting
    // method return early.
    @Nullable
    public Handler playbackHandler;
    @Nullable
    public HandlerThread playbackThread;
    // Once true it stays true until close or release, since updateBufferReady ORs the new result
    // into it.
    public boolean bufferReady;
    // Set either by the player reaching STATE_ENDED or by readSample's duration check;
    // isEndOfStream also needs both stores empty before it reports the end.
    public boolean streamEnded;
    // Set on the first STATE_READY callback and cleared by close or release; isReady needs it
    // together with bufferReady.
    public boolean prepared;
    public boolean closed;
    public boolean released;
    // Offset reported to the renderer's onStreamChanged override, subtracted from sample timestamps in
    // getElapsedUs.
    public long streamOffsetUs;
    // Null when initPlayer runs from the constructor, so a new load control is always built there;
    // the release methods set it back to null.
    @Nullable
    public LoadControl loadControl;
    // Written by the renderer's onOutputFormatChanged override on the playback thread and cleared on release;
    // getMediaFormat returns it after waiting on formatSemaphore.
    @Nullable
    public MediaFormat outputFormat;
    // Timestamp of the sample most recently moved from sampleQueue into buffer, so elapsed time
    // advances per sample read, not per byte.
    public long lastSampleTimeUs;
    // endregion

    // region Static Public Methods
    @NonNull
    public static String fixMojibake(@NonNull String input) {
        // Each replace runs over the whole output of the previous one, so the order of the pairs
        // decides the result: an earlier replacement can create or consume text a later one would
        // match, and the final single-character key runs only after every two-character key that
        // begins with it. A string with none of the keys comes back unchanged.
        return input.replace("Ã´", "ô")
                .replace("Å¡", "š")
                .replace("Â¤", "¤")
                .replace("Ã¶", "ö")
                .replace("Å¢", "Þ")
                .replace("Â¦", "¦")
                .replace("Ã·", "÷")
                .replace("Å£", "þ")
                .replace("Â§", "§")
                .replace("Ãº", "ú")
                .replace("Å¤", "?")
                .replace("Â¨", "¨")
                .replace("Ã¼", "ü")
                .replace("Å¥", "?")
                .replace("Â©", "©")
                .replace("Ã½", "ý")
                .replace("Å®", "Ù")
                .replace("Â«", "«")
                .replace("Ä‚", "Ã")
                .replace("Å¯", "ù")
                .replace("Â¬", "¬")
                .replace("Äƒ", "ã")
                .replace("Å°", "Û")
                .replace("Â-", "-")
                .replace("Ä„", "¥")
                .replace("Å±", "û")
                .replace("Â®", "®")
                .replace("Ä…", "¹")
                .replace("Å¹", "?")
                .replace("Â°", "°")
                .replace("Ä†", "Æ")
                .replace("Åº", "Ÿ")
                .replace("Â±", "±")
                .replace("Ä‡", "æ")
                .replace("Å»", "¯")
                .replace("Â´", "´")
                .replace("ÄŒ", "È")
                .replace("Å¼", "¿")
                .replace("Âµ", "µ")
                .replace("Ä?", "è")
                .replace("Å½", "Ž")
                .replace("Â¶", "¶")
                .replace("ÄŽ", "Ï")
                .replace("Å¾", "ž")
                .replace("Â·", "·")
                .replace("Ä?", "ï")
                .replace("Ë‡", "¡")
                .replace("Â¸", "¸")
                .replace("Ä?", "Ð")
                .replace("Ë˜", "¢")
                .replace("Â»", "»")
                .replace("Ä‘", "ð")
                .replace("Ë™", "ÿ")
                .replace("Ã?", "Á")
                .replace("Ä˜", "Ê")
                .replace("Ë›", "²")
                .replace("Ã‚", "Â")
                .replace("Ä™", "ê")
                .replace("Ë?", "½")
                .replace("Ã„", "Ä")
                .replace("Äš", "Ì")
                .replace("â€“", "–")
                .replace("Ã‡", "Ç")
                .replace("Ä›", "ì")
                .replace("â€”", "—")
                .replace("Ã‰", "É")
                .replace("Ä¹", "Å")
                .replace("â€˜", "‘")
                .replace("Ã‹", "Ë")
                .replace("Äº", "å")
                .replace("â€™", "’")
                .replace("Ã?", "Í")
                .replace("Ä½", "¼")
                .replace("â€š", "‚")
                .replace("ÃŽ", "Î")
                .replace("Ä¾", "¾")
                .replace("â€œ", "“")
                .replace("Ã“", "Ó")
                .replace("Å?", "£")
                .replace("â€?", "”")
                .replace("Ã”", "Ô")
                .replace("Å‚", "³")
                .replace("â€ž", "„")
                .replace("Ã–", "Ö")
                .replace("Åƒ", "Ñ")
                .replace("Ã—", "×")
                .replace("Å„", "ñ")
                .replace("â€¡", "‡")
                .replace("Ãš", "Ú")
                .replace("Å‡", "Ò")
                .replace("â€¢", "•")
                .replace("Ãœ", "Ü")
                .replace("Åˆ", "ò")
                .replace("â€¦", "…")
                .replace("Ã?", "Ý")
                .replace("Å?", "Õ")
                .replace("â€°", "‰")
                .replace("ÃŸ", "ß")
                .replace("Å‘", "õ")
                .replace("â€¹", "‹")
                .replace("Ã¡", "á")
                .replace("Å”", "À")
                .replace("â€º", "›")
                .replace("â€", "†")
                .replace("Ã¢", "â")
                .replace("Å•", "à")
                .replace("â‚¬", "€")
                .replace("Ã¤", "ä")
                .replace("Å˜", "Ø")
                .replace("â„¢", "™")
                .replace("Ã§", "ç")
                .replace("Å™", "ø")
                .replace("Ã©", "é")
                .replace("Åš", "Œ")
                .replace("Ã«", "ë")
                .replace("Å›", "œ")
                .replace("Ã-", "í")
                .replace("Åž", "ª")
                .replace("Ã®", "î")
                .replace("ÅŸ", "º")
                .replace("Ã³", "ó")
                .replace("ÃÂ¶", "ö")
                .replace("Å", "Š");
    }
    // endregion

    // region Constructor
    public ExoplayerExtractorSink(
            @NonNull Context context,
            @NonNull String uri,
            int duration,
            @Nullable MetadataCallback metadataCallback) {
        // Fields are assigned before initPlayer so that its renderer factory and the posted
        // startPlayback see the URI and metadata callback.
        this.uri = uri;
        this.durationUs = duration;
        this.buffer = new Buffer();
        this.metadataCallback = metadataCallback;

        // Builds the player, takes the format permit and posts startPlayback, so playback begins
        // on the playback thread right after construction returns.
        initPlayer(context);
    }
    // endregion

    // region Interface MediaExtractorSink
    @Override
    public void queueSample(long timeUs, int ignoredFlags) {
        // Both fields are copied to locals because release can null them from another thread
        // between the check and the post.
        final Handler handler = this.playbackHandler;
        final ExoPlayer player = this.player;

        if (handler == null || player == null) {
            return;
        }

        // Handle seeking.
        handler.post(() -> seekPlayer(timeUs, player));
    }

    @Override
    public void seekTo(long timeUs) {
        // Only moves the reported position: a seekTo of 2_000_000 after one of 1_000_000 makes
        // getPositionUs return 3_000_000, without touching the player.
        accumulatedOffsetUs += timeUs;
    }

    @Override
    public void write(@NonNull Buffer allocation, long bytes) {
        // NOOP
    }

    @Override
    public void flush2() {
        // Pauses by posting play-when-ready false rather than stopping; resume posts true to undo
        // it.
        logInfo(TAG,null, () -> "pause()");

        final Handler handler = this.playbackHandler;
        final ExoPlayer player = this.player;

        if (handler == null || player == null) {
            return;
        }

        handler.post(() -> ExoPlayerExtensionKt.updatePlayWhenReady(player, false));
    }

    @Override
    public long getPositionUs() {
        // Reflects only the seekTo calls, not how far readSample has progressed; getTimestampUs
        // gives that value.
        return accumulatedOffsetUs;
    }

    @Override
    public void resume() {
        logInfo(TAG,null,() -> "resume()");

        final Handler handler = this.playbackHandler;
        final ExoPlayer player = this.player;

        if (handler == null || player == null) {
            return;
        }

        handler.post(() -> ExoPlayerExtensionKt.updatePlayWhenReady(player, true));
    }

    @Override
    public boolean isEndOfStream() {
        // All three must hold: after the player has ended, bytes still in buffer or samples still
        // queued keep this false until readSample drains them.
        final boolean exhausted = streamEnded && buffer.size() == 0 && sampleQueue.isEmpty();
        if (exhausted) {
            logInfo(TAG,null,() -> "isExhausted(): Sink exhausted");
        }
        return exhausted;
    }

    @Override
    public boolean isReady() {
        final Handler handler = this.playbackHandler;
        final Player player = this.player;

        // The returned flag is read before the posted check runs, so the call that first finds
        // enough buffered data usually still returns false and a later call sees true.
        if (handler != null && player != null && !closed && !released && !bufferReady) {
            handler.post(() -> updateBufferReady(player));
        }

        // Ready means not drained, prepared at least once since the last close or release, and
        // bufferReady latched.
        return !isEndOfStream() && prepared && bufferReady;
    }

    @Override
    public int getSelectedTrack() {
        final Handler handler = this.playbackHandler;
        final Player player = this.player;

        // Returns the cached value and posts a refresh for a later call; once the value reaches
        // 100 no further refreshes are posted.
        if (handler != null && player != null && !closed && !released && bufferedPercentage < 100) {
            handler.post(() -> updateBufferedPercentage(player));
        }

        return bufferedPercentage;
    }

    @Override
    public int getDuration() {
        return durationUs;
    }

    @NonNull
    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public long read(@NonNull Buffer buffer, long byteCount) {
        // NOOP
        return 0;
    }

    @Override
    public void flush() {
        synchronized (this.buffer) {
            buffer.flush();
        }
    }

    @Override
    public long getTimestampUs() {
        // Reports position from sample timestamps minus the stream offset, unlike getPositionUs
        // which sums seek offsets.
        return getElapsedUs();
    }

    @Override
    public boolean hasSampleAt(long elapsedTimeUs) {
        // Because || binds looser than &&, this is true whenever the stream is not exhausted,
        // whatever outputFormat is; the elapsedTimeUs argument is not used.
        final boolean available = outputFormat != null && (buffer.size() > 0 || sampleQueue.size() > 0) || !isEndOfStream();
        return available;
    }

    @Nullable
    @Override
    public MediaFormat getMediaFormat() {
        // Blocks until the first output format arrives or close/release gives a permit back, then
        // hands the permit straight back so later calls return at once; after close or release the
        // result may still be null.
        try {
            formatSemaphore.acquire();
            formatSemaphore.release();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        return outputFormat;
    }

    @Override
    public void release() {
        logInfo(TAG,null,() -> "release()");

        // Giving back a permit first means a getMediaFormat caller still waiting on the format
        // returns instead of blocking forever.
        formatSemaphore.release();
        released = true;
        prepared = false;
        bufferedPercentage = 0;
        bufferReady = false;
        streamOffsetUs = 0L;

        final Handler handler = this.playbackHandler;
        if (handler != null) {
            // The player is released on its own thread; the post goes out before the handler
            // reference is cleared, so that task still runs.
            handler.post(this::releasePlayerResourcesOnHandler);
        }

        playbackHandler = null;
    }

    @Override
    public void close() {
        logInfo(TAG,null,() -> "close()");

        // Mirrors release except that it sets closed and posts releasePlayerResources; either flag
        // makes enqueueSample refuse new samples and isReady stop posting checks.
        formatSemaphore.release();
        closed = true;
        prepared = false;
        bufferedPercentage = 0;
        bufferReady = false;
        streamOffsetUs = 0L;

        final Handler handler = this.playbackHandler;
        if (handler != null) {
            handler.post(this::releasePlayerResources);
        }

        playbackHandler = null;
    }

    @Override
    public int readSample(@NonNull ByteBuffer target) {
        // Locking on buffer keeps enqueueSample on the playback thread from adding to the queue
        // while a sample is moved and copied out.
        synchronized (buffer) {
            byte[] buffered = new byte[0];

            // A sample's bytes are written to buffer only when buffer is empty, so each sample is
            // read out in full across calls before the next one starts.
            final SampleBuffer sample = buffer.size() == 0 ? sampleQueue.poll() : null;
            if (buffer.size() == 0 && sample != null && sample.data != null) {
                buffer.write(sample.data);
                lastSampleTimeUs = sample.timestampUs;
            }

            if (buffer.size() > 0) {
                // The read is capped by target.capacity(): with 10000 bytes buffered and a
                // 4096-byte target, 4096 bytes are copied and 5904 stay for the next calls.
                final long bytesToRead = Math.min(buffer.size(), target.capacity());
                try {
                    // If readByteArray throws EOFException the error is logged, buffered stays empty and this
                    // call returns 0.
                    buffered = buffer.readByteArray(bytesToRead);
                } catch (EOFException e) {
                    logError(TAG,e,() -> getEofMessage(bytesToRead));
                }
            }

            if (buffered.length > 0) {
                target.put(buffered);
            }

            final Handler handler = this.playbackHandler;
            final ExoPlayer player = this.player;

            if (handler != null && player != null) {
                // Resumes the player once the backlog drops below 50 samples and 524288 bytes;
                // with enqueueSample pausing above 100 samples or from 5242880 bytes, the gap
                // between limits stops the player from toggling on every sample.
                if (sampleQueue.size() < 50 && buffer.size() < 524288) { // 0.5 MB
                    handler.post(() -> ExoPlayerExtensionKt.updatePlayWhenReady(player, true));
                }
            }

            if (!streamEnded) {
                // toSeconds truncates before the cast, so elapsed time is in whole seconds: with a
                // duration of 180, an elapsed 179_500_000 us gives 179 and a gap of 1, not yet
                // ended, while 180_000_000 us gives a gap of 0 and sets streamEnded.
                final double elapsedSeconds = (double) TimeUnit.MICROSECONDS.toSeconds(getElapsedUs());
                final long durationSeconds = (long) getDuration();

                // A duration of 0 or less, or no elapsed time yet, never ends the stream here;
                // STATE_ENDED from the player can still set it.
                streamEnded = durationSeconds - elapsedSeconds < 1.0 && durationSeconds > 0 && elapsedSeconds > 0.0;
                if (streamEnded) {
                    logInfo(TAG,null,() -> "readSampleData(): Track ended");
                }
            }

            // The count of bytes put into target, 0 when nothing was available or the read failed.
            return buffered.length;
        }
    }
    // endregion

    // region Internal Methods
    public final long getElapsedUs() {
        // Example: lastSampleTimeUs 5_000_000 with a stream offset of 1_000_000 gives 4_000_000.
        return lastSampleTimeUs - streamOffsetUs;
    }

    @NonNull
    public MetadataRenderer createMetadataRenderer(@NonNull Handler playerHandler) {
        // The renderer delivers metadata on the looper of the handler passed in, so onMetadata
        // runs on that thread.
        final MetadataOutput metadataOutput = this::onMetadata;
        return new MetadataRenderer(metadataOutput, playerHandler.getLooper());
    }

    // Run on the playback thread by close; it turns play-when-ready off before releasing the
    // player, closes buffer under its lock and drops the load control and output format so nothing
    // from this session is reused.
    public final void releasePlayerResources() {
        if (player != null) {
            ExoPlayerExtensionKt.updatePlayWhenReady(player, false);
            player.release();
        }
        player = null;

        synchronized (buffer) {
            buffer.close();
        }

        loadControl = null;
        outputFormat = null;

        if (playbackThread != null) {
            playbackThread.quitSafely();
        }
        playbackThread = null;
    }

    // Run on the playback thread by release, with the same steps as releasePlayerResources.
    public final void releasePlayerResourcesOnHandler() {
        if (player != null) {
            ExoPlayerExtensionKt.updatePlayWhenReady(player, false);
            player.release();
        }
        player = null;

        synchronized (buffer) {
            buffer.close();
        }

        loadControl = null;
        outputFormat = null;

        if (playbackThread != null) {
            playbackThread.quitSafely();
        }
        playbackThread = null;
    }

    public final void seekPlayer(long timeUs, @NonNull ExoPlayer player) {
        // TimeUnit truncates, so 1_500_999 us becomes 1500 ms, and the comparison with player.getCurrentPosition()
        // is made in milliseconds.
        final long timeMs = TimeUnit.MICROSECONDS.toMillis(timeUs);

        if (timeMs != player.getCurrentPosition()) {

            // Samples decoded before the jump are dropped before seekTo is called, so readSample does
            // not return audio from the old position.
            synchronized (buffer) {
                buffer.clear();
                sampleQueue.clear();
            }

            player.seekTo(timeMs);
        }
    }

    public final void updateBufferedPercentage(@NonNull Player player) {
        final int percentage = player.getBufferedPercentage();
        // Keeping the maximum means a lower report from getBufferedPercentage, for example 40 after 60, leaves the
        // value at 60.
        bufferedPercentage = Math.max(bufferedPercentage, percentage);
    }

    public final void updateBufferReady(@NonNull Player player) {
        // Latches true the first time getTotalBufferedDuration() on the player reports at least 4000, the millisecond
        // value of four seconds from TimeUnit; later lower values do not reset it.
        bufferReady = bufferReady || player.getTotalBufferedDuration() >= TimeUnit.SECONDS.toMillis(4);
    }

    public final void onMetadata(@NonNull Metadata metadata) {
        // Each entry is handled on its own, so one Metadata object with two text entries calls the
        // callback twice, both times with a null artist.
        for (int index = 0; index < metadata.length(); index++) {
            final Metadata.Entry entry = metadata.get(index);

            logVerbose(TAG,null,() -> "onMetadata(): metadata = " + entry);

            String metaMsg = null;

            if (entry instanceof IcyHeaders) {
                final IcyHeaders icy = (IcyHeaders) entry;
                logVerbose(TAG,null,() -> "onMetadata(): IcyHeaders = " + icy);

                final String metadataString = icy.name;
                // The header text is repaired with fixMojibake before it is sent to the callback.
                metaMsg = metadataString != null ? fixMojibake(metadataString) : null;
            }

            if (entry instanceof IcyInfo) {
                final IcyInfo icy = (IcyInfo) entry;
                logVerbose(TAG,null,() -> "onMetadata(): IcyInfo = " + icy);

                final String metadataString = icy.title;
                metaMsg = metadataString != null ? fixMojibake(metadataString) : null;
            }

            if (metaMsg != null) {
                // metadataCallback cannot be null here, because the metadata renderer that calls
                // onMetadata is only added when a callback was given.
                metadataCallback.onMetadataChanged(metaMsg, null);
            }
        }
    }

    @NonNull
    public final String getEofMessage(long bytesToRead) {
        // Reads buffer.size() when the message is built, after the failed read, so it shows what
        // was left then.
        return "readSampleData(): EOFException occurred. Tried to read "
                + bytesToRead
                + " bytes of "
                + buffer.size()
                + " available";
    }

    public boolean enqueueSample(
            long presentationTimeUs,
            @Nullable MediaCodecAdapter codec,
            @Nullable ByteBuffer decodedData,
            int bufferIndex) {
        // Returns false without touching the codec when there is no data, codec or player, or the
        // sink was closed or released.
        if (decodedData == null || codec == null || player == null || released || closed) {
            return false;
        }

        synchronized (buffer) {
            // Only the bytes between position and limit are copied, and that copy is made before releaseOutputBuffer
            // is called with bufferIndex.
            final byte[] sampleData = new byte[decodedData.remaining()];
            decodedData.get(sampleData);

            codec.releaseOutputBuffer(bufferIndex, false);

            // The sample keeps the renderer's presentation time, which readSample stores in
            // lastSampleTimeUs when the sample is moved into buffer.
            sampleQueue.add(new SampleBuffer(presentationTimeUs, sampleData));

            decodedData.clear();

            final Handler handler = this.playbackHandler;
            final ExoPlayer player = this.player;

            if (handler != null && player != null) {
                // Pauses once more than 100 samples are queued or buffer holds at least 5242880
                // bytes; readSample resumes below 50 samples and 524288 bytes.
                if (sampleQueue.size() > 100 || buffer.size() >= 5242880) { // 5 MB
                    handler.post(() -> ExoPlayerExtensionKt.updatePlayWhenReady(player, false));
                }
            }
        }

        // True is returned to the renderer through the processOutputBuffer override for every
        // sample accepted here.
        return true;
    }

    public final void initPlayer(@NonNull Context context) {
        // Takes the only permit so getMediaFormat blocks until the renderer reports a format; on a
        // new semaphore this returns at once.
        formatSemaphore.acquireUninterruptibly();

        playbackThread = new HandlerThread("ExoplayerExtractorSink");
        playbackThread.start();
        // Everything the player does afterwards is posted to this handler, whose looper is also
        // given to the player builder.
        playbackHandler = new Handler(playbackThread.getLooper());

        @SuppressWarnings("ConstantConditions")
        final LoadControl loadControl = this.loadControl != null ? this.loadControl : new DefaultLoadControl() {
            @NonNull
            private final DefaultAllocator allocator = new DefaultAllocator(true, 65536);

            @NonNull
            @Override
            public Allocator getAllocator() {
                return allocator;
            }

            @Override
            public void onStopped() {
                // Empty: NOOP
            }

            @Override
            public void onReleased() {
                // NOOP
            }

            @Override
            public void onPrepared() {
                logVerbose(TAG,null,() -> "onPrepared()");
            }

            @Override
            public long getBackBufferDurationUs() {
                return 0;
            }

            @Override
            public boolean retainBackBufferFromKeyframe() {
                return false;
            }

            @Override
            public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
                return true;
            }
        };

        // Stored so the release methods can clear it.
        this.loadControl = loadControl;

        // The buildAudioRenderers override adds one custom audio renderer and, only when a metadata
        // callback was given, a metadata renderer.
        final DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(context) {
            @Override
            public void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {

                final MediaCodecAudioRenderer mediaCodecAudioRenderer = new MediaCodecAudioRenderer(
                        context,
                        getCodecAdapterFactory(),
                        mediaCodecSelector,
                        enableDecoderFallback,
                        eventHandler,
                        eventListener,
                        audioSink) {
                    @Nullable
                    @Override
                    public MediaCodecAdapter.Configuration getMediaCodecConfiguration(@NonNull MediaCodecInfo codecInfo, @NonNull Format format, @Nullable MediaCrypto crypto, float codecOperatingRate) {
                        // Logs the codec and format, then returns the parent's configuration
                        // unchanged.
                        logVerbose(TAG,null,() -> "getMediaCodecConfiguration(): codecInfo = " + codecInfo + ", format = " + Format.toLogString(format));
                        return super.getMediaCodecConfiguration(codecInfo, format, crypto, codecOperatingRate);
                    }

                    @Override
                    public void onStreamChanged(@NonNull Format[] formats, long startPositionUs, long offsetUs) throws ExoPlaybackException {
                        super.onStreamChanged(formats, startPositionUs, offsetUs);
                        logVerbose(TAG,null,() -> "onStreamChanged(): offsetUs = " + offsetUs);
                        // Stored for getElapsedUs, so sample timestamps from the new stream are
                        // counted from this offset.
                        streamOffsetUs = offsetUs;
                    }

                    @Override
                    public void onOutputFormatChanged(@NonNull Format mediaFormat, @Nullable MediaFormat outputFormat) throws ExoPlaybackException {
                        super.onOutputFormatChanged(mediaFormat, outputFormat);
                        logVerbose(TAG,null,() -> "onOutputFormatChanged(): Codec = " + mediaFormat.codecs + ", outputFormat = " + outputFormat);
                        // The format is stored before the permit is given back, so a
                        // getMediaFormat caller released by it sees the new value.
                        ExoplayerExtractorSink.this.outputFormat = outputFormat;
                        formatSemaphore.release();
                    }

                    @Override
                    public boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, @NonNull MediaCodecAdapter codec, @Nullable ByteBuffer buffer, int bufferIndex, int bufferFlags, int sampleCount, long bufferPresentationTimeUs, boolean isDecodeOnlyBuffer, boolean isLastBuffer, @NonNull Format format) {
                        // Every decoded output buffer goes to enqueueSample, and its boolean is
                        // returned as is.
                        return enqueueSample(bufferPresentationTimeUs, codec, buffer, bufferIndex);
                    }

                    @Override
                    public int supportsFormat(@NonNull MediaCodecSelector selector, @NonNull Format format) throws MediaCodecUtil.DecoderQueryException {
                        final String mimeType = format.sampleMimeType;
                        // Returns 0 for a format without a MIME type or one that isAudio rejects, before
                        // any codec is queried.
                        if (mimeType == null || !MimeTypes.isAudio(mimeType)) {
                            return 0;
                        }
                        List<MediaCodecInfo> allMediaCodecInfos = selector.getDecoderInfos(mimeType, false, false);
                        if (allMediaCodecInfos.isEmpty()) {
                            // 1 is returned when the selector lists no codec for the MIME type.
                            return 1;
                        } else {
                            // Only the first codec listed is checked, for channel count with
                            // isAudioChannelCountSupportedV21 and sample rate with
                            // isAudioSampleRateSupportedV21; a NO_VALUE field skips its check.
                            MediaCodecInfo mediaCodecInfo = allMediaCodecInfos.get(0);
                            int channels = format.channelCount;
                            int sampleRate = format.sampleRate;

                            int supportLevel;
                            if (channels != Format.NO_VALUE && !mediaCodecInfo.isAudioChannelCountSupportedV21(channels)) {
                                supportLevel = 3;
                            } else if (sampleRate != Format.NO_VALUE && !mediaCodecInfo.isAudioSampleRateSupportedV21(sampleRate)) {
                                supportLevel = 3;
                            } else {
                                supportLevel = 4;
                            }

                            // The support level is ORed with 8: a first codec that fails
                            // isAudioChannelCountSupportedV21 for 2 channels gives 3 | 8 = 11, and
                            // one that passes both checks gives 4 | 8 = 12.
                            return supportLevel | 8;
                        }
                    }
                };

                out.add(mediaCodecAudioRenderer);

                // Without a callback no metadata renderer is added, which is why onMetadata can
                // call metadataCallback without a null check.
                if (metadataCallback != null) {
                    final MetadataRenderer metadataRenderer = createMetadataRenderer(eventHandler);
                    out.add(metadataRenderer);
                }
            }
        };

        // Built on the calling thread from the renderer factory, the load control and the playback
        // thread's looper; later calls on it are posted to that looper.
        player = new ExoPlayer.Builder(context)
                .setRenderersFactory(rendererFactory)
                .setLoadControl(loadControl)
                .setLooper(playbackThread.getLooper())
                .build();

        // The source is created here but handed to the player only in startPlayback, which runs on
        // the playback thread.
        final MediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent("acmecorp/rhmi"))
                .createMediaSource(new MediaItem.Builder()
                        .setUri(uri)
                        .build());

        final ExoPlayer finalPlayer = player;
        // A local copy is captured because the field can be cleared by release before the posted
        // task runs.
        playbackHandler.post(() -> startPlayback(finalPlayer, mediaSource));
    }

    public final void startPlayback(@NonNull ExoPlayer player, @NonNull MediaSource mediaSource) {
        // The listener must be registered before the source is set so the first state changes and
        // metadata are not missed.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                logVerbose(TAG, null,() -> "Exo State - onPlaybackStateChanged(): 'playbackState' = " + ExoPlayerExtensionKt.describeState(playbackState));

                // prepared changes only on the first STATE_READY since it was last cleared;
                // STATE_ENDED sets streamEnded, which isEndOfStream reports once the stored
                // samples are drained.
                if (!prepared && playbackState == Player.STATE_READY) {
                    prepared = true;
                } else if (playbackState == Player.STATE_ENDED) {
                    logVerbose(TAG, null, () -> "Exo State - onPlaybackStateChanged(): Stream ended");
                    streamEnded = true;
                }
            }

            @Override
            public void onMediaMetadataChanged(@NonNull MediaMetadata mediaMetadata) {
                logVerbose(TAG,null,() -> "Exo State - onMediaMetadataChanged(): mediaMetadata = " + mediaMetadata.toBundle());

                final MetadataCallback cb = metadataCallback;

                final CharSequence titleSequence = mediaMetadata.title;
                // Fields title and artist are converted to strings and repaired with fixMojibake, then sent
                // as title and artist.
                final String title = titleSequence != null ? fixMojibake(titleSequence.toString()) : null;
                final CharSequence artistSequence = mediaMetadata.artist;
                final String artist = artistSequence != null ? fixMojibake(artistSequence.toString()) : null;

                // Nothing is sent when there is no callback or no title; a title without an artist
                // is sent with a null artist.
                if (cb != null && title != null) {
                    cb.onMetadataChanged(title, artist);
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                logVerbose(TAG,null,() -> "Exo State - onIsLoadingChanged(): isLoading = " + isLoading);
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                logError(TAG,error,() -> "Exo State - onPlayerError() -> Prepare again");

                // Reads the current handler, so after close or release nothing is posted;
                // otherwise a is called on the player in a later task.
                final Handler handler = playbackHandler;
                if (handler != null) {
                    handler.post(player::prepare);
                }
            }
        });

        // These calls run on the playback thread, after the listener is in place, and
        // play-when-ready is turned on last.
        player.setMediaSource(mediaSource, false);
        player.prepare();

        ExoPlayerExtensionKt.updatePlayWhenReady(player, true);
    }
    // endregion
}
