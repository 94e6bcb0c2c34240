/*
 * Checks the home tab container: which child fragment its content area shows, which button is
 * selected, and where and how its buttons are drawn. Each case starts a fresh MainActivity and
 * then looks inside the fragment that Stage.top returns for the home fragment. The helpers read
 * state straight from views. button maps a 1-based number to one of five fixed ids, buttons lists
 * the visible labels with the selected one starred, shown names the child in the content area, and
 * background reads the button's background resource id.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.feature.Feature;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The home tab container and its children. */
@RunWith(RobolectricTestRunner.class)
public class TabContainerTest {

    /**
     * Index i holds the id of button i + 1; a container with fewer children leaves the spare
     * buttons invisible, and buttons() skips them.
     */
    private static final int[] BUTTONS = {R.id.tabContainerButton1, R.id.tabContainerButton2, R.id.tabContainerButton3,
            R.id.tabContainerButton4, R.id.tabContainerButton5};

    @Test
    public void eachTabShowsItsChildAndSelectsItsButton() {
        Stage.servers();
        Fragment tabs = Stage.top(Stage.startWithConfig().get().get_homeFragment());
        // By default there are three visible buttons and the first child is shown, so only the
        // first label carries the '*'.
        assertEquals(List.of("KUT 90.5*", "Song request", "KUTX 98.9"), buttons(tabs));
        assertEquals("KUT 90.5", shown(tabs));
        View content = tabs.requireView().findViewById(R.id.tabContainerContent);
        // With the default layout the buttons sit directly under the content area and reach the
        // container's bottom edge.
        assertEquals(content.getBottom(), button(tabs, 1).getTop());
        assertEquals(tabs.requireView().getHeight(), button(tabs, 1).getBottom());
        assertEquals(R.drawable.background_tab_solid, background(button(tabs, 1)));

        // Each tap swaps the child in the content area and moves the '*' to the tapped button.
        Stage.tap(button(tabs, 2));
        assertEquals("Song request", shown(tabs));
        assertEquals(List.of("KUT 90.5", "Song request*", "KUTX 98.9"), buttons(tabs));
        Stage.tap(button(tabs, 3));
        assertEquals("KUTX 98.9", shown(tabs));
        Stage.tap(button(tabs, 1));
        assertEquals("KUT 90.5", shown(tabs));
    }

    @Test
    public void navPlaceStyleHiddenFirstChildAndInitialChildFollowTheConfig() {
        // Three settings change at once: the nav goes on top, style 4 gives arrow backgrounds, and
        // index 1 opens the second child ("Song request") instead of the first.
        Fragment tabs = start("navAtTop", true, "navStyle", 4, "initialChildIndex", 1);
        View content = tabs.requireView().findViewById(R.id.tabContainerContent);
        assertEquals(0, button(tabs, 1).getTop());
        assertEquals(button(tabs, 1).getBottom(), content.getTop());
        // Style 4 with the nav on top gives an arrow-down background; at the default bottom place,
        // as in the third start below, it gives arrow-up instead.
        assertEquals(R.drawable.background_tab_arrow_down, background(button(tabs, 2)));
        assertEquals("Song request", shown(tabs));
        assertEquals(List.of("KUT 90.5", "Song request*", "KUTX 98.9"), buttons(tabs));

        // With the first child hidden, only two buttons show and button 1 becomes "Song request",
        // yet the content still opens on "KUT 90.5" with no button starred.
        tabs = start("navStyle", 3, "firstChildHidden", true);
        assertEquals(List.of("Song request", "KUTX 98.9"), buttons(tabs));
        assertEquals("KUT 90.5", shown(tabs));
        Stage.tap(button(tabs, 1));
        assertEquals("Song request", shown(tabs));
        // Style 3 draws the selected button as an outline, so the fill of the current
        // GradientDrawable must be transparent.
        GradientDrawable outline = (GradientDrawable) button(tabs, 1).getBackground().getCurrent();
        assertEquals(Color.TRANSPARENT, outline.getColor().getDefaultColor());

        // Index 5 points past the three children, so nothing is shown in the content area and no
        // button is starred.
        tabs = start("navStyle", 4, "initialChildIndex", 5);
        assertEquals(R.drawable.background_tab_arrow_up, background(button(tabs, 1)));
        assertNull(shown(tabs));
        assertEquals(List.of("KUT 90.5", "Song request", "KUTX 98.9"), buttons(tabs));
    }

    /** Starts the app with the home tab container's settings changed: pairs of key and value. */
    private static Fragment start(Object... changes) {
        // Each even position holds a key and the next position its value; both are put into the
        // object Stage.feature(config, 1) returns, so start("navStyle", 3, "firstChildHidden",
        // true) sets two keys. An odd count overruns the array, and a key that is not a String
        // fails the cast.
        Stage.serveConfig(config -> {
            for (int i = 0; i < changes.length; i += 2) {
                Stage.feature(config, 1).put((String) changes[i], changes[i + 1]);
            }
        });
        return Stage.top(Stage.startWithConfig().get().get_homeFragment());
    }

    private static View button(Fragment tabs, int number) {
        // number is 1-based; 0 or anything above 5 falls outside BUTTONS and throws.
        return tabs.requireView().findViewById(BUTTONS[number - 1]);
    }

    /** The labels of the buttons shown, the selected one marked with '*'. */
    private static List<String> buttons(Fragment tabs) {
        List<String> buttons = new ArrayList<>();
        // Scans all five ids in order and keeps only VISIBLE buttons, so the list follows button
        // order, not child order.
        for (int i = 1; i <= BUTTONS.length; i++) {
            View button = button(tabs, i);
            if (button.getVisibility() == View.VISIBLE) {
                buttons.add(((TextView) button.findViewById(R.id.textItemTabButton)).getText() + (button.isSelected() ? "*" : ""));
            }
        }
        return buttons;
    }

    /** The name of the child feature in the content area, or null when it is empty. */
    private static String shown(Fragment tabs) {
        Fragment content = tabs.getChildFragmentManager().findFragmentById(R.id.tabContainerContent);
        // The child fragment carries its Feature in its arguments under this key; requireArguments
        // throws if a child has no arguments.
        return content == null ? null : content.requireArguments().<Feature>getParcelable("com.quavaren.wallaby.FEATURE")._name;
    }

    private static int background(View button) {
        // View has no public getter for the background's resource id, so Robolectric's
        // ReflectionHelpers reads the private field mBackgroundResource.
        return ReflectionHelpers.getField(button, "mBackgroundResource");
    }
}
