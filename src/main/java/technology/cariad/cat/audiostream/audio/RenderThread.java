/*
 * Runs for the player's lifetime: it pulls chunks from the shared AudioBuffer, sends them as PCM
 * messages to the CNC server and paces itself in real time. Around each chunk it handles pause and
 * forced synchronisation through the state machine. It signals an interruption when the buffer
 * yields nothing and announces a resume when data arrives again. It also sends time updates and
 * track-end messages. The produce rate chosen by PCMPlayer divides the sleep time, so fast mode
 * fills the remote side quicker than real time. Any failed send shuts the state machine down and
 * ends the loop.
 */
package technology.cariad.cat.audiostream.audio;

import android.text.format.DateUtils;

import java.util.concurrent.TimeUnit;

import technology.cariad.cat.audiostream.audio.sink.MediaExtractorSink;
import technology.cariad.cat.audiostream.cnc.CNCMessage;
import technology.cariad.cat.audiostream.cnc.CNCMessageBuilder;
import technology.cariad.cat.audiostream.cnc.CNCServer;
import technology.cariad.cat.audiostream.cnc.CNCServerCapability;
import technology.cariad.cat.lcclog.LogFunctionsKt;

class RenderThread extends Thread {
    static final String TAG = "RHMIService";

    /**
     * Accumulated sleep time in nanoseconds. It can go negative when a loop iteration takes longer
     * than its share of the chunk's duration.
     */
    public long sleepDebtNanos;

    public final AudioStateMachine stateMachine;
    public final AudioBuffer buffer;
    public final CNCServer cncServer;
    /**
     * Written by AutoSeekThread through setProduceRate2 and read by this thread on each chunk.
     */
    public volatile ProduceRate produceRate;

    /**
     * The multiplier divides each chunk's duration when computing the sleep: 1 keeps real time, 4
     * sleeps a quarter as long.
     */
    public enum ProduceRate {
        RATE_LIVE(1),
        RATE_FAST(4),
        ;

        public final int multiplier;

        /**
         * Returns a new array on every call, so callers can modify it without affecting the enum.
         */
        public static ProduceRate[] listRates() {
            return new ProduceRate[]{
                RATE_LIVE,
                RATE_FAST,
            };
        }

        ProduceRate(int multiplier) {
            this.multiplier = multiplier;
        }

        public int getMultiplier() {
            return this.multiplier;
        }
    }

    /**
     * Starts in fast mode. PCMPlayer switches to live mode only while auto-seeking.
     */
    public RenderThread(final String name, AudioStateMachine stateMachine, AudioBuffer buffer,
        CNCServer cncServer) {
        super("RenderThread - " + name);
        this.stateMachine = stateMachine;
        this.buffer = buffer;
        this.cncServer = cncServer;
        this.produceRate = ProduceRate.RATE_FAST;
    }

