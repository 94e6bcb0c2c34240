/*
 * Styles an app-compat toolbar in one call: a left-to-right two-colour gradient, the title colour,
 * a height from dimension resources, an optional network logo and the menu button. The logo
 * arrives through a Volley callback, so the toolbar can still change after the method returns.
 */
package com.quavaren.wallaby.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import edu.utexas.android.kut.R;

/**
 * Dresses the toolbar from the config: a header gradient from header to headerSecond, the title
 * in mainText, the logo, the tall height and the menu button.
 */
public class ActionBarConfigurator {

    public static void configureToolbar(AppCompatActivity activity, Toolbar toolbar, boolean tallHeader, boolean noTopMenu,
                                        ImageLoader imageLoader, int mainText, int header, int headerSecond, String logo,
                                        View.OnClickListener menuClickListener) {
        toolbar.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{header, headerSecond}));
        toolbar.setTitleTextColor(mainText);

        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // The toolbar must already sit in a layout, since its existing layout params are changed
        // and set back.
        layoutParams.height = activity.getResources().getDimensionPixelSize(
                tallHeader ? R.dimen.toolbar_tall_height : R.dimen.toolbar_height);
        toolbar.setLayoutParams(layoutParams);

        // With no logo URL or no loader, any logo already on the toolbar is left as it is.
        if (!TextUtils.isEmpty(logo) && imageLoader != null) {
            imageLoader.get(logo, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley may answer first with a null bitmap when the image is not cached and
                    // again once it loads, so only a real bitmap is set.
                    if (bitmap != null) {
                        toolbar.setLogo(new BitmapDrawable(activity.getResources(), bitmap));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    toolbar.setLogo(null);
                }
            });
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!noTopMenu);
        }
        // The menu listener is attached only when the up button is shown.
        if (!noTopMenu) {
            toolbar.setNavigationOnClickListener(menuClickListener);
        }
    }
}
