package edu.utexas.android.kut;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quavaren.wallaby.feature.Feature;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A user's steps in the tests: drawer rows and taps, then the frames that lay the screen out. */
final class Ui {
    private Ui() {
    }

    interface ConfigEdit {
        void apply(JSONObject config) throws JSONException;
    }

    /** Serves the sample config as changed by edit. */
    static void serveConfig(ConfigEdit edit) {
        Stage.serveConfig(config -> {
            try {
                edit.apply(config);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The config's feature of the id. */
    static JSONObject feature(JSONObject config, int id) throws JSONException {
        JSONArray features = config.getJSONArray("features");
        for (int i = 0; ; i++) {
            if (features.getJSONObject(i).getInt("id") == id) {
                return features.getJSONObject(i);
            }
        }
    }

    /** Taps the drawer row of the feature named name. */
    static void openFromMenu(MainActivity activity, String name) {
        ListView menu = activity.getBinding().getMenuListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof Feature && ((Feature) item)._name.equals(name)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        settle();
    }

    static void tap(View view) {
        view.performClick();
        settle();
    }

    static void settle() {
        Stage.idleUntil(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The fragment shown last in the container. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T top(Fragment container) {
        List<Fragment> fragments = container.getChildFragmentManager().getFragments();
        return (T) fragments.get(fragments.size() - 1);
    }
}
