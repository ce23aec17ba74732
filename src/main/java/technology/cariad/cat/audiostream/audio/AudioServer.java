/*
 * Bridges a local audio player to a remote side over a CNC control channel. The static factory
 * builds the server and starts the CNCServer. When a client connects, the inner handler creates an
 * AudioStateMachine and a PCMPlayer; later CNC commands (play allowed, seek, pause, skip, sync,
 * disconnect) drive both and are mirrored to an AudioServerListener. App playback requests go
 * through play2 or playWithMetadataFlag, which wait briefly for the state machine to permit play,
 * and player events return through AudioServerPlayerListener as flush or metadata messages. Any
 * failed send shuts the whole server down.
 */
package technology.cariad.cat.audiostream.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.SystemClock;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import technology.cariad.cat.audiostream.audio.sink.MediaExtractorSink;
import technology.cariad.cat.audiostream.cnc.CNCMessage;
import technology.cariad.cat.audiostream.cnc.CNCMessageBuilder;
import technology.cariad.cat.audiostream.cnc.CNCPlayerState;
import technology.cariad.cat.audiostream.cnc.CNCRate;
import technology.cariad.cat.audiostream.cnc.CNCRepeatScope;
import technology.cariad.cat.audiostream.cnc.CNCServer;
import technology.cariad.cat.reachability.CarWifi;
import technology.cariad.cat.reachability.CarWifiManager;
import technology.cariad.cat.reachability.WifiManager;
import technology.cariad.cat.rhmi.app.media.RhmiMediaAppInfo;
import technology.cariad.cat.streaming.StreamTask;

import static technology.cariad.cat.lcclog.LogFunctionsKt.logDebug;
import static technology.cariad.cat.lcclog.LogFunctionsKt.logError;
import static technology.cariad.cat.lcclog.LogFunctionsKt.logInfo;
import static technology.cariad.cat.lcclog.LogFunctionsKt.logVerbose;
import static technology.cariad.cat.lcclog.LogFunctionsKt.logWarn;

public class AudioServer {
    private static final String TAG = "RHMIService";

    public final Context context;
    public final String appId;
    public final RhmiMediaAppInfo mediaAppInfo;
    public final CNCServer cncServer;
    /**
     * Single worker thread used only to issue the network request in getIpAddress2; shutdown2
     * stops it with shutdownNow, after which that submission is rejected and handled there.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null until the CNC handler's onConnect and again after shutdownStateMachineAndPlayer2.
     * Callers copy it into a local before the null check so that the check and the use see the
     * same object.
     */
    public AudioStateMachine stateMachine;
    /**
     * Same lifecycle as stateMachine: created in onConnect around that state machine and cleared
     * on disconnect or shutdown.
     */
    public PCMPlayer player;
    public AudioSettings settings;
    public final AudioServerListener listener;
    /**
     * Incremented in sendMetadataChanged before each message is built, so the first metadata
     * message carries version 1, the next 2, and so on.
     */
    public int metadataVersion;
    /**
     * Replaced only while cncServer reports a connection, so a play or metadata update without a
     * client keeps the previous value; may still be null when the first metadata message is built.
     */
    public volatile AudioMetadata activeMetadata;

    /**
     * The constructor only builds the CNCServer; this factory also starts it, so it is what makes
     * the server reachable. Any IOException from starting propagates to the caller.
     */
    public static AudioServer create(
            Context context,
            RhmiMediaAppInfo mediaAppInfo,
            List cncSettingsCapabilities,
            List cncControlCapabilities,
            AudioServerListener audioServerListener) throws IOException {
        AudioServer audioServer = new AudioServer(
                context,
                mediaAppInfo,
                audioServerListener,
                cncSettingsCapabilities,
                cncControlCapabilities);
        audioServer.cncServer.start();
        return audioServer;
    }

