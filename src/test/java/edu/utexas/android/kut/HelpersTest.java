/*
 * Exercises what MainActivity offers the features it hosts. These are sharing, opening a website
 * on a FragmentContainerActivity screen, logging screen views to the config's analytics tracker,
 * the audio features and store URL from the config, and routing a Play Services resolution result
 * back to the fragment that asked for it. The result helper calls the activity's onActivityResult
 * by reflection, as the system would after a resolution, and ResolvingFragment records whatever
 * reaches it. Other tests check that back closes stacked preroll dialogs newest first, that the
 * banner hides behind the open menu, and that an alarm start's wake lock is released once the
 * activity has been up.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.quavaren.wallaby.AlarmReceiver;
import com.quavaren.wallaby.BannerAdFragment;
import com.quavaren.wallaby.FormToEmailFragment;
import com.quavaren.wallaby.FragmentContainerActivity;
import com.quavaren.wallaby.PrerollDialogFragment;
import com.quavaren.wallaby.WebLinkFragment;
import com.quavaren.wallaby.feature.Feature;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the activity offers to features. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Keeps the result the activity routes back to it. */
    public static class ResolvingFragment extends Fragment {
        /**
         * Stays 0 until onActivityResult reaches this fragment, so 0 means nothing was routed to
         * it.
         */
        int _resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            _resultCode = resultCode;
        }
    }

    private static void result(MainActivity activity, int requestCode, int resultCode) {
        // onActivityResult is protected on Activity, hence the reflective call; the data intent
        // passed is null.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, null));
    }

    @Test
    public void featuresShareOpenWebsitesLogAndResolve() throws Exception {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();

        // The station's share button opens the share chooser with its text.
        activity.get_homeFragment().requireView().findViewById(R.id.audioPlayerShare).performClick();
        // The started intent is a chooser; its EXTRA_INTENT holds the actual share intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I'm listening to KUT 90.5", share.getStringExtra(Intent.EXTRA_TEXT));

        // A website opens on its own screen, its link passed through the sign-in client.
        activity.showWebsite(R.string.app_name, 0, "http://localhost:8765/images/logo.png");
        // The website intent is built into a real screen so the test can see which fragment it
        // shows and which URL it loads.
        Intent website = shadowOf(activity).getNextStartedActivity();
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, website).setup().get();
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof WebLinkFragment);
        // "?user_level=0" is appended to the link before the WebView loads it.
        assertEquals("http://localhost:8765/images/logo.png?user_level=0",
                shadowOf((android.webkit.WebView) page.requireView().findViewById(R.id.webLinkWebView)).getLastLoadedUrl());

        // Opening a feature is logged to the config's analytics tracker.
        Stage.openFromMenu(activity, "Contact us");
        // newTracker with the config's tracking id gives back the tracker the activity logged to;
        // its _sentHits list keeps sent hits in order, so the newest hit is last.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).newTracker("UA-0000000-1")._sentHits;
        Map<String, String> hit = hits.get(hits.size() - 1);
        // "&ea" is the hit's event action and "&el" its label, here the opened feature's name.
        assertEquals("SCREEN_VIEW", hit.get("&ea"));
        assertEquals("Contact us", hit.get("&el"));

        // The audio features, and the store link, come from the config.
        assertEquals(2, activity.getAudioPlayerFeatures().size());
        assertEquals(Feature.FeatureType.AUDIO_PLAYER, activity.getAudioPlayerFeatures().get(1)._type);
        assertEquals("market://details?id=edu.utexas.android.kut", activity.getStoreUrl());

        // A Play Services resolution's result goes back to the fragment that started it, for its request code only.
        ResolvingFragment fragment = new ResolvingFragment();
        // commitNow adds the fragment at once, so it is attached before the resolution names it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "resolving").commitNow();
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(activity, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        activity.startResolutionForResult(fragment, new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "resolve", resolution)), 77);
        // A result for request code 76 while 77 is pending is not routed, so the fragment's code
        // stays 0.
        result(activity, 76, 6);
        assertEquals(0, fragment._resultCode);
        activity.startResolutionForResult(fragment, new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "resolve", resolution)), 77);
        // With 77 pending again, the matching result carries code 7 through to the fragment.
        result(activity, 77, 7);
        assertEquals(7, fragment._resultCode);
    }

    @Test
    public void backGoesToTheNewestPrerollAndTheBannerHidesBehindTheMenu() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        // Two instances of the same preroll are shown one after the other, so back has to tell
        // them apart by their order.
        PrerollDialogFragment first = PrerollDialogFragment.newInstance("http://localhost:8765/images/preroll.png");
        PrerollDialogFragment second = PrerollDialogFragment.newInstance("http://localhost:8765/images/preroll.png");
        activity.showFeatureDialogFragment(first);
        Stage.idleUntil(() -> true);
        activity.showFeatureDialogFragment(second);
        Stage.idleUntil(() -> true);
        // Each back removes the newest preroll; idling lets the fragment removal finish before
        // isAdded is read.
        activity.onBackPressed();
        Stage.idleUntil(() -> true);
        assertFalse(second.isAdded());
        assertTrue(first.isAdded());
        activity.onBackPressed();
        Stage.idleUntil(() -> true);
        assertFalse(first.isAdded());
        // With both prerolls closed, no back interceptor is left, and neither back finished the
        // activity.
        assertTrue(activity.get_backButtonInterceptors().isEmpty());
        assertFalse(activity.isFinishing());

        // The banner sits in the bottom navigation container.
        BannerAdFragment banner = (BannerAdFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainBottomNav);
        activity.showMenu();
        Stage.slide(activity);
        // The banner is not shown while the menu is open, and is shown again once back has closed
        // the menu.
        assertFalse(banner.requireView().isShown());
        activity.onBackPressed();
        Stage.slide(activity);
        assertTrue(banner.requireView().isShown());
    }

    @Test
    public void anAlarmStartHoldsTheDeviceAwakeUntilTheActivityHasBeenUp() {
        Stage.servers();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // An empty intent is enough for the receiver to acquire a wake lock and start
        // MainActivity.
        new AlarmReceiver().onReceive(context, new Intent());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The receiver starts the activity through the application context, so the start is queued
        // on the application's shadow.
        Intent launch = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Stage.idleUntil(() -> controller.get().get_appConfig() != null);
        // A link read later posts a second release of the one acquire.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jav4-kut://contact"))).resume();
        // Sixteen seconds of main-looper time run the delayed work: the contact form opens from
        // the link, and the lock is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(Stage.top(controller.get().get_homeFragment()) instanceof FormToEmailFragment);
        assertFalse(wakeLock.isHeld());
        // The receiver keeps its wake lock in a static field; clearing that field stops this
        // test's lock from carrying over into later tests.
        AlarmReceiver.AlarmWakeLock.__wakeLock = null;
    }
}
