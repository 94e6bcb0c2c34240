package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quavaren.wallaby.AudioPlayerFragment;
import com.quavaren.wallaby.FragmentContainerActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J7: the menu's play button plays and stops the station, and the now-playing area follows. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    private static final String STREAM = "http://localhost:8765/stream/kut.wav";
    private static final String HIGH = "http://localhost:8765/stream/high.wav";

    private static void pressPlay(MainActivity activity) {
        activity.getBinding().getNowPlayingPlayButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The area's text and button, and the image that shows while playing with one. */
    private static void assertArea(MainActivity activity, String text, boolean playing, boolean image) {
        MainActivity.BindingWrapper binding = activity.getBinding();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_player_container).getVisibility());
        assertEquals(text, binding.getNowPlayingDescription().getText().toString());
        assertEquals(playing, binding.getNowPlayingPlayButton().isSelected());
        assertEquals(image ? View.VISIBLE : View.GONE, binding.getNowPlayingImage().getVisibility());
    }

    @Test
    public void playStopAndShowThePlayingFeature() {
        Stage.servers();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(120_000, 500));
        MainActivity activity = Stage.startWithConfig().get();
        assertEquals(View.GONE, activity.findViewById(R.id.menu_player_container).getVisibility());

        pressPlay(activity);
        assertArea(activity, "KUT 90.5 live", true, true);
        pressPlay(activity);
        assertArea(activity, "KUT 90.5, Austin's NPR station", false, false);

        // The playing feature sits in the home tabs: its description clears what is opened on top.
        ListView menu = activity.findViewById(R.id.left_drawer);
        menu.performItemClick(null, 3, 3);
        Stage.idleUntil(() -> activity.get_homeFragment().getChildFragmentManager().getBackStackEntryCount() == 1);
        activity.getBinding().getNowPlayingDescription().performClick();
        Stage.idleUntil(() -> activity.get_homeFragment().getChildFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void qualityStreamEndErrorAndAFeatureOutsideHome() {
        Host.serve(json -> {
            JSONObject feature = Host.feature(json, 11);
            feature.remove("parent");
            feature.remove("nowPlayingImage");
            feature.remove("image");
            feature.put("displayType", "MENU_ITEM").put("streamUrlHigh", HIGH);
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HIGH), new ShadowMediaPlayer.MediaInfo(2_000, 500));
        MainActivity activity = Stage.startWithConfig().get();
        activity.getSharedPreferences("settings", 0).edit().putString("com.quavaren.wallaby.STREAM_QUALITY", "HIGH").commit();

        // The high-quality stream plays; without an image none shows.
        pressPlay(activity);
        assertTrue(activity.audioManager.isPlaying());
        assertArea(activity, "KUT 90.5 live", true, false);
        // The stream ends: stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertArea(activity, "KUT 90.5, Austin's NPR station", false, false);

        // A feature outside home opens its own screen.
        activity.getBinding().getNowPlayingDescription().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AudioPlayerFragment.class.getName(), intent.getStringExtra("com.quavaren.wallaby.FRAGMENT_CLASS"));

        // The low-quality stream (the default URL here) cannot be played: stopped.
        activity.getSharedPreferences("settings", 0).edit().putString("com.quavaren.wallaby.STREAM_QUALITY", "LOW").commit();
        pressPlay(activity);
        assertFalse(activity.audioManager.isPlaying());
        assertArea(activity, "KUT 90.5, Austin's NPR station", false, false);
    }
}
