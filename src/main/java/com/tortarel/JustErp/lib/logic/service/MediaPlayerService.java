/*
 * Plays one audio stream at a time and is driven by broadcasts. Commands arrive with action
 * BROADCAST_TO_SERVICE, carrying a function code and an optional track URL, and playerReceiver
 * dispatches them. State changes go back out as SERVICE_TO_ACTIVITY broadcasts whose
 * PLAYER_STATUS_KEY extra holds a status word. The first start command registers the receiver, and
 * every start command refreshes the cookie header used for sources on the MapiConfig.URL_ROOT
 * host. The single mPlayer is created on demand and released on stop, on a track change and on
 * destroy.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayerService extends Service {

    /**
     * Action this service listens for; PLAYER_FUNCTION_TYPE carries one of the codes 1 to 5 below,
     * and PLAYER_TRACK_URL carries the stream URL.
     */
    public static final String BROADCAST_TO_SERVICE = "com.mediaplayer.playerfunction";
    /**
     * Action of the status broadcasts; PLAYER_STATUS_KEY holds playing, pause, stopped,
     * erroronplaying or completed.
     */
    public static final String SERVICE_TO_ACTIVITY = "com.mediaplayer.currentPlayerStatus";
    public static final String PLAYER_FUNCTION_TYPE = "playerfunction";
    public static final String PLAYER_TRACK_URL = "trackURL";
    public static final String PLAYER_STATUS_KEY = "PlayerCurrentStatus";
    public static final int PLAY_MEDIA_PLAYER = 1;
    public static final int PAUSE_MEDIA_PLAYER = 2;
    public static final int RESUME_MEDIA_PLAYER = 3;
    public static final int STOP_MEDIA_PLAYER = 4;
    public static final int CHANGE_PLAYER_TRACK = 5;
    private MediaPlayer mPlayer;
    /**
     * Holds the Cookie header for URL_ROOT; it is refreshed on every start command and sent only
     * with sources on that host and scheme.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    // Registered by the first start command and unregistered in onDestroy.
    private boolean receiverRegistered;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched ignoring case. A missing URL leaves data_source empty, which
            // startMediaPlayer ignores, and a missing or unknown function code (0 by default) does
            // nothing.
            if (BROADCAST_TO_SERVICE.equalsIgnoreCase(intent.getAction())) {
                String data_source = "";
                if (intent.hasExtra(PLAYER_TRACK_URL))
                    data_source = intent.getStringExtra(PLAYER_TRACK_URL);
                int functionType = intent.getIntExtra(PLAYER_FUNCTION_TYPE,0);
                switch (functionType) {
                    case PLAY_MEDIA_PLAYER:
                        startMediaPlayer(data_source);
                        break;
                    case PAUSE_MEDIA_PLAYER:
                        pausePlayer();
                        break;
                    case RESUME_MEDIA_PLAYER:
                        resumePlayer();
                        break;
                    case STOP_MEDIA_PLAYER:
                        stopPlayer();
                        break;
                    case CHANGE_PLAYER_TRACK:
                        changeTrack(data_source);
                        break;
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter(BROADCAST_TO_SERVICE);
        // Registration happens once per instance; later start commands only re-announce "playing"
        // and refresh the cookie.
        if (!receiverRegistered) {
            registerReceiver(playerReceiver, intentFilter);
            receiverRegistered = true;
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                sendPlayerStatus("playing");
            }
        }
        // Cookies set after this call reach new tracks only after another start command.
        headers.put("Cookie", CookieManager.getInstance().getCookie(MapiConfig.URL_ROOT));
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance registers the receiver again and has no player.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(playerReceiver);
        }
        // This runs after unregistering, and it still broadcasts "stopped" if a player existed.
        stopPlayer();
    }

    private void pausePlayer() {
        if (mPlayer != null) {
            // Acts only on a playing player, so a repeated pause sends no second status.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                sendPlayerStatus("pause");
            }
        }
    }

    private void resumePlayer() {
        // After a stop the field is null, so a resume that follows a stop does nothing.
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                sendPlayerStatus("playing");
            }
        }
    }

    private void changeTrack(String url) {
        // The old player is released first because setDataSource is accepted only by a player in
        // its idle state; startMediaPlayer then creates a fresh one.
        stopPlayer();
        startMediaPlayer(url);
    }

    /**
     * A released MediaPlayer cannot be reused, so the field is nulled. A status is sent only if a
     * player existed. stop() throws while the track is not prepared (still loading, failed to load
     * or failed to play); the player is released all the same.
     */
    private void stopPlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
            sendPlayerStatus("stopped");
        }
    }

    /**
     * Sets the source and prepares asynchronously, and playback starts in onPrepared. An existing
     * player is reused, which only works for one that has no source yet, so a track change goes
     * through changeTrack. Exceptions from these setup calls are printed, and mPlayer is left in
     * place.
     */
    public void startMediaPlayer(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Uri source = Uri.parse(url);
            mPlayer.setDataSource(this, source, headersFor(source));
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Only the listed extra codes send erroronplaying. Returning false makes
                    // MediaPlayer call the completion listener as well, so an error is followed by
                    // "completed".
                    switch (extra) {
                        case 100:
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            sendPlayerStatus("erroronplaying");
                            break;
                        case MediaPlayer.MEDIA_ERROR_IO:
                            sendPlayerStatus("erroronplaying");
                            break;
                    }
                    return false;
                }
            });
            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.e("onBufferingUpdate", percent + "");
                }
            });
            // When this runs from playerReceiver on the main thread, player events are posted to
            // that thread's looper, so onPrepared cannot fire before the listener below is set.
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    Log.e("onPrepared", "Yes");
                    sendPlayerStatus("playing");
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("onCompletion", "Yes");
                    sendPlayerStatus("completed");
                }
            });
            mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cookie headers only when both scheme and host of the source match URL_ROOT,
     * ignoring case; an http source on the same host as an https root, or a source on any other
     * host, gets an empty map.
     */
    private Map<String, String> headersFor(Uri source) {
        Uri root = Uri.parse(MapiConfig.URL_ROOT);
        if (root.getHost() != null && root.getHost().equalsIgnoreCase(source.getHost())
                && root.getScheme() != null && root.getScheme().equalsIgnoreCase(source.getScheme())) {
            return headers;
        }
        return new HashMap<String, String>();
    }

    private void sendPlayerStatus(String playerCurrentStatus) {
        // No package or component is set, so every receiver registered for SERVICE_TO_ACTIVITY
        // gets the status.
        Intent i = new Intent();
        i.setAction(SERVICE_TO_ACTIVITY);
        i.putExtra(PLAYER_STATUS_KEY, playerCurrentStatus);
        sendBroadcast(i);
    }
}
