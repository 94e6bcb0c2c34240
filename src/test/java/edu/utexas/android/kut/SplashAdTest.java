package edu.utexas.android.kut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.jacobsmedia.activity.VideoPlayerActivity;
import com.quavaren.wallaby.SplashAdManager;
import com.quavaren.wallaby.ui.SplashAdActivity;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash ad the config names runs after the config, before the permission prompts. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private static final String IMAGE = "'http://localhost:8765/images/splash.png'";
    private static final String VIDEO = "http://localhost:8765/stream/kut.wav";
    private static final String NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    /** Starts the app with this splash ad, last shown minutesAgo (-1: never). */
    private static MainActivity start(String splashAd, long minutesAgo) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Stage.serveSetting("splashAd", splashAd);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("notifications_asked", false)
                .putLong("splash_ad_timestamp", minutesAgo < 0 ? 0 : System.currentTimeMillis() - minutesAgo * 60_000).commit();
        return Stage.startWithConfig().get();
    }

    /** Runs the splash screen the app started as the user does, and hands its result back. */
    private static <T extends Activity> void run(MainActivity app, Class<T> screen, Consumer<T> user) {
        Intent intent = Stage.startedForResult(app, SplashAdManager.REQUEST_CODE);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        user.accept(activity);
        assertTrue(activity.isFinishing());
        shadowOf(app).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        Stage.idleUntil(() -> true);
        assertTrue(app.isSplashAdComplete(() -> { }));
    }

    @Test
    public void imageSplashOpensItsWebLinkThenThePromptsAndQueuedWorkFollow() {
        MainActivity app = start("{type:3,settings:{imageLink:" + IMAGE + ",webLink:'https://www.kut.org/'}}", -1);
        boolean[] ran = {false};
        assertFalse(app.isSplashAdComplete(() -> ran[0] = true));
        assertNull(Stage.requested(app));
        run(app, SplashAdActivity.class, splash -> {
            ImageView image = splash.findViewById(R.id.splashAdImage);
            // The image loader hands out images in batches, 100 ms apart.
            Stage.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable() != null;
            });
            image.performClick();
        });
        assertEquals("https://www.kut.org/", Stage.openedLink(app));
        assertTrue(ran[0]);
        assertEquals(NOTIFICATIONS, Stage.requested(app));

        // Started again within 30 minutes: no splash ad.
        assertNull(Stage.startedForResult(Stage.startWithConfig().get(), SplashAdManager.REQUEST_CODE));
    }

    @Test
    public void eachTypeRunsAndEnds() {
        // 1 and 4: the ad loads and is dismissed, or fails to load; then the prompts.
        MainActivity app = start("{type:1,settings:{adUnit:'kut-1'}}", -1);
        assertEquals("kut-1", app.get_splashAdManager().getInterstitialAd().getAdUnitId());
        assertEquals(NOTIFICATIONS, Stage.requested(app));
        again(app);
        assertEquals(NOTIFICATIONS, Stage.requested(start("{type:1,settings:{adUnit:''}}", -1)));
        app = start("{type:4,settings:{adUnit:'kut-4'}}", -1);
        assertEquals("kut-4", app.get_splashAdManager().getAppOpenAd().getAdUnitId());
        again(app);

        // 2: an ad video without controls or button returns at its end.
        app = start("{type:2,settings:{link:'" + VIDEO + "'}}", -1);
        run(app, VideoPlayerActivity.class, video -> {
            VideoView view = video.findViewById(R.id.videoPlayerVideo);
            assertEquals(VIDEO, shadowOf(view).getVideoURIString());
            assertEquals(View.GONE, video.findViewById(R.id.videoPlayerButton).getVisibility());
            shadowOf(view).getOnCompletionListener().onCompletion(null);
        });
        assertNull(Stage.openedLink(app));

        // 3: a video whose button opens the web link.
        app = start("{type:3,settings:{videoLink:'" + VIDEO + "',webLinkText:'Visit KUT',webLink:'https://www.kut.org/'}}", -1);
        run(app, VideoPlayerActivity.class, video -> {
            Button button = video.findViewById(R.id.videoPlayerButton);
            assertEquals("Visit KUT", button.getText().toString());
            button.performClick();
        });
        assertEquals("https://www.kut.org/", Stage.openedLink(app));

        // 3: an image without a web link cannot be tapped and closes after its time.
        run(start("{type:3,settings:{imageLink:" + IMAGE + ",timeout:2}}", -1), SplashAdActivity.class, splash -> {
            assertFalse(splash.findViewById(R.id.splashAdImage).performClick());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        });
    }

    /** Half an hour later in the same session, the ad already loaded for the unit shows and ends. */
    private static void again(MainActivity app) {
        app.getSharedPreferences("settings", 0).edit().putLong("splash_ad_timestamp", 0).commit();
        app.checkSplashAd();
        Stage.idleUntil(() -> true);
        assertTrue(app.isSplashAdComplete(() -> { }));
    }

    private static boolean shown(String splashAd, long minutesAgo) {
        MainActivity app = start("{type:3,settings:{imageLink:" + IMAGE + "}," + splashAd + "}", minutesAgo);
        return Stage.startedForResult(app, SplashAdManager.REQUEST_CODE) != null;
    }

    @Test
    public void limitHours() {
        // -1: on the first start of the process only; 2: two hours apart; 0: half an hour apart.
        assertTrue(shown("limitHours:-1", -1));
        assertFalse(shown("limitHours:-1", 31));
        assertFalse(shown("limitHours:2", 31));
        assertTrue(shown("limitHours:2", 121));
        assertTrue(shown("limitHours:0", 31));
    }
}