    /**
     * Reports interruption changes from the state machine to the app listener, passing the current
     * playback position in seconds, or 0 when no player exists yet.
     */
    public final AudioStateMachine.InterruptionListener interruptionListener = new AudioStateMachine.InterruptionListener() {
        @Override
        public void onInterruptionStopped() {
            PCMPlayer currentPlayer = player;
            if (currentPlayer != null) {
                listener.onStartBuffering(currentPlayer.getPlaybackPosition());
            } else {
                listener.onStartBuffering(0);
            }
        }

        @Override
        public void onInterruptionStarted() {
            PCMPlayer currentPlayer = player;
            if (currentPlayer != null) {
                listener.onStopBuffering(currentPlayer.getPlaybackPosition());
            } else {
                listener.onStopBuffering(0);
            }
        }
    };
    /**
     * Does not start the CNCServer; create does that. The AudioServerCncServerHandler passed to
     * the CNCServer is the entry point for every remote command.
     */
    public AudioServer(Context context,
                       RhmiMediaAppInfo mediaAppInfo,
                       AudioServerListener audioServerListener,
                       List cncSettingsCapabilities,
                       List cncControlCapabilities) {
        this.context = context;
        this.mediaAppInfo = mediaAppInfo;
        // appId falls back to the context id when the app name is null; it names both the
        // CNCServer and every PCMPlayer created later.
        appId = (mediaAppInfo.getAppName() != null) ? mediaAppInfo.getAppName() : mediaAppInfo.getContextId();
        settings = new AudioSettings();
        listener = audioServerListener;
        cncServer = new CNCServer(appId, settings, new AudioServerCncServerHandler(), cncSettingsCapabilities,cncControlCapabilities);
    }

    /**
     * Plays a stream from the given position and always tells the player that the metadata
     * changed.
     */
    public void play2(StreamTask streamTask,
                     int startPositionInSeconds,
                     AudioMetadata audioMetaData) {

        playWithMetadataFlag(streamTask, startPositionInSeconds, audioMetaData, true);
    }

    public void playFromStart(StreamTask streamTask,
                              AudioMetadata audioMetaData) {

        play2(streamTask, 0, audioMetaData);
    }

    /**
     * Takes over the metadata only while connected, but sends the change message regardless; if
     * that send fails, the server shuts itself down.
     */
    public void triggerMetadataChangedEvent2(final AudioMetadata audioMetadata) {
        logDebug(TAG, null, () -> "triggerMetadataChangedEvent(): audioMetadata = " + audioMetadata);
        if (cncServer.isConnected()) {
            activeMetadata = audioMetadata;
        }
        sendMetadataChanged();
    }

    /**
     * Returns whether the state machine permits playback, polling several times before giving up.
     * It blocks the calling thread for up to about one second, and returns false at once when no
     * client is connected.
     */
    public final boolean waitForPlayAllowed2() {
        logDebug(TAG, null, () -> "waitForPlayAllowed()");
        AudioStateMachine currentStateMachine = stateMachine;
        if (currentStateMachine == null) {
            logError(TAG, null, () -> "[ERROR] waitForPlayAllowed() called, even no client has been connected on the CNC channel!");
            return false;
        }
        //Quick check
        if (currentStateMachine.isPlayAllowed()) {
            return true;
        }
        //Wait up to 1 second in total, with delays growing by 100 ms
        boolean playingIsAllowed = false;
        // Sleeps 0, 100, 200, 300 and 400 ms in turn, 1000 ms in total, checking after each sleep;
        // the first pass, with 0 ms, is simply a second immediate check.
        for (int i = 0; i < 5; ++i) {
            final int delay = i * 100;
            logDebug(TAG, null, () -> "waitForPlayAllowed(): Waiting for play allowed message (" + delay + " ms)");
            SystemClock.sleep(delay);
            if (currentStateMachine.isPlayAllowed()) {
                logInfo(TAG, null, () -> "waitForPlayAllowed(): Playing now allowed!");
                playingIsAllowed = true;
                break;
            }
        }
        if (!playingIsAllowed) {
            logWarn(TAG, null, () -> "waitForPlayAllowed(): We waited but did not receive any play allowed message");
        }
        return playingIsAllowed;
    }

