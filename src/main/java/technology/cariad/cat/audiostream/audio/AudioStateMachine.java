/*
 * Tracks the playback state of an audio stream, plus three side flags (play allowed,
 * synchronizing, interrupted) and a remote buffer budget kept in nanoseconds. The transition
 * methods are synchronized and all lead into updateState, which checks each move against the table
 * built by initTransitions. A move that is not listed is logged as an error but still applied. The
 * query methods read the volatile state and the plain flags without locking. Starting or stopping
 * an interruption also calls the listener given at construction, and setPlayAllowed(true) refills
 * the buffer budget to 30 seconds.
 */
package technology.cariad.cat.audiostream.audio;

import static technology.cariad.cat.audiostream.audio.AudioStateMachine.AudioState.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import technology.cariad.cat.lcclog.LogFunctionsKt;

public class AudioStateMachine {

    private static final String LOG_TAG = "RHMIService";
    /**
     * Budget granted each time play is allowed; setRemoteBufferSpace converts it to nanoseconds.
     */
    private static final int STANDARD_REMOTE_BUFFER_SPACE_IN_SECONDS = 30;
    /**
     * Nanoseconds per second as a long, so int seconds times this value is computed in long
     * arithmetic; 30 s becomes 30,000,000,000 ns without int overflow.
     */
    private static final long SECOND_AS_NANO = 1000000000L;

    /**
     * Called by startInterruption and stopInterruption; transitionInitialized clears the
     * interrupted flag without calling it.
     */
    public interface InterruptionListener {
        void onInterruptionStarted();
        void onInterruptionStopped();
    }

    /**
     * Starts false and is set back to false by transitionInitialized, so play must be allowed
     * again after every re-initialization.
     */
    public boolean playAllowed = false;
    /**
     * Remaining remote buffer in nanoseconds; consumeRemoteBufferSpace lowers it, only
     * setRemoteBufferSpace raises it, and it may go negative.
     */
    public long remoteBufferSpace;
    /**
     * Maps each state to the states it may move to; filled once in the constructor and afterwards
     * only read by updateState.
     */
    public final HashMap<AudioState, List<AudioState>> transitions;
    /**
     * Volatile so the unsynchronized query methods see the latest value written inside the
     * synchronized transitions.
     */
    public volatile AudioState audioState;
    /**
     * Unlike audioState, these two flags are written without locking and are not volatile.
     */
    public boolean synchronizing;
    public boolean interrupted;
    public final InterruptionListener interruptionListener;

    /**
     * The map must exist before initTransitions fills it; its capacity is the number of states.
     */
    public AudioStateMachine(InterruptionListener interruptionListener) {
        this.interruptionListener = interruptionListener;
        audioState = STARTUP;
        transitions = new HashMap<>(AudioState.values().length);
        initTransitions();
    }

    public enum AudioState {
        STARTUP,
        INITIALIZED,
        PLAYING,
        PAUSED,
        WAITING_FOR_PLAYBACK,
        PAUSED_WHILE_WAITING_FOR_PLAYBACK,
        SEEKING,
        STOPPED,
        SHUTDOWN;

        /**
         * Returns a new array in declaration order on every call, so a caller can change it
         * without affecting other callers.
         */
        public static AudioState[] allStates() {
            return new AudioState[]{
                    STARTUP,
                    INITIALIZED,
                    PLAYING,
                    PAUSED,
                    WAITING_FOR_PLAYBACK,
                    PAUSED_WHILE_WAITING_FOR_PLAYBACK,
                    SEEKING,
                    STOPPED,
                    SHUTDOWN
            };
        }
    }

    public boolean isShutdown() {
        return audioState == SHUTDOWN;
    }

    public boolean isPaused() {
        return audioState == PAUSED;
    }

    public final boolean isPlaying() {
        return audioState == PLAYING;
    }

    public boolean isInitialized() {
        return audioState == INITIALIZED;
    }

    public boolean isStopped() {
        return audioState == STOPPED;
    }

