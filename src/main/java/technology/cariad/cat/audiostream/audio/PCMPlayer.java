/*
 * Plays one audio track at a time by wiring a stream task, a decoder thread, a shared AudioBuffer
 * and a long-lived RenderThread together, and reports play state and flushes to the CNC server. A
 * play request first stops the previous decoder, may flush the local buffer, and sends a time
 * update. It then starts a wait thread that starts the new decoder once the stream's sink is
 * ready. Fast-forward and rewind run an AutoSeekThread that repeatedly seeks the current decoder.
 * The wait thread and the seek thread compare decoderThread and streamTask by identity so that
 * work belonging to a replaced track stops. shutdown3 cancels every thread it owns.
 */
package technology.cariad.cat.audiostream.audio;

import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import technology.cariad.cat.audiostream.audio.sink.MediaExtractorSink;
import technology.cariad.cat.audiostream.cnc.CNCMessageBuilder;
import technology.cariad.cat.audiostream.cnc.CNCPlayerState;
import technology.cariad.cat.audiostream.cnc.CNCServer;
import technology.cariad.cat.lcclog.LogFunctionsKt;

class PCMPlayer {
    final static String TAG = "RHMIService";

    /**
     * Callbacks to the owner: onBufferFlushStart and onBufferFlushEnd bracket the local flush in
     * play3. onMetadataChanged fires only after a play-state message was sent with metadataChanged
     * set to true.
     */
    public interface PlayerListener {
        void onBufferFlushStart();
        void onMetadataChanged();
        void onPlaybackChanged();
        void onBufferFlushEnd();
    }

    public final String name;
    public final AudioStateMachine stateMachine;
    public final CNCServer cncServer;
    public final PlayerListener listener;
    public final RenderThread renderThread;
    public final AudioBuffer buffer;
    /**
     * Monitor used only by autoSeekWithSpeed2 and normalPlayback2 around autoSeekThread. It is
     * separate from the monitor that the synchronized methods take on this.
     */
    public final Object lock;

    /**
     * These are replaced on every play and cleared by shutdown3 and stopDecodingAndBuffering2.
     * Background threads capture their own copies and compare them by identity to notice that the
     * track changed.
     */
    public AudioStreamTask streamTask;
    public DecoderThread decoderThread;
    public AutoSeekThread autoSeekThread;
    public Thread waitThread;

    /**
     * Seeks the decoder in steps of speed seconds until stopped, clamped at either end, or the
     * decoder goes away. A negative speed rewinds.
     */
    public static class AutoSeekThread extends Thread {
        public final PCMPlayer player;
        public final RenderThread renderThread;
        public final DecoderThread decoderThread;
        public final AtomicBoolean running;

        /**
         * Seconds moved per jump; the sign gives the direction. It can change while the thread
         * runs through setSpeed2, and the next jump uses the new value.
         */
        public int speed;
        /**
         * Current seek position in microseconds. The constructor sets it from fromPosition
         * seconds, for example 90 becomes 90_000_000.
         */
        public long positionMicros;

        public AutoSeekThread(PCMPlayer player, RenderThread renderThread, DecoderThread decoderThread, int speed,
            int fromPosition) {
            super("AutoSeekThread");
            this.player = player;
            this.renderThread = renderThread;
            this.decoderThread = decoderThread;
            this.speed = speed;
            this.running = new AtomicBoolean(true);
            this.positionMicros = (long) fromPosition * TimeUnit.SECONDS.toMicros(1);
            LogFunctionsKt.logInfo(TAG, null, () -> "AutoSeekThread(): " +
                "Starting seek from position " + DateUtils.formatElapsedTime(fromPosition));
        }

        public void setSpeed2(int speed) {
            LogFunctionsKt.logDebug(TAG, null, () -> "setSpeed(): Setting speed to " + speed);
            this.speed = speed;
        }

        /**
         * Only clears the flag. The loop ends after the current jump and wait, and run() then
         * still restores normal playback and the render rate.
         */
        public void stopSeeking() {
            this.running.set(false);
        }

        public boolean isRunning() {
            return this.running.get();
        }

