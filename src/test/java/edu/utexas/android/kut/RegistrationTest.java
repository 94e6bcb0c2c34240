/*
 * Drives sign-in through the drawer with the stub servers running. The first start shows a welcome
 * dialog, and picking Sign in locks the drawer closed. Choosing a level in the next dialog unlocks
 * the drawer and rebuilds the menu. A later start in the same test shows no welcome and still
 * lists the member feature, so the level outlives the activity.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quavaren.wallaby.feature.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sign-in session, the login lock and the features of the user's level. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Scans every adapter row, skips any that is not a Feature, and matches on the Feature's
     * _name.
     */
    private static boolean menuHas(MainActivity activity, String name) {
        ListView menu = activity.getBinding().getMenuListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof Feature && name.equals(((Feature) item)._name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signingInLocksTheMenuUntilDoneAndShowsTheMembersFeatures() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        assertNotNull(activity.getRegistrationClient());
        // The session starts with the welcome the registration feature asks for.
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        welcome.dismiss();
        assertFalse(menuHas(activity, "Member feedback"));

        Stage.openFromMenu(activity, "Sign in");
        DrawerLayout drawer = activity.getBinding().getDrawerLayout();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // Neither the menu key nor the time Stage.slide lets pass (40 frames of 25 ms, one second
        // in all) opens the locked drawer.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Stage.slide(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back during sign-in sends the task to the background instead of leaving the login.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // Choosing the member level ends the login and rebuilds the menu for that level.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Stage.idleUntil(() -> true);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(menuHas(activity, "Member feedback"));

        // The next start welcomes no more and keeps the level.
        ShadowAlertDialog.reset();
        MainActivity again = Stage.startWithConfig().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        assertTrue(menuHas(again, "Member feedback"));
    }
}