    /**
     * Only logs when no client is connected, and silently drops the request if play is not allowed
     * within the wait. The metadata is taken over only after the player received the task and
     * while a client is connected.
     */
    public void playWithMetadataFlag(StreamTask streamTask,
                                     int startPositionInSeconds,
                                     AudioMetadata audioMetaData,
                                     boolean metadataChanged) {
        logDebug(TAG, null, () -> "play(): streamTask = " + streamTask
                + ", duration = " + startPositionInSeconds
                + ", audioMetaData = " + audioMetaData
                + ", metadataChanged = " + metadataChanged);
        PCMPlayer currentPlayer = player;
        if (currentPlayer != null) {
            if (waitForPlayAllowed2()) {
                currentPlayer.play3(new AudioStreamTask(streamTask, startPositionInSeconds), metadataChanged);
                if (audioMetaData != null) {
                    if (cncServer.isConnected()) {
                        activeMetadata = audioMetaData;
                    }
                }
            }
        } else {
            logError(TAG, null, () -> "[ERROR] play() called, even no client has been connected on the CNC channel!");
        }
    }

    /**
     * Sends the active metadata under a fresh version number. A failed send means the CNC channel
     * is gone, so everything is shut down.
     */
    public void sendMetadataChanged() {
        logDebug(TAG, null, this::describeActiveMetadata);

        CNCMessageBuilder.buildAudioSettings(settings);
        //Increase the version
        metadataVersion++;
        CNCMessage metaDataChanged = CNCMessageBuilder.buildMetadataChanged(metadataVersion, activeMetadata);
        if (!cncServer.sendMessage(metaDataChanged)) {
            logError(TAG, null, () -> "[ERROR] sendMetadataChangedEvent(): Failed to send message because CNC already disconnected. -> Shutdown");
            shutdown2();
        }
    }

    public final String describeActiveMetadata() {
        return "sendMetadataChangedEvent(): ActiveMetadata = " + activeMetadata;
    }