    public boolean isSynchronizing() {
        return synchronizing;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Requires not interrupted, play allowed, and a state other than INITIALIZED, PAUSED or
     * SHUTDOWN; STARTUP, STOPPED, WAITING_FOR_PLAYBACK and SEEKING count as playable, and the
     * synchronizing flag is not checked.
     */
    public boolean isPlayable() {
        return !isInterrupted() && isPlayAllowed() && !isInitialized() && !isPaused() && !isShutdown();
    }

    public boolean isPlayAllowed() {
        return playAllowed;
    }

    /**
     * Zero counts as exhausted, and so does any negative value left by consuming more than the
     * budget.
     */
    public boolean isRemoteBufferSpaceExhausted() {
        return remoteBufferSpace <= 0;
    }

    /**
     * Not the negation of isPlayable: it adds STOPPED and synchronizing, but ignores interruption,
     * INITIALIZED and SHUTDOWN.
     */
    public boolean isNotReadyToPlay() {
        return !isPlayAllowed() || isPaused() || isStopped() || isSynchronizing();
    }

    public void startSynchronizing() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "startSynchronizing()");
        synchronizing = true;
    }

    public void startInterruption() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "startInterruption()");
        // The flag is set before the listener runs, so the listener already sees isInterrupted()
        // as true; stopInterruption likewise clears it first.
        interrupted = true;
        interruptionListener.onInterruptionStarted();
    }

    public void stopSynchronizing() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "stopSynchronizing()");
        synchronizing = false;
    }

    public void stopInterruption() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "stopInterruption()");
        interrupted = false;
        interruptionListener.onInterruptionStopped();
    }

    /**
     * Resume and play share the same target; when already PLAYING the call changes nothing,
     * because updateState ignores a switch to the current state.
     */
    public synchronized void transitionResume() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "transitionResume()");
        updateState(PLAYING);
    }

    public synchronized void transitionPlay() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "transitionPlay()");
        updateState(PLAYING);
    }

    public boolean needsFlushOnNewPlay() {
        // True only in PLAYING or PAUSED; every other state, including WAITING_FOR_PLAYBACK and
        // STOPPED, gives false.
        boolean result = isPlaying() || isPaused();
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "needsFlushOnNewPlay(): Result = " + result);
        return result;
    }

    public void consumeRemoteBufferSpace(long consumedRemoteBufferSpaceInNanoSeconds) {
        // No floor on the subtraction: a 30 s budget minus 31,000,000,000 ns leaves
        // -1,000,000,000, which isRemoteBufferSpaceExhausted reports as exhausted.
        remoteBufferSpace -= consumedRemoteBufferSpaceInNanoSeconds;
    }

    public void setPlayAllowed(boolean playAllowed) {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "setPlayAllowed(): playAllowed = " + playAllowed);
        this.playAllowed = playAllowed;
        // Revoking play keeps the current budget; only granting play refills it.
        if (playAllowed) {
            setRemoteBufferSpace(STANDARD_REMOTE_BUFFER_SPACE_IN_SECONDS);
        }
    }

    public void setRemoteBufferSpace(int remoteBufferSpaceInSeconds) {
        this.remoteBufferSpace = remoteBufferSpaceInSeconds * SECOND_AS_NANO;
        LogFunctionsKt.logVerbose(LOG_TAG, null, this::describeRemoteBufferSpace);
    }

    /**
     * Passed to the logger as a method reference that builds the message.
     */
    public final String describeRemoteBufferSpace() {
        return "setRemoteBufferSpace(): Reset to = " + remoteBufferSpace;
    }

    public synchronized void transitionInitialized() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "transitionInitialized()");
        updateState(INITIALIZED);
        // The flags are cleared after the state change and without notifying the listener, so a
        // fresh start is unsynchronized, not allowed to play and uninterrupted.
        synchronizing = false;
        playAllowed = false;
        interrupted = false;
    }

    public synchronized void transitionPause() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "transitionPause()");
        // Pausing while waiting gets its own state; every other state, STARTUP and STOPPED
        // included, goes to PAUSED, and updateState logs the move if the table does not list it.
        if (AudioState.WAITING_FOR_PLAYBACK == audioState) {
            updateState(PAUSED_WHILE_WAITING_FOR_PLAYBACK);
        } else {
            updateState(PAUSED);
        }
    }

    public synchronized void transitionPlaybackFinished() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "transitionPlaybackFinished()");
        boolean isAlreadyStopped = isStopped();
        boolean isAlreadyShutdown = isShutdown();
        // STOPPED and SHUTDOWN are never moved back to WAITING_FOR_PLAYBACK by a finish signal;
        // the call only logs a warning.
        if (isAlreadyStopped || isAlreadyShutdown) {
            LogFunctionsKt.logWarn(LOG_TAG, null, () -> "transitionPlaybackFinished(): Already stopped " + isAlreadyStopped +
                    " or shutdown " + isAlreadyShutdown + ". -> Ignoring");
        } else {
            updateState(WAITING_FOR_PLAYBACK);
        }
    }

    public synchronized void transitionStop() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "transitionStop()");
        // SHUTDOWN is never left through stop; from STOPPED the call reaches updateState and is
        // ignored there as a switch to itself.
        if (!isShutdown()) {
            updateState(STOPPED);
        } else {
            LogFunctionsKt.logWarn(LOG_TAG, null, () -> "transitionStop(): Already shutdown. -> Ignoring");
        }
    }

    public synchronized void transitionShutdown() {
        LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "transitionShutdown()");
        // Has no guard, unlike stop; a repeated shutdown is ignored by updateState as a switch to
        // the current state.
        updateState(SHUTDOWN);
    }

    public final synchronized void updateState(AudioState newState) {
        AudioState oldState = audioState;
        // A switch to the current state returns before the table lookup and is logged only at
        // verbose level.
        if (newState == oldState) {
            LogFunctionsKt.logVerbose(LOG_TAG, null, () -> "updateState(): Switch from " + newState + " to itself. -> Ignoring.");
        } else {
            LogFunctionsKt.logInfo(LOG_TAG, null, () -> "updateState(): *** State change from " + oldState + " to " + newState);
            // Gives null only for a state with no entry; initTransitions gives every state one.
            List<AudioState> allowedTransitions = transitions.get(oldState);
            // An invalid transition is only logged; the new state is applied anyway.
            if (allowedTransitions == null || !allowedTransitions.contains(newState)) {
                LogFunctionsKt.logError(LOG_TAG, null, () -> "updateState(): \u26a0 Invalid transition from " + oldState + " to " + newState);
            }
            audioState = newState;
        }
    }

    // Allowed target states for each state.
    public final void initTransitions() {
        // Each put replaces any earlier list for its key, and Arrays.asList gives fixed-size
        // lists; SHUTDOWN lists only itself, so any move out of it is logged as invalid.
        transitions.put(STARTUP,
                Arrays.asList(
                        INITIALIZED, STOPPED, SHUTDOWN)
        );
        transitions.put(INITIALIZED,
                Arrays.asList(
                        PLAYING, PAUSED, STOPPED, SHUTDOWN)
        );
        transitions.put(PLAYING,
                Arrays.asList(WAITING_FOR_PLAYBACK,
                        SEEKING,
                        PAUSED, PLAYING,
                        STOPPED, SHUTDOWN)
        );
        transitions.put(PAUSED,
                Arrays.asList(
                        PLAYING, SEEKING, STOPPED, SHUTDOWN)
        );
        transitions.put(PAUSED_WHILE_WAITING_FOR_PLAYBACK,
                Arrays.asList(
                        PLAYING,
                        WAITING_FOR_PLAYBACK,
                        SEEKING,
                        STOPPED, SHUTDOWN)
        );
        transitions.put(WAITING_FOR_PLAYBACK,
                Arrays.asList(
                        PLAYING,
                        STOPPED, SHUTDOWN,
                        PAUSED_WHILE_WAITING_FOR_PLAYBACK)
        );
        transitions.put(SEEKING,
                Arrays.asList(
                        PLAYING, WAITING_FOR_PLAYBACK, STOPPED, SHUTDOWN)
        );
        transitions.put(STOPPED,
                Arrays.asList(
                        PLAYING, STOPPED, INITIALIZED, SHUTDOWN)
        );
        transitions.put(SHUTDOWN,
                Collections.singletonList(
                        SHUTDOWN)
        );
    }

    @Override
    public String toString() {
        // Reports remoteBufferSpace in nanoseconds, not in the seconds passed to
        // setRemoteBufferSpace.
        return "AudioStateMachine{" +
                "audioState=" + audioState +
                ", playAllowed=" + playAllowed +
                ", synchronizing=" + synchronizing +
                ", interrupted=" + interrupted +
                ", remoteBufferSpaceInNanoSeconds=" + remoteBufferSpace +
                '}';
    }
}
