/*
 * Abstract RHMI media bundle that also acts as the Stream.StreamerCallback for streams writing to
 * an okio Sink of type S, and can send the lastModeFailed and playAllowed events to RhmiManager
 * with itself as the bundle. Its nested SimpleAudioSeverListener is a base
 * AudioServer.AudioServerListener whose callbacks only write a Verbose entry under the
 * "AudioStream" tag, so subclasses override just the callbacks they act on. Every entry goes
 * through LCCLog with the message as a lambda, the class from correctedClassFromThisDoNotUse and
 * the current thread name. The message text comes from private companion helpers.
 */
package technology.cariad.cat.audiostream.app

import android.content.Context
import android.net.Uri
import okio.Sink
import technology.cariad.cat.audiostream.audio.AudioServer
import technology.cariad.cat.audiostream.cnc.CNCRate
import technology.cariad.cat.audiostream.cnc.CNCRepeatScope
import technology.cariad.cat.lcclog.LCCLog
import technology.cariad.cat.lcclog.LogLevel
import technology.cariad.cat.lcclog.LogMessage
import technology.cariad.cat.lcclog.correctedClassFromThisDoNotUse
import technology.cariad.cat.rhmi.app.media.RhmiMediaAppBundle
import technology.cariad.cat.rhmi.manager.RhmiManager
import technology.cariad.cat.streaming.Stream
import technology.cariad.cat.streaming.StreamTask

/**
 * context and bundleUri go unchanged to the RhmiMediaAppBundle constructor, and this class keeps
 * no state of its own.
 */