        @Override
        public void run() {
            // Returns before touching the render rate or the buffers, so nothing needs restoring.
            if(!this.decoderThread.isRunning()) {
                LogFunctionsKt.logError(TAG, null, () -> "run(): " +
                    "Decoder thread is not running. -> Won't seek");
                this.running.set(false);
                return;
            }

            // Multiplier 1 makes the render thread sleep for the full length of each chunk while
            // seeking. The rate goes back to RATE_FAST when run() ends.
            this.renderThread.setProduceRate2(RenderThread.ProduceRate.RATE_LIVE);
            // Drops audio queued before the seek, locally and on the CNC side. If the CNC send
            // fails, running is already false, so the loop body never executes.
            this.flushAllBuffers2();

            while(this.running.get()) {
                // Each play installs a new decoderThread on the player, so a mismatch means this
                // seek belongs to an earlier track.
                if(this.decoderThread != this.player.decoderThread) {
                    LogFunctionsKt.logWarn(TAG, null, () -> "run(): " +
                        "Different decoder thread. -> Stop Seeking.");
                    break;
                }

                if(!this.decoderThread.isRunning()) {
                    LogFunctionsKt.logWarn(TAG, null, () -> "run(): " +
                        "Decoder is not running anymore. -> Stop Seeking.");
                    break;
                }

                this.jump2();
                this.waitForDecoder();
            }

            // Reached on every exit path, including a clamp or a failed seek inside jump2. It
            // clears running and sends a play-state update without a metadata callback.
            this.player.normalPlayback2(false);
            this.renderThread.setProduceRate2(RenderThread.ProduceRate.RATE_FAST);
            LogFunctionsKt.logInfo(TAG, null, () -> "run(): Stopped auto-seek.");
        }

        /**
         * join with a 500 ms timeout spaces the jumps about half a second apart. It returns early
         * only if the decoder thread ends. An interrupt from shutdown3 is swallowed, and the loop
         * then sees running set to false. After each wait, the chunks still queued in the shared
         * buffer are dropped.
         */
        public final void waitForDecoder() {
            if(this.running.get()) {
                try {
                    this.decoderThread.join(500);
                    this.positionMicros += 500;
                    this.player.buffer.clearQueue();
                } catch (InterruptedException ignored) {}
            }
        }

        /**
         * positionMicros plus speed seconds. For example, 60_000_000 with speed 4 gives
         * 64_000_000, and with speed -4 gives 56_000_000.
         */
        public final long getTargetPosition() {
            return this.positionMicros + ((long) this.speed) * TimeUnit.SECONDS.toMicros(1);
        }

        /**
         * Clears the local queue before asking the remote side to flush, so the remote side does
         * not receive stale chunks after its flush.
         */
        public final void flushAllBuffers2() {
            this.clearAudioBuffer();
            if (!this.player.cncServer.sendMessage(CNCMessageBuilder.buildFlushBuffer())) {
                LogFunctionsKt.logError(TAG, null, () -> "[ERROR] flushAllBuffers(): " +
                    "Failed to send message because CNC already disconnected. -> Stop");
                this.stopSeeking();
            }
        }

        public final void clearAudioBuffer() {
            this.player.buffer.clearQueue();
        }

        /**
         * Computes the target, clamps it and seeks. Either clamp also ends seeking after this
         * jump, so the final jump lands exactly on the boundary.
         */
        public final void jump2() {
            long targetPosition = this.getTargetPosition();

            if(targetPosition < 0) {
                LogFunctionsKt.logError(TAG, null, () -> "jump(): " +
                    "Should jump before beginning. -> Jumping to 0. -> Stop Seeking.");
                targetPosition = 0;
                this.running.set(false);
            } else if(targetPosition >= this.decoderThread.getCurrentPosition() * TimeUnit.SECONDS.toMicros(1)) {
                LogFunctionsKt.logError(TAG, null, () -> "jump(): " +
                    "Should jump after song end. -> Jumping close to the end. -> Stop seeking.");
                targetPosition = (this.decoderThread.getCurrentPosition() - 1) * TimeUnit.SECONDS.toMicros(1);
                this.running.set(false);
            }

            long finalTargetPosition = targetPosition;
            LogFunctionsKt.logInfo(TAG, null, () -> this.formatJumpMessage(finalTargetPosition));

            try {
                // positionMicros advances only after a successful seek. On IllegalStateException
                // it keeps the old value and seeking stops.
                this.decoderThread.seekTo(targetPosition);
                this.positionMicros = targetPosition;
            } catch (IllegalStateException e) {
                LogFunctionsKt.logError(TAG, e, () -> "jump(): Seeking failed. -> Stop seeking.");
                this.running.set(false);
            }
        }