    @Override
    public void run() {
        LogFunctionsKt.logDebug(TAG, null, () -> "run()");

        // -1 never equals a real sample count, so the first chunk always produces a time update.
        int lastFrameDuration = -1;

        // Audio priority reduces the scheduling delays that the oversleep check in sleepIfNeeded2
        // would report.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        while (!stateMachine.isShutdown()) {
            this.checkStateForPause2();

            // checkStateForPause2 can block for a long time, so shutdown is checked again before
            // reading.
            if (this.stateMachine.isShutdown()) {
                LogFunctionsKt.logInfo(TAG, null, () -> "run(): " +
                    "Audio state switched to SHUTDOWN while waiting. -> Cancel rendering.");
                break;
            }

            long startNanos = System.nanoTime();

            AudioBuffer.AudioData data;

            try {
                // Only logs a warning when the last put is more than 30 s after the last take. It
                // does not change the flow.
                if (this.buffer.lastPutTime - this.buffer.lastTakeTime >
                    TimeUnit.SECONDS.toMillis(30)) {
                    LogFunctionsKt.logWarn(TAG, null, () -> "run(): " +
                        "[NO-AUDIO] Nothing polled since at lease 30 seconds.");
                }
                data = this.buffer.receiveData();
                // A null chunk while playable starts an interruption: it sends the PCM-transfer
                // message with true, then marks the state. The loop continues without sleeping or
                // recycling, since there is no data.
                if(data == null) {
                    if(this.stateMachine.isPlayable()) {
                        LogFunctionsKt.logError(TAG, null, () -> this.describeInterruption());
                        if(!this.sendCNCMessage2(CNCMessageBuilder.buildPcmTransfer(true))) {
                            break;
                        }

                        this.stateMachine.startInterruption();
                    }
                    continue;
                }
            } catch (InterruptedException ex) {
                LogFunctionsKt.logWarn(TAG, ex, () -> "run(): " +
                    "Could not read from audio buffer due to InterruptedException. -> Continue.");
                continue;
            }

            /*
             * Interruption stop
             */
            if(this.stateMachine.isInterrupted()) {
                LogFunctionsKt.logInfo(TAG, null, () -> "run(): [INTERRUPT] Resuming from interruption");
                // The first chunk after an interruption sends the PCM-transfer message with false
                // before the data, then clears the interrupted state.
                if(!sendCNCMessage2(CNCMessageBuilder.buildPcmTransfer(false))) {
                    break;
                }
                this.stateMachine.stopInterruption();
            }

            byte[] dataChunk = data.getData();
            final AudioStreamTask task = data.getTask();

            // If the data is empty or has no task, skip sending it
            if (dataChunk != null && dataChunk.length > 0 && task != null) {
                // Send PCM data, abort if sending failed
                if(!this.sendCNCMessage2(CNCMessageBuilder.buildPcmMessage(dataChunk))) {
                    break;
                }

                // After each sent chunk, the stream task's sink is moved to the chunk's timestamp.
                final MediaExtractorSink s =
                    (MediaExtractorSink) task.getStreamTask().getStream().getSink();
                if(s != null) {
                    s.seekTo(data.getTimestamp());
                }

                // A time update goes out only when the sample count differs from the previous
                // chunk's. Equal consecutive counts send no message.
                int frameDuration = data.getSampleCount();
                if (frameDuration != lastFrameDuration) { //Update timecode only every second
                    LogFunctionsKt.logVerbose(TAG, null, () -> this.describeProduced(frameDuration));

                    /*
                     * Server supports time updates
                     */
                    if(cncServer.hasCapability(CNCServerCapability.TIME_UPDATES)) {
                        // Sent only to servers that report TIME_UPDATES. The sample count and the
                        // chunk length are passed as its two values.
                        if (!sendCNCMessage2(CNCMessageBuilder.buildTimeUpdate(frameDuration,
                            data.getLength()))) {
                            break;
                        }
                    }

                    lastFrameDuration = frameDuration;
                }
            }

            // Chunks that were skipped for being empty or having no task still count here, for
            // buffer space and pacing. A chunk lasts its frame count at the fixed 44100 Hz output.
            final long playbackDurationNanos = TimeUnit.SECONDS.toNanos(data.getSampleCount()) / 44100;

            // Accumulated consumption is what later makes isRemoteBufferSpaceExhausted() true and
            // triggers a forced sync in checkStateForPause2.
            this.stateMachine.consumeRemoteBufferSpace(playbackDurationNanos);

            final long loopElapsedNanos = System.nanoTime() - startNanos;
            this.sleepIfNeeded2(playbackDurationNanos, loopElapsedNanos);

            // A track-end message follows whenever the chunk reports isValid(). A failed send ends
            // the loop before the chunk is recycled.
            if(data.isValid() && !sendCNCMessage2(CNCMessageBuilder.buildTrackEnd()))  {
                break;
            }

            // Recycled last: data must not be used after it goes back to the buffer.
            this.buffer.recycleData(data);
        }