abstract class RhmiAudioStreamAppBundle<S : Sink>(
    context: Context,
    bundleUri: Uri,
) : RhmiMediaAppBundle(context, bundleUri), Stream.StreamerCallback<S> {

    /**
     * Each call makes exactly one RhmiManager.sendEventToService call with this bundle, so repeated calls
     * send the event repeatedly.
     */
    fun sendLastModeFailed() {
        RhmiManager.sendEventToService("event.lastModeFailed", appBundle = this)
    }

    /**
     * Nothing in this class calls this from onPlayAllowed, which only logs, so forwarding that
     * event to RhmiManager takes an explicit call.
     */
    fun sendPlayAllowed() {
        RhmiManager.sendEventToService("event.playAllowed", appBundle = this)
    }

    //region Abstract Listener
    abstract class SimpleAudioSeverListener : AudioServer.AudioServerListener {
        /**
         * The message is built inside a lambda, so startBufferingMessage runs only when LCCLog
         * invokes it; apart from logging, the default does nothing.
         */
        override fun onStartBuffering(position: Int) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { startBufferingMessage(position) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * Same pattern as onStartBuffering: the default only records the position where buffering
         * ended.
         */
        override fun onStopBuffering(position: Int) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { stopBufferingMessage(position) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * Both positions go into one entry, e.g. 1000 and 5000 give "onSeekToPosition(): : From
         * 1000 to 5000"; no seek state is kept here.
         */
        override fun onSeekedToPosition(fromPosition: Int, toPosition: Int) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { seekToPositionMessage(fromPosition, toPosition) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * The direction string is printed verbatim after "to", so the entry reads "From <position>
         * to <direction>" rather than naming a target position.
         */
        override fun onSeekStarted(
            fromPosition: Int,
            direction: String,
            rate: CNCRate
        ) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { seekStartedMessage(fromPosition, direction, rate) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * Pause and resume only log the position; a subclass overrides them to actually stop or
         * restart output.
         */
        override fun onPause(position: Int) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { audioPausedMessage(position) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        override fun onResume(position: Int) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { audioResumedMessage(position) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * repeatScope is printed through its value property, not its toString.
         */
        override fun onPlayModeUpdated(repeatScope: CNCRepeatScope, isShuffled: Boolean) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { playModeUpdateMessage(repeatScope, isShuffled) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        override fun onPlayAllowed() {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { playAllowedMessage() },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * Only logs; sendLastModeFailed is not called here, so reporting a failure to RhmiManager
         * is left to subclasses.
         */
        override fun onPlaybackFailed() {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { playbackFailedMessage() },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * Logged as "onPlaybackFinished()", so search the log for that text rather than
         * onTrackEnd.
         */
        override fun onTrackEnd() {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { playbackFinishedMessage() },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * Logged as "onAudioDisconnected()" with the position; nothing is released or reset here.
         */
        override fun onDisconnect(position: Int) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { audioDisconnectedMessage(position) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        override fun onStop(position: Int) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { audioStoppedMessage(position) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * The StreamTask appears through its toString and the nanosecond count is printed
         * unscaled.
         */
        override fun onMeteringReport(
            streamTask: StreamTask<*>, nanoSecondsProduced: Long
        ) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { meteringReportMessage(streamTask, nanoSecondsProduced) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        /**
         * Always returns false after logging, so every skip request is declined whatever steps is;
         * a subclass that supports skipping overrides this.
         */
        override fun isSkipPossible(steps: Int): Boolean {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { skipPossibleMessage(steps) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
            return false
        }

        /**
         * Only logs the requested steps; no track change happens in this default.
         */
        override fun performSkip(steps: Int) {
            LCCLog.log(
                LogMessage(
                    "AudioStream",
                    LogLevel.Verbose,
                    { performSkipMessage(steps) },
                    null,
                    correctedClassFromThisDoNotUse(),
                    Thread.currentThread().name,
                )
            )
        }

        private companion object {
            @JvmStatic
            fun startBufferingMessage(position: Int) = "onStartBuffering(): Position = $position"

            @JvmStatic
            fun stopBufferingMessage(position: Int) = "onStopBuffering(): Position = $position"

            @JvmStatic
            fun seekToPositionMessage(fromPosition: Int, toPosition: Int) =
                "onSeekToPosition(): : From $fromPosition to $toPosition"

            /**
             * rate is printed through its toString with an "X" appended.
             */
            @JvmStatic
            fun seekStartedMessage(
                fromPosition: Int,
                direction: String,
                rate: CNCRate,
            ) = "onSeekStarted(): From $fromPosition to $direction in ${rate}X"

            @JvmStatic
            fun audioPausedMessage(position: Int) = "onAudioPaused(): Position = $position"

            @JvmStatic
            fun audioResumedMessage(position: Int) = "onAudioResumed(): Position = $position"

            @JvmStatic
            fun playModeUpdateMessage(
                repeatScope: CNCRepeatScope,
                isShuffled: Boolean,
            ) = "onPlayModeUpdate(): repeatScope = ${repeatScope.value}, isShuffled = $isShuffled"

            @JvmStatic
            fun playAllowedMessage() = "onPlayAllowed()"

            @JvmStatic
            fun playbackFailedMessage() = "onPlaybackFailed()"

            @JvmStatic
            fun playbackFinishedMessage() = "onPlaybackFinished()"

            @JvmStatic
            fun audioDisconnectedMessage(position: Int) =
                "onAudioDisconnected(): Position = $position"

            @JvmStatic
            fun audioStoppedMessage(position: Int) = "onAudioStopped(): Position = $position"

            @JvmStatic
            fun meteringReportMessage(
                streamTask: StreamTask<*>,
                nanoSecondsProduced: Long,
            ) = "onMeteringReport(): streamTask = $streamTask, nanoSecondsProduced = $nanoSecondsProduced"


            @JvmStatic
            fun skipPossibleMessage(steps: Int) = "isSkipPossible(): Steps = $steps"

            @JvmStatic
            fun performSkipMessage(steps: Int) = "performSkip(): Steps = $steps"
        }
    }
    //endregion

    //region StreamerCallback<S>
    override fun onStreamOpened(stream: Stream<S>) {
        // Logged at Info with the formatStreamingFinished text, so an opened stream shows up as
        // "onStreamingFinished(): Stream" followed by the stream's toString.
        LCCLog.log(
            LogMessage(
                "AudioStream",
                LogLevel.Info,
                { formatStreamingFinished(stream) },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
        )
    }

    override fun onStreamClosed(stream: Stream<S>) {
        // Every close is logged at Error level, since the callback receives no reason for the
        // close; no cleanup happens here.
        LCCLog.log(
            LogMessage(
                "AudioStream",
                LogLevel.Error,
                { formatStreamingError(stream) },
                null,
                correctedClassFromThisDoNotUse(),
                Thread.currentThread().name,
            )
        )
    }

    /**
     * The helpers accept a nullable Stream<*>, so a null would print as "Stream null", though both
     * callbacks pass non-null streams.
     */
    private companion object {
        @JvmStatic
        fun formatStreamingFinished(stream: Stream<*>?) = "onStreamingFinished(): Stream $stream"

        @JvmStatic
        fun formatStreamingError(stream: Stream<*>?) = "onStreamingError(): Stream $stream"
    }
    //endregion
}