        public final String formatJumpMessage(long targetPosition) {
            return "jump(): Auto-seek to " +
                DateUtils.formatElapsedTime(TimeUnit.MICROSECONDS.toSeconds(targetPosition)) +
                " + with speed " + this.speed;
        }
    }

    /**
     * The render thread starts here and serves every track this player plays, reading from the
     * same buffer the decoders fill.
     */
    public PCMPlayer(String name, AudioStateMachine stateMachine, CNCServer cncServer,
                     PlayerListener listener) {
        this.name = name;
        this.stateMachine = stateMachine;
        this.cncServer = cncServer;
        this.listener = listener;
        this.lock = new Object();

        this.buffer = new AudioBuffer();
        this.renderThread = new RenderThread(name, this.stateMachine, this.buffer, this.cncServer);
        this.renderThread.start();
    }

    /**
     * Synchronized, and the old decoder is joined first, so overlapping play calls run one after
     * another and never have two decoders active.
     */
    public synchronized void play3(AudioStreamTask streamTask, boolean metadataChanged) {
        LogFunctionsKt.logDebug(TAG, null, () -> "play(): streamTask = " + streamTask);

        // Runs before the shutdown check, so the previous track's buffering and decoding are
        // stopped even when the request is then ignored.
        stopDecodingAndBuffering2();

        if (this.stateMachine.isShutdown()) {
            LogFunctionsKt.logWarn(TAG, null, () -> "play(): " +
                "State is SHUTDOWN. -> Ignoring play request.");
            return;
        }

        // The listener callbacks wrap only the local queue clear. No flush message is sent to the
        // CNC server here.
        if (this.stateMachine.needsFlushOnNewPlay()) {
            LogFunctionsKt.logInfo(TAG, null, () -> "play(): " +
                "Playing next song while still playing or paused: FLUSH_BUFFER");
            this.listener.onBufferFlushStart();
            this.flushLocalBuffer2();
            this.listener.onBufferFlushEnd();
        }

        // Announces position 0 of the new duration before any audio of the new track is produced.
        this.sendInitialTimeUpdate2(streamTask);
        this.waitToPlay2(streamTask, metadataChanged);
    }

    public final void sendInitialTimeUpdate2(AudioStreamTask streamTask) {
        int duration = streamTask.getDuration();
        String durationStr = "" + duration + " seconds";
        LogFunctionsKt.logDebug(TAG, null, () -> "sendInitialTimeUpdate(): " +
            "Sending initial time update (" + durationStr + ")");

        if (!this.cncServer.sendMessage(CNCMessageBuilder.buildTimeUpdate(0, duration))) {
            LogFunctionsKt.logError(TAG, null, () -> "[ERROR] sendInitialTimeUpdate(): " +
                "Failed to send message because CNC already disconnected. -> Shutdown");
            shutdown3();
        }
    }

