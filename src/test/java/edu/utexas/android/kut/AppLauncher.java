package edu.utexas.android.kut;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.VoiceMenuItem;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: the stand-in servers of stubs/, then MainActivity under Robolectric (the host) until
 * its config is applied. Prints the menu's weather, the toolbar's title, the menu's rows and the
 * home fragment, and writes target/kut-main.png and target/kut-menu.png, drawn when Robolectric's
 * graphics mode is NATIVE (see README). Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Stage.servers();
        // The host's media player plays the sample stream for two minutes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/stream/kut.wav"),
                new ShadowMediaPlayer.MediaInfo(120_000, 500));
        // The host lets the app know where it is: Austin.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Stage.locate(30.2672, -97.7431);
        MainActivity activity = Stage.startWithConfig().visible().get();
        Stage.idleUntil(() -> activity.get_weatherFragment().getView().getVisibility() == View.VISIBLE);
        System.out.println("[start] menu weather: " + ((TextView) activity.findViewById(R.id.weatherTemperature)).getText());
        System.out.println("[start] toolbar title: " + activity.getSupportActionBar().getTitle());
        ListView menu = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            System.out.println("[start] menu row: " + (item instanceof Feature ? ((Feature) item)._name : "voice: " + ((VoiceMenuItem) item).getName()));
        }
        System.out.println("[start] home fragment: " + activity.get_homeFragment().getClass().getName() + " showing "
                + activity.get_homeFragment().getChildFragmentManager().getFragments().get(0).getClass().getName());
        screenshot(activity, "target/kut-main.png");
        activity.binding.getDrawerLayout().openDrawer(GravityCompat.START, false);
        Stage.idleUntil(() -> true);
        screenshot(activity, "target/kut-menu.png");
    }

    private static void screenshot(MainActivity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote " + file);
    }
}