    /**
     * Tells the remote side that PCM transfer is off, and ends the interruption in the state
     * machine only after that send succeeded; a failed send shuts down instead.
     */
    public void clearInterruptedState2() {
        logVerbose(TAG, null, () -> "clearInterruptedState()");
        if (cncServer.sendMessage(CNCMessageBuilder.buildPcmTransfer(false))) {
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.stopInterruption();
            } else {
                logError(TAG, null, () -> "[ERROR] clearInterruptedState() called, even no client has been connected on the CNC channel!");
            }
        } else {
            logError(TAG, null, () -> "[ERROR] clearInterruptedState(): Failed to send message because CNC already disconnected. -> Shutdown");
            shutdown2();
        }
    }

    /**
     * Reports how many milliseconds the current stream's sink has played, and silently skips when
     * there is no stream task or sink. It runs before track end, stop and disconnect, and after a
     * buffer flush, so the played time is captured before the player moves on.
     */
    public void createMeteringReport2() {
        logVerbose(TAG, null, () -> "createMeteringReport()");
        PCMPlayer currentPlayer = player;
        if (currentPlayer != null) {
            AudioStreamTask streamTask = currentPlayer.getStreamTask();
            if (streamTask != null) {
                // Precondition: the stream's sink must be a MediaExtractorSink, otherwise this
                // cast throws ClassCastException.
                MediaExtractorSink sink = (MediaExtractorSink) streamTask.getStreamTask().getStream().getSink();
                if (sink != null) {
                    listener.onMeteringReport(streamTask.getStreamTask(), TimeUnit.MICROSECONDS.toMillis(sink.getPositionUs()));
                }
            }
        } else {
            logError(TAG, null, () -> "[ERROR] createMeteringReport() called, even no client has been connected on the CNC channel!");
        }
    }

    /**
     * The CNC channel is shut down first, then the state machine and player are released, and
     * finally the executor is stopped, which interrupts a pending network request task.
     */
    public void shutdown2() {
        logInfo(TAG, null, () -> "shutdown()");
        cncServer.shutdown();
        shutdownStateMachineAndPlayer2();
        executor.shutdownNow();
    }

    /**
     * Shuts the state machine down before the player and nulls each field afterwards, so later
     * callbacks see no client and only log errors.
     */
    public void shutdownStateMachineAndPlayer2() {
        AudioStateMachine currentStateMachine = stateMachine;
        if (currentStateMachine != null) {
            logInfo(TAG, null, () -> "shutdownStateMachineAndPlayer(): Shutdown audio state machine.");
            currentStateMachine.transitionShutdown();
        }
        stateMachine = null;
        PCMPlayer currentPlayer = player;
        if (currentPlayer != null) {
            logInfo(TAG, null, () -> "shutdownStateMachineAndPlayer(): Shutdown player.");
            currentPlayer.shutdown3();
        }
        player = null;
    }

    public CNCServer getCncServer() {
        return cncServer;
    }

    public String getControlUrl() {

        String ipAddress = getIpAddress2();
        if (ipAddress == null) {
            ipAddress = getWifiApIpAddress2();
        }

        return ("audi-control://" + ipAddress + ":" + cncServer.getPort());
    }

    /**
     * Returns the device's IPv4 address as text, or null. A connected MibWifi car network wins;
     * otherwise a Wi-Fi network is requested from ConnectivityManager and the first non-loopback
     * IPv4 link address it reports is used. The caller blocks until the network callback fires,
     * the request fails or 5 seconds pass.
     */
    public final String getIpAddress2() {

        // prefer the ip address of a connected MIB wifi
        Inet4Address ipAddress = null;
        CarWifi carWifi = CarWifiManager.getInstance(context).connectedCarWifi();
        if (carWifi != null && carWifi instanceof CarWifi.MibWifi) {
            WifiManager.Wifi wifi = ((CarWifi.MibWifi) carWifi).getMibWifi();
            logInfo(TAG, null, () -> "getIpAddress(): Connected to MibWifi -> Use its ipAddress of "+wifi);
            ipAddress = (Inet4Address) wifi.getIpAddress();
        }

        // otherwise take the address of a wifi network from the ConnectivityManager
        if (ipAddress == null || ipAddress.isLoopbackAddress()) {

            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);

            if (connectivityManager != null) {
                // Released by the first link-properties callback or by any failure path, so await
                // does not wait on a request that never got made.
                CountDownLatch latch = new CountDownLatch(1);

                NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
                List<Inet4Address> addresses = new ArrayList<>();
                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                        // Collects only non-loopback IPv4 addresses; IPv6 entries are skipped.
                        linkProperties.getLinkAddresses().forEach(item -> {
                            InetAddress inetAddress = item.getAddress();
                            if (inetAddress instanceof Inet4Address) {
                                Inet4Address inetAddress4 = (Inet4Address) inetAddress;
                                if (!inetAddress4.isLoopbackAddress()) {
                                    addresses.add((Inet4Address) inetAddress);
                                }
                            }
                        });
                        // Counting down again on later callbacks has no further effect, because
                        // the count is already 0.
                        latch.countDown();
                    }
                };

                try {
                    // The request is issued on the executor thread instead of the caller's, while
                    // the caller waits on the latch.
                    executor.submit(() -> {
                        try {
                            connectivityManager.requestNetwork(request, networkCallback);
                        } catch (Exception e) {
                            logError(TAG, e,
                                    () -> "getIpAddress(): Failed to call 'requestNetwork' on 'ConnectivityManager'");
                            latch.countDown();
                        }
                    });
                } catch (RejectedExecutionException e) {
                    // Reached once shutdown2 has stopped the executor; the latch is released so
                    // the caller does not block.
                    logError(TAG, e,
                            () -> "getIpAddress(): Failed to schedule task 'requestNetwork'");
                    latch.countDown();
                }
                try {
                    if (latch.await(5, TimeUnit.SECONDS) && !addresses.isEmpty()) {
                        // The first collected address is used, in the order the link properties
                        // listed them.
                        ipAddress = addresses.get(0);
                    }
                } catch (InterruptedException e) {
                    logError(TAG, e, () -> "getIpAddress(): InterruptedException wail waiting for NetworkCallback");
                }
                // The callback, if it was registered, is unregistered once its result has been read.
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (IllegalArgumentException e) {
                    logWarn(TAG, e, () -> "getIpAddress(): NetworkCallback was not registered");
                }
            }
        }

        // A missing or blank host address becomes null, which makes getControlUrl fall back to
        // scanning the wlan interfaces.
        String ipAddressString = ((ipAddress != null) ? ipAddress.getHostAddress() : null);
        if ((ipAddressString == null) || StringsKt.isBlank(ipAddressString)) {
            logWarn(TAG, null, () -> "getIpAddress(): No valid ipAddress found. -> Return null.");
            ipAddressString = null;
        }

        return ipAddressString;
    }

    /**
     * Scans network interfaces whose name contains wlan and returns the host address of the first
     * non-loopback IPv4 address, or null if there is none or if listing the interfaces fails.
     */
    public final String getWifiApIpAddress2() {

        String ipAddress = null;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.getName().contains("wlan")) {
                    Enumeration<InetAddress> addressEnumeration = intf.getInetAddresses();
                    while (addressEnumeration.hasMoreElements()) {
                        InetAddress inetAddress = addressEnumeration.nextElement();
                        // A 4-byte raw address means IPv4; 16-byte IPv6 addresses are skipped.
                        if (!inetAddress.isLoopbackAddress() && (inetAddress.getAddress().length == 4)) {
                            logDebug(TAG, null, () -> "getWifiApIpAddress(): " + inetAddress.getHostAddress());
                            ipAddress = inetAddress.getHostAddress();
                            // Leaves only the inner loop; the check below then stops the interface
                            // loop as well.
                            break;
                        }
                    }
                }
                if ((ipAddress != null) && !StringsKt.isBlank(ipAddress)) {
                    break;
                }
            }
        } catch (SocketException e) {
            logError(TAG, e, () -> "getWifiApIpAddress(): Socket Exception");
        }
        return ipAddress;
    }

    /**
     * Receives every remote command from the CNCServer. Apart from onConnect, each one expects a
     * connected client and logs an error when the state machine or player is missing.
     */
    public class AudioServerCncServerHandler implements CNCServer.CNCServerHandler {
        @Override
        public void onConnect() {
            logInfo(TAG, null, () -> "onConnect()");
            mediaAppInfo.setActive(true);
            // The state machine is created first because the player is built around it; both
            // fields are set before transitionInitialized2 runs.
            AudioStateMachine machine = new AudioStateMachine(interruptionListener);
            stateMachine = machine;
            player = new PCMPlayer(appId, machine, cncServer, new AudioServerPlayerListener());
            machine.transitionInitialized();
        }

        @Override
        public void onSeek(CNCMessage cncMessage, CNCRate cncRate, String direction, int fromPositionInSeconds) {
            logInfo(TAG, null, () -> "onSeek(): Rate = " + cncRate + "X, direction = " + direction + ", fromPosition = " + fromPositionInSeconds);
            // Stays PLAYING if there is no player, the direction is neither forward nor backward,
            // or the player declines the seek; the response reports this state either way.
            CNCPlayerState newState = CNCPlayerState.PLAYING;
            PCMPlayer currentPlayer = player;
            if (currentPlayer != null) {
                if (direction.equals("forward")) {
                    if (currentPlayer.fastForward2(cncRate.speed, fromPositionInSeconds)) {
                        newState = CNCPlayerState.FAST_FORWARD;
                    }
                } else if (direction.equals("backward")) {
                    if (currentPlayer.rewind2(cncRate.speed, fromPositionInSeconds)) {
                        newState = CNCPlayerState.FAST_BACKWARD;
                    }
                }
            } else {
                logError(TAG, null, () -> "[ERROR] onSeek() called, even no client has been connected on the CNC channel!");
            }
            listener.onSeekStarted(fromPositionInSeconds, direction, cncRate);
            CNCMessage response = CNCMessageBuilder.buildPlayerStateResponse(cncMessage, newState, cncRate);
            if (!cncServer.sendMessage(response)) {
                logError(TAG, null, () -> "[ERROR] onSeek(): Failed to send message because CNC already disconnected. -> Shutdown");
                shutdown2();
            }
        }

        @Override
        public void onTrackEnd() {
            logInfo(TAG, null, () -> "onTrackEnd()");
            // The metering report runs before the state machine moves on, so the played time of
            // the finished track is captured.
            createMeteringReport2();
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.transitionPlaybackFinished();
            } else {
                logError(TAG, null, () -> "[ERROR] onTrackEnd() called, even no client has been connected on the CNC channel!");
            }
            listener.onTrackEnd();
        }

        @Override
        public CNCPlayerState onSeekToPosition(int toPositionInSeconds) {
            logInfo(TAG, null, () -> "onSeekToPosition(): toPosition = " + toPositionInSeconds);
            PCMPlayer currentPlayer = player;
            if (currentPlayer != null) {
                listener.onSeekedToPosition(currentPlayer.getPlaybackPosition(), toPositionInSeconds);
                // Converts seconds to microseconds for the player, e.g. 90 s becomes 90,000,000
                // µs, and returns the player's resulting state.
                return currentPlayer.seekToPosition((int) TimeUnit.SECONDS.toMicros(toPositionInSeconds));
            } else {
                logError(TAG, null, () -> "[ERROR] onSeekToPosition() called, even no client has been connected on the CNC channel!");
            }
            // Without a player the seek is answered as UNCHANGED_OK.
            return CNCPlayerState.UNCHANGED_OK;
        }

        @Override
        public void onResume() {
            logInfo(TAG, null, () -> "onResume()");
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                // The state machine transitions before the player resumes its stream task and
                // returns to normal playback.
                currentStateMachine.transitionResume();
                PCMPlayer currentPlayer = player;
                if (currentPlayer != null) {
                    currentPlayer.resumeStreamTask();
                    currentPlayer.normalPlayback2(false);
                    listener.onResume(currentPlayer.getPlaybackPosition());
                } else {
                    listener.onResume(0);
                }
            } else {
                logError(TAG, null, () -> "[ERROR] onResume() called, even no client has been connected on the CNC channel!");
            }
        }

        @Override
        public void onPause() {
            logInfo(TAG, null, () -> "onPause()");
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.transitionPause();
                PCMPlayer currentPlayer = player;
                if (currentPlayer != null) {
                    // The position is read before the stream task is paused, so the listener gets
                    // the point where playback stopped.
                    int pausedAtPosition = currentPlayer.getPlaybackPosition();
                    currentPlayer.pauseStreamTask();
                    listener.onPause(pausedAtPosition);
                } else {
                    listener.onPause(0);
                }
            } else {
                logError(TAG, null, () -> "[ERROR] onPause() called, even no client has been connected on the CNC channel!");
            }
        }

        @Override
        public void onStop() {
            logInfo(TAG, null, () -> "onStop()");
            // Metering runs before the stop transition so the played time is recorded while the
            // player still holds its stream task.
            createMeteringReport2();
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.transitionStop();
                PCMPlayer currentPlayer = player;
                if (currentPlayer != null) {
                    listener.onStop(currentPlayer.getPlaybackPosition());
                } else {
                    listener.onStop(0);
                }
            } else {
                logError(TAG, null, () -> "[ERROR] onStop() called, even no client has been connected on the CNC channel!");
            }
        }

        @Override
        public void stopInterruption() {
            logInfo(TAG, null, () -> "stopInterruption()");

            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.stopInterruption();
            } else {
                logError(TAG, null, () -> "[ERROR] stopInterruption() called, even no client has been connected on the CNC channel!");
            }
        }

        @Override
        public void onDisconnect() {
            logInfo(TAG, null, () -> "onDisconnect()");
            // Metering and position are read before shutdownStateMachineAndPlayer2 clears the
            // player; unlike shutdown2, the CNCServer itself is left running.
            createMeteringReport2();
            mediaAppInfo.setActive(false);
            PCMPlayer currentPlayer = player;
            if (currentPlayer != null) {
                listener.onDisconnect(currentPlayer.getPlaybackPosition());
            } else {
                listener.onDisconnect(0);
            }
            shutdownStateMachineAndPlayer2();
        }

        @Override
        public void onPlayModeUpdate(CNCRepeatScope repeatScope, boolean isShuffled) {
            logInfo(TAG, null, () -> "onPlayModeUpdate(): repeatScope = " + repeatScope + ", isShuffled = " + isShuffled);
            listener.onPlayModeUpdated(repeatScope, isShuffled);
        }

        @Override
        public void onPlayAllowed() {
            logInfo(TAG, null, () -> "onPlayAllowed()");
            //The play allowed message resets the interrupted state
            clearInterruptedState2();

            // clearInterruptedState2 may already have shut everything down after a failed send, in
            // which case the state machine is null here and only an error is logged.
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.setPlayAllowed(true);
            } else {
                logError(TAG, null, () -> "[ERROR] onPlayAllowed() called, even no client has been connected on the CNC channel!");
            }
            listener.onPlayAllowed();
        }

        @Override
        public void onRemoteBufferSpaceUpdated(int bufferSpaceInSeconds) {
            logInfo(TAG, null, () -> "onRemoteBufferSpaceUpdated(): bufferSpaceInSeconds = " + bufferSpaceInSeconds);
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.setRemoteBufferSpace(bufferSpaceInSeconds);
            } else {
                logError(TAG, null, () -> "[ERROR] onRemoteBufferSpaceUpdated() called, even no client has been connected on the CNC channel!");
            }
        }

        @Override
        public void onSyncStart() {
            logInfo(TAG, null, () -> "onSyncStart()");
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.startSynchronizing();
            } else {
                logError(TAG, null, () -> "[ERROR] onSyncStart() called, even no client has been connected on the CNC channel!");
            }
        }

        @Override
        public void onSyncStop() {
            logInfo(TAG, null, () -> "onSyncStop()");
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                currentStateMachine.stopSynchronizing();
            } else {
                logError(TAG, null, () -> "[ERROR] onSyncStop() called, even no client has been connected on the CNC channel!");
            }
        }

        @Override
        public boolean isSkipPossible(int positionSeconds) {
            logInfo(TAG, null, () -> "isSkipPossible(): Steps = " + positionSeconds);
            boolean skipPossible = listener.isSkipPossible(positionSeconds);

            // If a skip is possible, the local buffer is flushed right away
            if (skipPossible) {
                logInfo(TAG, null, () -> "isSkipPossible(): Skip is possible. -> INSTANT FLUSH!");
                PCMPlayer currentPlayer = player;
                if (currentPlayer != null) {

                    //Stop decoding and buffering before the local buffer is flushed
                    currentPlayer.stopDecodingAndBuffering2();

                    // The local buffer is flushed only after the remote side was told to flush, so
                    // both sides drop their buffered audio together.
                    if (cncServer.sendMessage(CNCMessageBuilder.buildFlushBuffer())) {
                        currentPlayer.flushLocalBuffer2();
                    } else {
                        logError(TAG, null, () -> "[ERROR] isSkipPossible(): Failed to send message because CNC already disconnected. -> Shutdown");
                        shutdown2();
                        return false;
                    }
                } else {
                    logError(TAG, null, () -> "[ERROR] isSkipPossible() called, even no client has been connected on the CNC channel! -> Shutdown");
                    shutdown2();
                    return false;
                }
            }

            return skipPossible;
        }

        @Override
        public void performSkip(int positionSeconds) {
            logInfo(TAG, null, () -> "performSkip(): Steps = " + positionSeconds);
            listener.performSkip(positionSeconds);
        }

        @Override
        public boolean isInterrupted() {
            logInfo(TAG, null, () -> "isInterrupted()");
            AudioStateMachine currentStateMachine = stateMachine;
            if (currentStateMachine != null) {
                return currentStateMachine.isInterrupted();
            } else {
                logError(TAG, null, () -> "[ERROR] isInterrupted() called, even no client has been connected on the CNC channel!");
            }
            // Without a state machine the answer is true, interrupted.
            return true;
        }
    }

    /**
     * Turns player events into CNC messages or app listener calls.
     */
    public class AudioServerPlayerListener implements PCMPlayer.PlayerListener {

        @Override
        public void onBufferFlushStart() {
            logDebug(TAG, null, () -> "onBufferFlushNeeded()");
            // A failed flush message means the channel is gone, so the server shuts down.
            if (!cncServer.sendMessage(CNCMessageBuilder.buildFlushBuffer())) {
                logError(TAG, null, () -> "[ERROR] onBufferFlushNeeded(): Failed to send message because CNC already disconnected. -> Shutdown");
                shutdown2();
            }
        }

        @Override
        public void onBufferFlushEnd() {
            logDebug(TAG, null, () -> "onAudioSourceReplaced()");
            //The audio source was replaced, so report the metering of the current sink
            createMeteringReport2();
        }

        @Override
        public void onPlaybackChanged() {
            logDebug(TAG, null, () -> "onPlaybackFailed()");
            // Forwarded to the app listener's onPlaybackFailed.
            listener.onPlaybackFailed();
        }

        @Override
        public void onMetadataChanged() {
            logDebug(TAG, null, () -> "onMetaDataChanged()");
            // Metadata changes from the player use the same versioned send as app-triggered
            // changes.
            sendMetadataChanged();
        }
    }

    /**
     * Callbacks to the app; every position argument is in seconds and is 0 when no player exists
     * at the time of the call.
     */
    public interface AudioServerListener {
        void onStartBuffering(int positionInSeconds);

        void onStopBuffering(int positionInSeconds);

        void onDisconnect(int positionInSeconds);

        void onPlaybackFailed();

        /**
         * Called to create a metering report
         *
         * @param streamTask         The currently active stream task
         * @param playedDurationInMs The played duration up to the point the report is created
         */
        void onMeteringReport(StreamTask streamTask, long playedDurationInMs);

        void onTrackEnd();

        void onStop(int pausedAtPositionInSeconds);

        void onPause(int pausedAtPositionInSeconds);

        void onResume(int positionInSeconds);

        void onSeekStarted(int currentPositionInSeconds, String direction, CNCRate rate);

        void onSeekedToPosition(int currentPositionInSeconds, int endPositionInSeconds);

        /**
         * The returned value decides whether isSkipPossible flushes both buffers.
         */
        boolean isSkipPossible(int positionSeconds);

        void performSkip(int positionSeconds);

        void onPlayAllowed();

        void onPlayModeUpdated(CNCRepeatScope repeatScope, boolean newShuffleStateIsShuffled);
    }
}