    /// Concurrently starts decoding and buffering of the track when it is ready then starts playback.
    public final synchronized void waitToPlay2(AudioStreamTask streamTask, final boolean metadataChanged) {
        LogFunctionsKt.logDebug(TAG, null, () -> "waitToPlay(): streamTask = " + streamTask);

        // The decoder is created now but started only by the wait thread, after its checks. It is
        // stored in decoderThread before the thread starts, so the identity check at the end can
        // detect a newer play.
        final DecoderThread localDecoderThread =
            new DecoderThread(name, stateMachine, cncServer, streamTask, buffer, listener);

        this.streamTask = streamTask;
        this.decoderThread = localDecoderThread;
        this.waitThread = new Thread() {
            @Override
            public void run() {
                // The state changes to play and is announced before the data is ready. The render
                // thread then waits on its empty buffer, which can start an interruption.
                stateMachine.transitionPlay();
                sendPlayStateUpdateEvent2(metadataChanged);

                LogFunctionsKt.logDebug(TAG, null, () -> "waitToPlay(): " +
                    "Waiting for audio file to be ready for playing.");

                // Polls every 5 ms until the sink is ready or the stream task finishes. A
                // cancellation, for example from stopDecodingAndBuffering2, ends this thread
                // without starting the decoder.
                while(!streamTask.isSinkReady() && !streamTask.getStreamTask().isCompleted()) {
                    if(streamTask.getStreamTask().isCancelled()) {
                        LogFunctionsKt.logDebug(TAG, null, () -> "waitToPlay(): " +
                            "Stream task has cancelled. -> Ignore track.");
                        return;
                    }

                    SystemClock.sleep(5);
                }

                LogFunctionsKt.logDebug(TAG, null, () -> "waitToPlay(): " +
                    "Waiting period over. Either stream became ready (" + streamTask.isSinkReady() + ") or stream" +
                    " task has finished (" + streamTask.getStreamTask().isCompleted() + ").");

                // The sink is cast and used only for the log line below. A null sink does not stop
                // playback.
                final MediaExtractorSink s =
                    (MediaExtractorSink) streamTask.getStreamTask().getStream().getSink();
                if (s != null) {
                    LogFunctionsKt.logDebug(TAG, null, () -> "waitToPlay(): " +
                        "Sink fill level: " + s.getSelectedTrack());
                } else {
                    LogFunctionsKt.logWarn(TAG, null, () -> "waitToPlay(): Sink is null");
                }

                // The staleness checks run in order: newer task, shutdown or stop, then pause. Any
                // match drops this track without starting its decoder.
                if(streamTask != PCMPlayer.this.streamTask) {
                    LogFunctionsKt.logWarn(TAG, null, () -> "waitToPlay(): " +
                        "Audio stream task has changed while waiting for buffer. -> Ignoring track.");
                    return;
                }

                if(stateMachine.isShutdown() || stateMachine.isStopped()) {
                    LogFunctionsKt.logWarn(TAG, null, () -> describeShutdownState());
                    return;
                }

                if(stateMachine.isPaused()) {
                    LogFunctionsKt.logWarn(TAG, null, () -> "waitToPlay(): " +
                        "Audio file is ready but state machine has switched to PAUSE. -> Ignoring track.");
                    return;
                }

                // The loop can also end with the task finished but the sink not ready. That case
                // logs and leaves the decoder unstarted.
                if (streamTask.isSinkReady()) {
                    LogFunctionsKt.logInfo(TAG, null, () -> "waitToPlay(): " +
                        "Audio file is now ready to play");

                    if (localDecoderThread != decoderThread) {
                        LogFunctionsKt.logWarn(TAG, null, () -> "waitToPlay(): " +
                            "Decoder thread has changed. -> Ignoring track.");
                        return;
                    }

                    // A decoder reports not running before start only if stopDecoding2 was already
                    // called on it, for example by a concurrent play or shutdown.
                    if(!localDecoderThread.isRunning()) {
                        LogFunctionsKt.logWarn(TAG, null, () -> "waitToPlay(): " +
                            "Decoder thread has already been requested to stop before it started. -> Ignoring track.");
                        return;
                    }

                    localDecoderThread.start();
                } else {
                    LogFunctionsKt.logWarn(TAG, null, () -> "waitToPlay(): " +
                        "Audio file is not ready to play after buffering. -> Ignoring track.");
                }
            }

            public final String describeShutdownState() {
                return "waitToPlay(): " +
                    "Audio file is ready but state machine has shutdown (" + stateMachine.isShutdown() + ") or " +
                    "stopped (" + stateMachine.isStopped() + "). -> Ignoring track.";
            }
        };

        this.waitThread.start();
    }

    /**
     * Called by AutoSeekThread when it ends and usable by callers to leave seeking. Holding lock
     * keeps it from interleaving with the creation of a new seek thread.
     */
    public void normalPlayback2(final boolean metadataChanged) {
        LogFunctionsKt.logDebug(TAG, null, () -> "normalPlayback(): metadataChanged = " + metadataChanged);
        synchronized(this.lock) {
            final AutoSeekThread localAutoSeekThread = this.autoSeekThread;
            if (localAutoSeekThread != null) {
                localAutoSeekThread.stopSeeking();
            }
            this.sendPlayStateUpdateEvent2(metadataChanged);
        }
    }

    /**
     * A positive speed moves forward. Both entry points share autoSeekWithSpeed2.
     */
    public boolean fastForward2(int speed, int fromPosition) {
        LogFunctionsKt.logDebug(TAG, null, () -> "fastForward(): Speed = " + speed + ", " +
            "from position = " + fromPosition);
        return autoSeekWithSpeed2(speed, fromPosition);
    }

    /**
     * Negates the speed, so rewind2(4, 120) becomes autoSeekWithSpeed2(-4, 120): steps of 4
     * seconds backwards starting at 120 s.
     */
    public boolean rewind2(int speed, int fromPosition) {
        LogFunctionsKt.logDebug(TAG, null, () -> "rewind(): Speed = " + speed + ", " +
            "from position = " + fromPosition);
        return this.autoSeekWithSpeed2(-speed, fromPosition);
    }

