/*
 * Checks the forms that send their answers by e-mail: the contact form opened from the drawer, and
 * the song request form in the second home tab. A form is a RecyclerView whose children are its
 * rows by position, and input reads those rows. Sending starts a chooser, and email pulls the
 * inner intent out of it. Answers persist in the "saved_forms" preferences, which saved reads, and
 * they prefill the form the next time it opens. The screen qualifier gives a display tall enough
 * for the rows used here to be laid out as children, since getChildAt only sees attached views.
 */
package edu.utexas.android.kut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The forms sent by e-mail, classic from the drawer and modern in a tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FormToEmailTest {

    @Test
    public void contactUsSendsTheAnswersByEmailAndPrefillsThemNextTime() {
        Stage.servers();
        MainActivity activity = Stage.startWithConfig().get();
        // Rows 3 and 4 are the long message and the short name, row 5 the yes/no question and row
        // 6 the send button, matching the order of lines in the e-mail text below.
        RecyclerView form = openContactUs(activity);
        input(form, 3, R.id.input_form_to_email_long).setText("Great station, thanks");
        input(form, 4, R.id.input_form_to_email_short).setText("Ann");
        Stage.tap(form.getChildAt(5).findViewById(R.id.radio_form_to_email_item_no));
        Stage.tap(form.getChildAt(6).findViewById(R.id.button_form_to_email_item_classic));

        Intent email = email(activity);
        assertArrayEquals(new String[]{"news@example.com", "web@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the form's intro, a blank line, then one "label: answer" line per question
        // in row order.
        assertEquals("Tell us what you think\n\nmessage: Great station, thanks\nname: Ann\nmember: No\n",
                email.getStringExtra(Intent.EXTRA_TEXT));

        // Reopening the form shows the saved answers: the name and the No choice come back.
        form = openContactUs(activity);
        assertEquals("Ann", input(form, 4, R.id.input_form_to_email_short).getText().toString());
        assertTrue(((CompoundButton) form.getChildAt(5).findViewById(R.id.radio_form_to_email_item_no)).isChecked());
    }

    @Test
    public void shortAnswersAreRefusedAndClearedAnswersForgotten() {
        // Removes minLength from item 4 of the config feature that Stage.feature returns for 3, so
        // that item's answer is not held to a minimum length.
        Stage.serveConfig(config -> Stage.feature(config, 3).getJSONArray("items").getJSONObject(4).remove("minLength"));
        MainActivity activity = Stage.startWithConfig().get();
        Fragment tabs = Stage.top(activity.get_homeFragment());
        // The second home tab holds the song request form.
        Stage.tap(tabs.requireView().findViewById(R.id.tabContainerButton2));
        Fragment songRequest = Stage.top(tabs);
        RecyclerView form = songRequest.requireView().findViewById(R.id.list_form_to_email);
        // Two characters are refused by this field, so tapping the send row at position 4 shows
        // the "ALERT" dialog instead of sending.
        input(form, 1, R.id.input_form_to_email_short_modern).setText("ab");
        Stage.tap(form.getChildAt(4));
        assertNotNull(songRequest.getChildFragmentManager().findFragmentByTag("ALERT"));
        assertNull(email(activity));
        // A refused form starts no chooser and saves nothing.
        assertTrue(saved(activity).isEmpty());
        // The alert is dismissed so it does not stay over the screen during the steps that follow.
        ShadowDialog.getLatestDialog().dismiss();

        // Unanswered, the optional name sends nothing and the yes/no question the Yes it shows.
        form = openContactUs(activity);
        input(form, 3, R.id.input_form_to_email_long).setText("Great station, thanks");
        Stage.tap(form.getChildAt(6).findViewById(R.id.button_form_to_email_item_classic));
        // The unanswered name leaves an empty answer after its label, and the untouched yes/no row
        // sends Yes.
        assertEquals("Tell us what you think\n\nmessage: Great station, thanks\nname: \nmember: Yes\n", email(activity).getStringExtra(Intent.EXTRA_TEXT));

        form = openContactUs(activity);
        input(form, 4, R.id.input_form_to_email_short).setText("Ann");
        Stage.tap(form.getChildAt(6).findViewById(R.id.button_form_to_email_item_classic));
        // The name sent here is stored under the key "name".
        assertEquals("Ann", saved(activity).get("name"));

        form = openContactUs(activity);
        input(form, 4, R.id.input_form_to_email_short).setText("");
        Stage.tap(form.getChildAt(6).findViewById(R.id.button_form_to_email_item_classic));
        // Sending with the name cleared drops "name" from the saved answers; only "message", saved
        // by the earlier send, is left, and the untouched yes/no answer was never saved.
        assertEquals(Set.of("message"), saved(activity).keySet());
    }

    private static RecyclerView openContactUs(MainActivity activity) {
        Stage.openFromMenu(activity, "Contact us");
        return Stage.top(activity.get_homeFragment()).requireView().findViewById(R.id.list_form_to_email);
    }

    private static TextView input(RecyclerView form, int position, int id) {
        return form.getChildAt(position).findViewById(id);
    }

    /** The e-mail of the chooser the app started last, or null when it started none. */
    private static Intent email(MainActivity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so each start is seen by one call only.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started != null && Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : null;
    }

    private static Map<String, ?> saved(MainActivity activity) {
        return activity.getSharedPreferences("saved_forms", Context.MODE_PRIVATE).getAll();
    }
}