        LogFunctionsKt.logDebug(TAG, null, () -> "run(): Stopped render thread");
    }

    /**
     * Synchronously pauses the render thread while the state machine is not ready to play
     */
    public final void checkStateForPause2() {
        if (stateMachine.isShutdown()) {
            return;
        }

        // When play is allowed but the remote buffer space is used up, a single forced sync
        // starts. The isSynchronizing() check keeps it from being re-sent on each chunk. If the
        // send fails, the state machine is already shut down and the method returns.
        if (stateMachine.isPlayAllowed() &&
            stateMachine.isRemoteBufferSpaceExhausted() &&
            !stateMachine.isSynchronizing()) {

            LogFunctionsKt.logInfo(TAG, null, () -> "checkStateForPause(): * Forced sync start");

            if(!sendCNCMessage2(CNCMessageBuilder.buildSyncStartForced())) {
                return;
            }

            stateMachine.startSynchronizing();
        }

        // Blocks this thread until the state becomes playable or shutdown. A sync started just
        // above can lead here if the state machine then reports not ready.
        if (this.stateMachine.isNotReadyToPlay()) {
            LogFunctionsKt.logInfo(TAG, null, () -> this.describePaused());
            this.waitWhilePaused();
            if (this.stateMachine.isShutdown()) {
                LogFunctionsKt.logInfo(TAG, null, () -> "checkStateForPause(): " +
                    "(Synchronize) Audio state already SHUTDOWN. -> Ignore rendering synchronisation.");
                return;
            }
            LogFunctionsKt.logInfo(TAG, null, () -> this.describeResumed());
        }
    }

    public final String describePaused() {
        return "checkStateForPause(): " +
            "(Synchronize) Rendering is paused." +
            " ( Current audio state = " + this.stateMachine + " )";
    }

    public final String describeResumed() {
        return "checkStateForPause(): " +
            "(Synchronize) Rendering is resumed." +
            " ( Current audio state = " + this.stateMachine + " )";
    }

    public final String describeProduced(int frameDuration) {
        return "run(): Produced " + DateUtils.formatElapsedTime(frameDuration) +
            " at rate " + this.produceRate.getMultiplier() + "X";
    }

    public final String describeInterruption() {
        return "run(): [INTERRUPT] Interruption start. Can't read data from buffer!" +
            " ( Current audio state = " + this.stateMachine + " ). -> Start interruption.";
    }

    /**
     * Every send in this class goes through here, so any failed send moves the state machine to
     * shutdown. The run loop then breaks or ends at its next check.
     */
    public final boolean sendCNCMessage2(CNCMessage message) {
        if(!this.cncServer.sendMessage(message)) {
            LogFunctionsKt.logError(TAG, null, () -> "[ERROR] sendCNCMessage(): " +
                "Failed to send message because CNC already disconnected." +
                " -> Transition state machine to shutdown and cancel rendering.");
            stateMachine.transitionShutdown();
            return false;
        }

        return true;
    }

    /**
     * Waits while not ready to play, polling every 100 ms when paused and every 5 ms otherwise
     */
    public final void waitWhilePaused() {
        // Interrupts are swallowed, so an interrupted wait ends only when the state changes: ready
        // to play or shutdown.
        while (stateMachine.isNotReadyToPlay() &&
            !stateMachine.isShutdown()) {
            try {
                if (stateMachine.isPaused()) {
                    Thread.sleep(100);
                } else {
                    Thread.sleep(5);
                }
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Changes the rate only when it differs, so repeated calls with the same rate log nothing.
     */
    public void setProduceRate2(ProduceRate rate) {
        if(this.produceRate != rate) {
            LogFunctionsKt.logDebug(TAG, null, () -> "setProduceRate(): " +
                "Setting produce rate to " + rate + " (" + rate.getMultiplier() + "X).");
            this.produceRate = rate;
        }
    }

    /**
     * Example in fast mode (multiplier 4): a 20 ms chunk with a 1 ms loop adds 4 ms of debt, so
     * only the third such chunk (12 ms) triggers a sleep. In live mode the same chunk adds 19 ms
     * and sleeps at once. Slow iterations add negative debt and shorten later sleeps.
     */
    public final void sleepIfNeeded2(long playbackNanoDuration, long loopNanoDuration) {
        final long maxOverSleepNanos = TimeUnit.MILLISECONDS.toNanos(5);

        // At higher rates, only a fraction of the audio data's duration is slept
        final long requiredSleepNanos =
            playbackNanoDuration / (long)this.produceRate.getMultiplier() - loopNanoDuration;

        this.sleepDebtNanos += requiredSleepNanos;

        // Sleep once the debt exceeds 10 ms, then reset it
        if (this.sleepDebtNanos > 10_000_000) {
            // Truncates to whole milliseconds: a debt of 12.7 ms sleeps 12 ms.
            final long millisToSleep = TimeUnit.NANOSECONDS.toMillis(this.sleepDebtNanos);

            try {
                final long beforeSleep = System.nanoTime();
                Thread.sleep(millisToSleep);
                final long afterSleep = System.nanoTime();

                final long sleepNanos = afterSleep - beforeSleep;
                // Measured against the full debt, not the truncated milliseconds, so the
                // sub-millisecond remainder counts as undersleep. Only oversleep beyond 5 ms is
                // logged, with the excess in extraOverSleep.
                final long overSleepNanos = sleepNanos - this.sleepDebtNanos;

                if(overSleepNanos > maxOverSleepNanos) {
                    final long extraOverSleep = overSleepNanos - maxOverSleepNanos;
                    LogFunctionsKt.logError(TAG, null, () ->
                        this.describeOversleep(
                            millisToSleep,
                            sleepNanos,
                            overSleepNanos,
                            extraOverSleep));
                }
            } catch (InterruptedException e) {
                LogFunctionsKt.logError(TAG, e, () -> "sleepIfNeeded(): Sleep interrupted");
            }
            // The debt resets after every sleep, even an interrupted one, so a shortfall is never
            // carried over.
            this.sleepDebtNanos = 0;
        }
    }

    /**
     * All arguments are nanoseconds except millisToSleep. The 5 ms tolerance shown matches
     * maxOverSleepNanos in sleepIfNeeded2.
     */
    public final String describeOversleep(long millisToSleep, long sleepNanos, long overSleepNanos, long extraOversleepNanos) {
        return "setProduceRate(): " +
            "RenderThread overslept" +
            " - Should sleep = " + millisToSleep + " ms" +
            ", actual slept = " + TimeUnit.NANOSECONDS.toMillis(sleepNanos) + " ms" +
            ", diff = " + TimeUnit.NANOSECONDS.toMillis(overSleepNanos) + " ms" +
            ", tolerance = " + TimeUnit.NANOSECONDS.toMillis(5_000_000L) + " ms" +
            ", overslept = " + extraOversleepNanos + " ns (" + TimeUnit.NANOSECONDS.toMillis(extraOversleepNanos) + "ms)" +
            ", rate = " + this.produceRate.getMultiplier() + "X";
    }
}