    /**
     * Refuses, returning false, unless a current decoder exists, is running, has a positive
     * getCurrentPosition(), reports isSourceExhausted() and has its codec configured. It captures
     * decoderThread once so all checks apply to the same instance.
     */
    public final boolean autoSeekWithSpeed2(int speed, int fromPosition) {
        LogFunctionsKt.logDebug(TAG, null, () -> "autoSeekWithSpeed(): " +
            "Speed = " + speed + ", from position " + fromPosition);

        DecoderThread localDecoderThread = this.decoderThread;
        if(localDecoderThread == null) {
            LogFunctionsKt.logWarn(TAG, null, () -> "autoSeekWithSpeed(): " +
                "No decoder thread. -> Ignoring seek request.");
            return false;
        }

        if(!localDecoderThread.isRunning()) {
            LogFunctionsKt.logWarn(TAG, null, () -> "autoSeekWithSpeed(): " +
                "Current decoder is not running. -> Ignoring seek request.");
            return false;
        }

        if(localDecoderThread.getCurrentPosition() <= 0) {
            LogFunctionsKt.logWarn(TAG, null, () -> "autoSeekWithSpeed(): " +
                "Current decoder has no duration. -> Ignoring seek request.");
            return false;
        }

        if(!localDecoderThread.isSourceExhausted()) {
            LogFunctionsKt.logWarn(TAG, null, () -> "autoSeekWithSpeed(): " +
                "Current decoder (or its stream task) is not ready. -> Ignoring seek request.");
            return false;
        }

        if(!localDecoderThread.isCodecConfigured()) {
            LogFunctionsKt.logWarn(TAG, null, () -> "autoSeekWithSpeed(): " +
                "Current decoder has not been started yet. -> Ignoring seek request.");
            return false;
        }

        // A seek thread that is still running is reused and only its speed changes. A new thread
        // starts from fromPosition only when none is active.
        synchronized(this.lock) {
            final AutoSeekThread localAutoSeekThread = this.autoSeekThread;
            if(localAutoSeekThread == null || !localAutoSeekThread.isRunning()) {
                this.autoSeekThread = new AutoSeekThread(
                    this,
                    this.renderThread,
                    localDecoderThread,
                    speed,
                    fromPosition);
                this.autoSeekThread.start();
            } else {
                localAutoSeekThread.setSpeed2(speed);
            }
        }

        return true;
    }

    public void pauseStreamTask() {
        if (this.streamTask != null) {
            this.streamTask.flush();
        }
    }

    public void resumeStreamTask() {
        if (this.streamTask != null) {
            this.streamTask.resume();
        }
    }

    /**
     * Clears only the local queue. Unlike seekToPosition, it sends no flush to the CNC server.
     */
    public void flushLocalBuffer2() {
        LogFunctionsKt.logDebug(TAG, null, () -> "flushLocalBuffer()");
        this.buffer.clearQueue();
    }

    /**
     * The position is in microseconds, as the log shows. The decoder seeks first, then the local
     * queue and the remote buffer are flushed. If the CNC send fails, the player shuts down and
     * the method returns STOPPED; otherwise it returns UNCHANGED_OK.
     */
    public CNCPlayerState seekToPosition(int position) {
        LogFunctionsKt.logDebug(TAG, null, () -> "seekToPosition(): Position = " + position + "μs " +
            ", " + TimeUnit.MICROSECONDS.toSeconds(position) + "s");

        if (this.decoderThread != null) {
            this.decoderThread.seekTo(position);
        }

        this.buffer.clearQueue();
        if(!this.cncServer.sendMessage(CNCMessageBuilder.buildFlushBuffer())) {
            LogFunctionsKt.logError(TAG, null, () -> "[ERROR] seekToPosition(): " +
                "Failed to send message because CNC already disconnected. -> Shutdown");
            shutdown3();
            return CNCPlayerState.STOPPED;
        }

        return CNCPlayerState.UNCHANGED_OK;
    }

