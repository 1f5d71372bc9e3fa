/*
 * Drives the alert-sound helpers and the media-player service under Robolectric, and checks their
 * effects through shadows instead of real audio. SoundUtil is checked through the shadow of its
 * SoundPool. WaveSound and MediaPlayerService are checked through a create listener that collects
 * each ShadowMediaPlayer made, while a media-info provider gives every source a duration so a
 * player can start. The service takes commands only by broadcast and replies by broadcast, so each
 * test idles the main looper after sending and then reads what was broadcast or which receivers
 * are still registered.
 */
package com.tortarel.JustErp.lib.logic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.service.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** C10: alert sounds (SoundUtil, WaveSound) and the broadcast-driven MediaPlayerService. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void C10_alertSoundsPlay() {
        // SoundUtil is a singleton, so init binds it to this test's application. Its pool is read
        // by reflection under its field name, and its played list is cleared so that sounds from
        // earlier cannot satisfy the checks below.
        SoundUtil sounds = SoundUtil.getInstance();
        sounds.init(app);
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        shadowOf(pool).clearPlayed();
        sounds.playEnd();
        sounds.playTip();
        // Advancing the main looper's fake clock by 300 ms lets any posted or delayed playback run
        // before the test asks which resources the pool played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.end));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tip));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source is reported as 800 ms long with no preparation delay, so a new player can
        // be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // Records the shadow of each MediaPlayer constructed from here on. One checkout-finish
        // sound must create exactly one player, and that player must already be in the STARTED
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        WaveSound.getInstance().playCheckoutFinish(app);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void C10_mediaPlayerServiceFollowsPlayPauseStopCommands() {
        // A 60-second track is long enough that it is still playing when the pause, resume and
        // stop commands arrive.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String track = "http://127.0.0.1/audio/order.mp3";
        Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1);
        List<String> statuses = new ArrayList<>();
        // Commands go out in play, pause, resume and stop order, and each carries the same track
        // URL. Idling after each send delivers it before the next one, so the replies come back in
        // the same order.
        for (int command : new int[]{MediaPlayerService.PLAY_MEDIA_PLAYER, MediaPlayerService.PAUSE_MEDIA_PLAYER,
                MediaPlayerService.RESUME_MEDIA_PLAYER, MediaPlayerService.STOP_MEDIA_PLAYER}) {
            app.sendBroadcast(new Intent(MediaPlayerService.BROADCAST_TO_SERVICE)
                    .putExtra(MediaPlayerService.PLAYER_FUNCTION_TYPE, command)
                    .putExtra(MediaPlayerService.PLAYER_TRACK_URL, track));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric keeps every broadcast sent through the application, including the commands.
        // Only intents with the service-to-activity action are the service's status replies.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (MediaPlayerService.SERVICE_TO_ACTIVITY.equals(i.getAction())) {
                statuses.add(i.getStringExtra(MediaPlayerService.PLAYER_STATUS_KEY));
            }
        }
        // Resume reports playing again rather than a status of its own. The first player created
        // must have the track URL as its data source.
        assertEquals(List.of("playing", "pause", "playing", "stopped"), statuses);
        assertEquals(DataSource.toDataSource(track), players.get(0).getDataSource());
    }

    @Test
    public void C10_mediaPlayerServiceListensOnceAndLetsGoOfItsPlayerWhenDestroyed() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The second startCommand imitates a repeated start. The receiver count must still be one,
        // so a repeated start must not register another receiver.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, commandReceivers());
        app.sendBroadcast(new Intent(MediaPlayerService.BROADCAST_TO_SERVICE)
                .putExtra(MediaPlayerService.PLAYER_FUNCTION_TYPE, MediaPlayerService.PLAY_MEDIA_PLAYER)
                .putExtra(MediaPlayerService.PLAYER_TRACK_URL, "http://127.0.0.1/audio/order.mp3"));
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service must unregister its command receiver and release its player,
        // which leaves the player's shadow in the END state.
        service.destroy();
        assertEquals(0, commandReceivers());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /**
     * Counts only the application's receivers whose filter includes the service's command action.
     * Any other receivers the app registered are ignored.
     */
    private long commandReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getIntentFilter().hasAction(MediaPlayerService.BROADCAST_TO_SERVICE)).count();
    }
}
