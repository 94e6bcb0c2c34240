package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.AppSettingsFragment;
import com.quavaren.wallaby.AudioPlayerFragment;
import com.quavaren.wallaby.FormToEmailFragment;
import com.quavaren.wallaby.FragmentContainerActivity;
import com.quavaren.wallaby.TabContainerFragment;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The drawer menu, what a tapped feature shows, back, the full-screen menu and deep links. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The fragment showing on top in the home container. */
    static Fragment shown(MainActivity activity) {
        return Stage.top(activity.get_homeFragment());
    }

    /** A link delivered to the running activity: paused, handed the intent, resumed. */
    private static void open(ActivityController<MainActivity> controller, String link) {
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
    }

    @Test
    public void menuRowsShowTheirFeaturesAndBackReturns() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        DrawerLayout drawer = activity.getBinding().getDrawerLayout();
        FeatureContainerFragment home = (FeatureContainerFragment) activity.get_homeFragment();

        // The toolbar's menu button opens the drawer; the menu key closes and opens it.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Stage.slide(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Stage.slide(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Stage.slide(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back closes the open drawer first.
        activity.onBackPressed();
        Stage.slide(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // A NORMAL menu item goes on top of the home feature, in the home container.
        Stage.openFromMenu(activity, "Contact us");
        assertTrue(shown(activity) instanceof FormToEmailFragment);
        assertEquals(1, home._displayDeque.size());
        activity.onBackPressed();
        Stage.idleUntil(() -> true);
        assertTrue(shown(activity) instanceof TabContainerFragment);
        assertTrue(home._displayDeque.isEmpty());

        // A FULLSCREEN menu item replaces what shows; a second menu item clears the stack first.
        Stage.openFromMenu(activity, "Contact us");
        Stage.openFromMenu(activity, "Settings");
        assertTrue(shown(activity) instanceof AppSettingsFragment);
        assertEquals(1, home.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(Feature.DetailDisplayType.FULLSCREEN, home._displayDeque.peekFirst());

        // The home row shows home again.
        Stage.openFromMenu(activity, "Home");
        assertEquals(0, home.getChildFragmentManager().getBackStackEntryCount());
        assertTrue(home._displayDeque.isEmpty());

        // With nothing left to go back to, back leaves the app; quit closes it too.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFullscreenFeatureOutsideTheMenuOpensOnItsOwnScreen() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        Feature request = activity.getFeaturesWithParent(1).stream().filter(f -> f._id == 12).findFirst().get();
        request.onSelected(activity, activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof FormToEmailFragment);
    }

    @Test
    public void theFullScreenMenuConfigRecreatesTheActivityWithTheWideMenu() {
        Stage.serveConfig(config -> config.getJSONObject("settings").put("menuFullScreen", true));
        ActivityController<MainActivity> controller = Stage.startWithConfig();
        Stage.idleUntil(() -> controller.get().getBinding().getActivityMainFullMenuBinding() != null
                && controller.get().get_appConfig() != null);
        MainActivity activity = controller.get();
        assertTrue(activity.getFullMenu());
        View drawerContainer = activity.getBinding().getActivityMainFullMenuBinding().leftDrawerContainer;
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, drawerContainer.getLayoutParams().width);
        DrawerLayout drawer = activity.getBinding().getDrawerLayout();
        activity.showMenu();
        Stage.slide(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.button_full_menu_close).performClick();
        Stage.slide(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // A config without it goes back to the normal menu.
        Stage.servers();
        MainActivity normal = Stage.startWithConfig().get();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        Stage.idleUntil(() -> again.get().get_appConfig() != null);
        assertNotNull(again.get().getBinding().getActivityMainBinding());
        assertFalse(normal.getSharedPreferences("settings", 0).getBoolean("full_screen_menu", true));
    }

    @Test
    public void linksOpenTheFeatureTheyNameBeforeAndAfterTheConfig() {
        Stage.servers();
        // A link that arrives before the config is replayed once it is there.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jav4-kut://contact"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity activity = controller.get();
        Stage.idleUntil(() -> activity.get_appConfig() != null && activity.get_homeFragment() != null
                && shown(activity) instanceof FormToEmailFragment);

        // A feature without deep links is named by its id; "home" clears to home.
        open(controller, "jav4-kut://13");
        Stage.idleUntil(() -> shown(activity) instanceof AudioPlayerFragment);
        open(controller, "jav4-kut://home");
        Stage.idleUntil(() -> shown(activity) instanceof TabContainerFragment);

        // An unknown link, or the id of a feature that has deep links, is logged and changes nothing.
        open(controller, "jav4-kut://3");
        open(controller, "jav4-kut://nowhere");
        Stage.idleUntil(() -> true);
        assertTrue(shown(activity) instanceof TabContainerFragment);
        assertEquals(2, ShadowLog.getLogsForTag("MainCommonActivity").stream().filter(l -> l.msg.startsWith("Invalid feature link")).count());
    }
}
