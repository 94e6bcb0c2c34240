/*
 * Checks the voice actions row at the top of the drawer menu and the dialog it opens. The first
 * case clicks the row, then matches each line of the dialog's phrase text, by index, against
 * activity.actionsExtractor.actions. The second case restarts the app three times with one setting
 * changed each time and checks where the row appears, if it appears at all.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavaren.wallaby.feature.VoiceMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The voice actions row and its dialog of example phrases. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActionsTest {

    @Test
    public void theVoiceRowShowsOnePhrasePerAction() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        ListView menu = activity.getBinding().getMenuListView();
        assertTrue(menu.getAdapter().getItem(0) instanceof VoiceMenuItem);
        // The click passes a freshly built view for row 0 with position 0 and id 0, and the dialog
        // it opens is then taken as the latest one shown.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One line per action: the count must equal the size of the actions list.
        String[] phrases = ((TextView) dialog.findViewById(R.id.text_actions_dialog_phrases)).getText().toString().split("\n");
        assertEquals(activity.actionsExtractor.actions.size(), phrases.length);
        for (int i = 0; i < phrases.length; i++) {
            // Line i must name "KUT" and action i, so the phrases must follow the order of the
            // actions list; the phrase itself is the failure message.
            assertTrue(phrases[i], phrases[i].contains("KUT") && phrases[i].contains(activity.actionsExtractor.actions.get(i)));
        }
    }

    @Test
    public void theVoiceRowGoesAtTheBottomOrNowhereAsTheSettingsSay() {
        // With the location set to "bottom" the row moves from position 0 to the last position.
        Stage.serveConfig(config -> config.getJSONObject("settings").put("googleAssistantLocation", "bottom"));
        ListAdapter rows = Stage.startWithConfig().get().getBinding().getMenuListView().getAdapter();
        assertFalse(rows.getItem(0) instanceof VoiceMenuItem);
        assertTrue(rows.getItem(rows.getCount() - 1) instanceof VoiceMenuItem);

        Stage.serveConfig(config -> config.getJSONObject("settings").put("googleAssistant", false));
        rows = Stage.startWithConfig().get().getBinding().getMenuListView().getAdapter();
        Stage.serveConfig(config -> config.getJSONObject("settings").put("googleAssistantName", ""));
        ListAdapter unnamed = Stage.startWithConfig().get().getBinding().getMenuListView().getAdapter();
        // Neither a disabled assistant nor a changed assistant name may leave a VoiceMenuItem
        // anywhere in the menu.
        for (ListAdapter adapter : new ListAdapter[]{rows, unnamed}) {
            for (int i = 0; i < adapter.getCount(); i++) {
                assertFalse(adapter.getItem(i) instanceof VoiceMenuItem);
            }
        }
    }
}