    /**
     * The metadata callback is skipped when the send fails, because the player shuts down instead.
     */
    public void sendPlayStateUpdateEvent2(final boolean metadataChanged) {
        if (!cncServer.sendMessage(CNCMessageBuilder.buildPlayState())) {
            LogFunctionsKt.logError(TAG, null, () -> "[ERROR] sendPlayStateUpdateEvent(): " +
                "Failed to send message because CNC already disconnected. -> Shutdown");
            shutdown3();
            return;
        }

        if (metadataChanged) {
            this.listener.onMetadataChanged();
        }
    }

    /// Shuts down the player and stops/cancels all threads
    public synchronized void shutdown3() {
        LogFunctionsKt.logDebug(TAG, null, () -> "shutdown()");

        // Cancels in dependency order: the wait thread first, so it cannot start a decoder, then
        // the stream task, the auto-seek thread, the decoder, and finally the render thread.
        if (this.waitThread != null) {
            LogFunctionsKt.logDebug(TAG, null, () -> "shutdown(): " +
                "Cancelling current waiting to play thread.");
            try{
                this.waitThread.interrupt();
            } catch (Exception e) {
                LogFunctionsKt.logError(TAG, e, () -> "shutdown(): " +
                    "Failed to cancel current wait to play thread.");
            }
        }
        // The references are cleared even when cancelling failed, so a later play or seek never
        // reuses these instances.
        this.waitThread = null;

        if (this.streamTask != null) {
            final AudioStreamTask localStreamTask = this.streamTask;
            LogFunctionsKt.logDebug(TAG, null, () -> "shutdown(): " +
                "Cancelling current audio stream task " + localStreamTask);
            localStreamTask.getStreamTask().cancel();
        }
        this.streamTask = null;

        if (this.autoSeekThread != null) {
            LogFunctionsKt.logDebug(TAG, null, () -> "shutdown(): Cancelling auto seek thread.");
            this.autoSeekThread.stopSeeking();

            try {
                this.autoSeekThread.interrupt();
            } catch (Exception e) {
                LogFunctionsKt.logError(TAG, e, () -> "shutdown(): Failed to cancel auto seek thread.");
            }
        }
        this.autoSeekThread = null;

        if (this.decoderThread != null) {
            LogFunctionsKt.logDebug(TAG, null, () -> "shutdown(): Cancelling decoder thread.");
            this.decoderThread.stopDecoding();

            try {
                this.decoderThread.interrupt();
            } catch (Exception e) {
                LogFunctionsKt.logError(TAG, e, () -> "shutdown(): Failed to cancel decoder thread.");
            }
        }
        this.decoderThread = null;

        // The render thread is only interrupted, not joined or nulled. Its loop ends only once the
        // state machine reports shutdown, and this method does not set that state.
        LogFunctionsKt.logDebug(TAG, null, () -> "shutdown(): Cancelling render thread.");
        try {
            this.renderThread.interrupt();
        } catch (Exception e) {
            LogFunctionsKt.logError(TAG, e, () -> "shutdown(): Failed to cancel render thread.");
        }
    }

    /// Stops and waits for decoding and buffering
    public synchronized void stopDecodingAndBuffering2() {
        // Cancelling the stream task first also ends a wait thread still polling that task.
        if (this.streamTask != null) {
            final AudioStreamTask localStreamTask = this.streamTask;
            LogFunctionsKt.logInfo(TAG, null, () -> "stopDecodingAndBuffering(): " +
                "Stopping buffering of current audio file");
            localStreamTask.getStreamTask().cancel();
        }

        if (this.decoderThread != null) {
            this.decoderThread.stopDecoding();

            try {
                LogFunctionsKt.logVerbose(TAG, null, () -> "stopDecodingAndBuffering(): " +
                    "Waiting for decoder thread to finish");
                // This join has no timeout and holds the player's monitor, so every synchronized
                // method waits until the decoder has finished.
                this.decoderThread.join();
                LogFunctionsKt.logInfo(TAG, null, () -> "stopDecodingAndBuffering(): " +
                    "Decoder thread has finished. - > Continuing.");
            } catch (InterruptedException ex) {
                LogFunctionsKt.logError(TAG, ex, () -> "stopDecodingAndBuffering(): " +
                    "Interrupted during waiting for decoder thread to finish");
            }
        }
        this.decoderThread = null;
    }

    /**
     * Returns the decoder's pending duration, or 0 when no decoder is set.
     */
    public int getPlaybackPosition() {
        return (decoderThread != null) ? decoderThread.getPendingDuration() : 0;
    }

    public AudioStreamTask getStreamTask() {
        return this.streamTask;
    }
}
