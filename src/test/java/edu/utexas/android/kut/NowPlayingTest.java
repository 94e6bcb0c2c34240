/*
 * Checks the now-playing area in the menu. press clicks its play button and advances the main
 * looper one second, so the media player can prepare and start or stop. assertArea then reads the
 * area's text, the button's selected state and the image. Robolectric's media player plays only
 * the URLs that stream registers, so any other URL fails to play. The first test plays and stops
 * the configured stream, then taps the description to return home. The second moves the feature
 * out of home through the served config, picks quality through the settings preference, lets a
 * short stream end and plays an unregistered URL.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quavaren.wallaby.util.NowPlayingBroadcast;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The menu's play button plays and stops the station, and the now-playing area follows. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    /**
     * The area's text while playing, then once stopped.
     */
    private static final String PLAYING = "KUT 90.5 live";
    private static final String STOPPED = "KUT 90.5, Austin's NPR station";

    private static void stream(String url, int durationMs) {
        // 500 is the preparation delay in milliseconds before the player reports it is prepared;
        // durationMs is how long playback lasts before it completes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 500));
    }

    private static void press(MainActivity activity) {
        activity.getBinding().getNowPlayingPlayButton().performClick();
        // One second covers the 500 ms preparation delay, so the player has started or stopped
        // before the asserts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertArea(MainActivity activity, String text, boolean playing, boolean image) {
        MainActivity.BindingWrapper binding = activity.getBinding();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_player_container).getVisibility());
        assertEquals(text, binding.getNowPlayingDescription().getText().toString());
        assertEquals(playing, binding.getNowPlayingPlayButton().isSelected());
        // A missing image is GONE rather than INVISIBLE, so it takes no space.
        assertEquals(image ? View.VISIBLE : View.GONE, binding.getNowPlayingImage().getVisibility());
    }

    @Test
    public void playStopAndShowThePlayingFeature() {
        Stage.servers();
        stream("http://localhost:8765/stream/kut.wav", 120_000);
        MainActivity activity = Stage.startWithConfig().get();
        // Before anything has played, the area is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_player_container).getVisibility());
        press(activity);
        assertArea(activity, PLAYING, true, true);
        press(activity);
        assertArea(activity, STOPPED, false, false);

        // The playing feature is a home tab: its description clears what was opened over home.
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        Stage.idleUntil(() -> activity.get_homeFragment().getChildFragmentManager().getBackStackEntryCount() == 1);
        // The playing feature is a home tab, so tapping its description clears the stack back to
        // 0.
        activity.getBinding().getNowPlayingDescription().performClick();
        Stage.idleUntil(() -> activity.get_homeFragment().getChildFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void qualityStreamEndErrorAndAFeatureOutsideHome() {
        // Feature 1 becomes a menu item with no parent, so it is outside home; its empty
        // nowPlayingImage hides the image, and streamUrlHigh points at the 2-second stream.
        Stage.serveConfig(json -> json.getJSONArray("features").getJSONObject(1).put("displayType", "MENU_ITEM").put("nowPlayingImage", "")
                .put("streamUrlHigh", "http://localhost:8765/stream/high.wav").remove("parent"));
        stream("http://localhost:8765/stream/high.wav", 2_000);
        MainActivity activity = Stage.startWithConfig().get();
        // commit writes the preference synchronously, so the next press already reads HIGH.
        activity.getSharedPreferences("settings", 0).edit().putString("com.quavaren.wallaby.STREAM_QUALITY", "HIGH").commit();
        // The high-quality stream plays, without an image.
        press(activity);
        assertArea(activity, PLAYING, true, false);
        // The stream ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertArea(activity, STOPPED, false, false);

        // A feature outside home opens on a screen of its own.
        activity.getBinding().getNowPlayingDescription().performClick();
        // Outside home, the feature opens on another screen, whose intent names the fragment class
        // to show.
        assertEquals("com.quavaren.wallaby.AudioPlayerFragment",
                shadowOf(activity).getNextStartedActivity().getStringExtra("com.quavaren.wallaby.FRAGMENT_CLASS"));

        // The low-quality stream (here the unplayable default URL) fails.
        activity.getSharedPreferences("settings", 0).edit().putString("com.quavaren.wallaby.STREAM_QUALITY", "LOW").commit();
        // No media info is registered for the low-quality URL, so preparing it fails and the area
        // stays stopped.
        press(activity);
        assertArea(activity, STOPPED, false, false);

        // Told of the playing feature without a fragment class, the area shows the feature's own.
        NowPlayingBroadcast bare = new NowPlayingBroadcast();
        // The feature is copied from the last broadcast the activity received, leaving the
        // fragment class unset.
        bare._feature = activity.get_lastNowPlayingBroadcast()._feature;
        bare.send(activity);
        Stage.idleUntil(() -> true);
        activity.getBinding().getNowPlayingDescription().performClick();
        assertEquals("com.quavaren.wallaby.AudioPlayerFragment",
                shadowOf(activity).getNextStartedActivity().getStringExtra("com.quavaren.wallaby.FRAGMENT_CLASS"));
    }
}
