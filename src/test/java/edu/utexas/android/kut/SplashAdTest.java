package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.jacobsmedia.activity.VideoPlayerActivity;
import com.quavaren.wallaby.ui.SplashAdActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** J8: the splash ad the config names runs after the config, before the permission prompts. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private static final String IMAGE = "http://localhost:8765/images/splash.png";
    private static final String VIDEO = "http://localhost:8765/stream/kut.wav";

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the app with this splash ad, the last one shown minutesAgo, and notifications not yet asked. */
    private static MainActivity start(String splashAd, long minutesAgo) {
        Host.serveSettings("splashAd", splashAd);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putLong("splash_ad_timestamp", minutesAgo < 0 ? 0 : System.currentTimeMillis() - minutesAgo * 60_000)
                .putBoolean("notifications_asked", false).commit();
        return Stage.startWithConfig().get();
    }

    private static boolean notificationsAsked(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Runs the splash screen the app started, as the user does, and returns its result to the app. */
    private static <T extends Activity> T run(MainActivity app, Intent intent, Class<T> screen, java.util.function.Consumer<T> user) {
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        user.accept(activity);
        assertTrue(activity.isFinishing());
        shadowOf(app).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        Stage.idleUntil(() -> true);
        return activity;
    }

    @Test
    public void imageSplashOpensItsWebLinkThenThePromptsAndQueuedWorkFollow() {
        MainActivity app = start("{type:3,limitHours:0,settings:{imageLink:'" + IMAGE + "',webLink:'https://www.kut.org/'}}", -1);
        Intent intent = Host.startedForResult(app, 2455);
        assertEquals(SplashAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(IMAGE, intent.getDataString());
        boolean[] ran = {false};
        assertFalse(app.isSplashAdComplete(() -> ran[0] = true));
        assertFalse(notificationsAsked(app));

        run(app, intent, SplashAdActivity.class, splash -> {
            ImageView image = splash.findViewById(R.id.splashAdImage);
            // The image loader hands out its images in batches, 100 ms apart.
            Stage.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable() != null;
            });
            image.performClick();
        });
        assertEquals("https://www.kut.org/", Host.openedLink(app));
        assertTrue(ran[0]);
        assertTrue(app.isSplashAdComplete(() -> { }));
        assertTrue(notificationsAsked(app));

        // Started again within 30 minutes: no splash ad.
        app = Stage.startWithConfig().get();
        assertNull(Host.startedForResult(app, 2455));
    }

    @Test
    public void eachTypeRunsAndEnds() {
        // 1 and 4: the ad loads, shows and is dismissed, or fails to load; the prompts follow.
        MainActivity app = start("{type:1,limitHours:0,settings:{adUnit:'kut-interstitial'}}", -1);
        assertEquals("kut-interstitial", app.get_splashAdManager().getInterstitialAd().getAdUnitId());
        assertTrue(app.isSplashAdComplete(() -> { }));
        assertTrue(notificationsAsked(app));
        app = start("{type:1,limitHours:0,settings:{adUnit:''}}", -1);
        assertNull(app.get_splashAdManager().getInterstitialAd());
        assertTrue(app.isSplashAdComplete(() -> { }));
        assertTrue(notificationsAsked(app));
        app = start("{type:4,limitHours:0,settings:{adUnit:'kut-app-open'}}", -1);
        assertEquals("kut-app-open", app.get_splashAdManager().getAppOpenAd().getAdUnitId());
        assertTrue(app.isSplashAdComplete(() -> { }));

        // 2: an ad video without controls or button; its end returns, opening nothing.
        app = start("{type:2,limitHours:0,settings:{link:'" + VIDEO + "'}}", -1);
        Intent intent = Host.startedForResult(app, 2455);
        assertTrue(intent.getBooleanExtra("com.jacobsmedia.IS_DFP_AD", false));
        run(app, intent, VideoPlayerActivity.class, video -> {
            VideoView view = video.findViewById(R.id.videoPlayerVideo);
            assertEquals(VIDEO, shadowOf(view).getVideoURIString());
            assertEquals(View.GONE, video.findViewById(R.id.videoPlayerButton).getVisibility());
            shadowOf(view).getOnCompletionListener().onCompletion(null);
        });
        assertNull(Host.openedLink(app));
        assertTrue(app.isSplashAdComplete(() -> { }));

        // 3: a video whose button opens the web link.
        app = start("{type:3,limitHours:0,settings:{videoLink:'" + VIDEO + "',webLinkText:'Visit KUT',webLink:'https://www.kut.org/'}}", -1);
        run(app, Host.startedForResult(app, 2455), VideoPlayerActivity.class, video -> {
            Button button = video.findViewById(R.id.videoPlayerButton);
            assertEquals("Visit KUT", button.getText().toString());
            button.performClick();
        });
        assertEquals("https://www.kut.org/", Host.openedLink(app));

        // 3: an image without a web link cannot be tapped and closes after its time.
        app = start("{type:3,limitHours:0,settings:{imageLink:'" + IMAGE + "',timeout:2}}", -1);
        intent = Host.startedForResult(app, 2455);
        assertFalse(intent.getBooleanExtra("com.quavaren.wallaby.IS_IMAGE_CLICKABLE", true));
        run(app, intent, SplashAdActivity.class, splash -> {
            assertFalse(splash.findViewById(R.id.splashAdImage).performClick());
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        });
        assertNull(Host.openedLink(app));
        assertTrue(app.isSplashAdComplete(() -> { }));
    }

    private static boolean shown(MainActivity app) {
        return Host.startedForResult(app, 2455) != null;
    }

    @Test
    public void limitHoursAndWifiOnly() {
        String image = "settings:{imageLink:'" + IMAGE + "'}}";
        // -1: on the first start of the process only.
        assertTrue(shown(start("{type:3,limitHours:-1," + image, -1)));
        assertFalse(shown(start("{type:3,limitHours:-1," + image, 31)));
        // 2: two hours between showings.
        assertFalse(shown(start("{type:3,limitHours:2," + image, 31)));
        assertTrue(shown(start("{type:3,limitHours:2," + image, 121)));
        // 0: half an hour is enough.
        assertTrue(shown(start("{type:3,limitHours:0," + image, 31)));

        // Wi-fi only: not on the host's mobile network, on an unmetered wi-fi.
        assertFalse(shown(start("{type:3,limitHours:0,wifiOnly:true," + image, -1)));
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertTrue(shown(start("{type:3,limitHours:0,wifiOnly:true," + image, -1)));
    }
}
