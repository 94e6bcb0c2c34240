/*
 * Checks under Robolectric that, once Stage.servers() and Stage.startWithConfig() have run,
 * MainActivity's drawer menu, home content, bottom bar and toolbar come out as expected for a
 * guest.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.BannerAdFragment;
import com.quavaren.wallaby.TabContainerFragment;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.FeatureContainerFragment;
import com.quavaren.wallaby.feature.VoiceMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts, fetches its config from the stand-in server and builds its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startBuildsMenuHomeAndBottomNavFromTheConfig() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();

        ListView menu = activity.findViewById(R.id.left_drawer);
        List<String> rows = new ArrayList<>();
        // Each adapter item is either a VoiceMenuItem, recorded as "voice", or cast to Feature for
        // its _name, so an item of any other type fails the test with a ClassCastException.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            rows.add(item instanceof VoiceMenuItem ? "voice" : ((Feature) item)._name);
        }
        // The member-only feature is filtered out for a guest; the voice row is on top.
        assertEquals(List.of("voice", "Home", "Settings", "Contact us", "Sign in"), rows);

        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.mainFullscreenContent);
        assertTrue(home instanceof FeatureContainerFragment);
        // The home container's first child must be the tab container; get(0) throws if the
        // container has no children at all.
        assertTrue(home.getChildFragmentManager().getFragments().get(0) instanceof TabContainerFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainBottomNav) instanceof BannerAdFragment);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("KUT", toolbar.getTitle().toString());
        assertNotNull(activity.get_drawerToggle());
    }
}
