/*
 * Binds the views of activity_main_full_menu, which uses the same ids and view types as
 * activity_main, so both bindings expose identical fields. inflate makes a detached root, and bind
 * looks up each id through Bindings.require before the private constructor stores the views.
 */
package com.quavaren.wallaby.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import com.android.volley.toolbox.NetworkImageView;
import com.quavaren.view.ColorableImageButton;
import com.quavaren.wallaby.R;

/** The views of activity_main_full_menu.xml, as view binding would generate them. */
public final class ActivityMainFullMenuBinding implements ViewBinding {
    /**
     * Held privately for getRoot; it is the same object as drawerLayout.
     */
    private final DrawerLayout rootView;
    public final DrawerLayout drawerLayout;
    public final ListView leftDrawer;
    public final LinearLayout leftDrawerContainer;
    public final Toolbar toolbar;
    public final LinearLayout menuPlayerContainer;
    public final ImageView nowPlayingDivider;
    public final TextView nowPlayingTitle;
    public final TextView nowPlayingDescription;
    public final NetworkImageView nowPlayingImage;
    public final ColorableImageButton nowPlayingPlayButton;
    public final TextView nowPlayingSleepTimer;

    /**
     * Only bind calls this constructor.
     */
    private ActivityMainFullMenuBinding(DrawerLayout rootView, DrawerLayout drawerLayout, ListView leftDrawer, LinearLayout leftDrawerContainer, Toolbar toolbar, LinearLayout menuPlayerContainer, ImageView nowPlayingDivider, TextView nowPlayingTitle, TextView nowPlayingDescription, NetworkImageView nowPlayingImage, ColorableImageButton nowPlayingPlayButton, TextView nowPlayingSleepTimer) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.leftDrawer = leftDrawer;
        this.leftDrawerContainer = leftDrawerContainer;
        this.toolbar = toolbar;
        this.menuPlayerContainer = menuPlayerContainer;
        this.nowPlayingDivider = nowPlayingDivider;
        this.nowPlayingTitle = nowPlayingTitle;
        this.nowPlayingDescription = nowPlayingDescription;
        this.nowPlayingImage = nowPlayingImage;
        this.nowPlayingPlayButton = nowPlayingPlayButton;
        this.nowPlayingSleepTimer = nowPlayingSleepTimer;
    }

    @Override
    public DrawerLayout getRoot() {
        // Returned as DrawerLayout rather than View, so no cast is needed to use the drawer.
        return rootView;
    }

    public static ActivityMainFullMenuBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the root detached, without the layout
        // parameters from its XML, so the caller has to add it.
        return bind(inflater.inflate(R.layout.activity_main_full_menu, null, false));
    }

    public static ActivityMainFullMenuBinding bind(View rootView) {
        // Every id listed here must exist in activity_main_full_menu with a matching view class;
        // renaming one in the layout means changing it here and in the fields.
        ListView leftDrawer = Bindings.require(rootView, R.id.left_drawer);
        LinearLayout leftDrawerContainer = Bindings.require(rootView, R.id.left_drawer_container);
        Toolbar toolbar = Bindings.require(rootView, R.id.toolbar);
        LinearLayout menuPlayerContainer = Bindings.require(rootView, R.id.menu_player_container);
        ImageView nowPlayingDivider = Bindings.require(rootView, R.id.now_playing_divider);
        TextView nowPlayingTitle = Bindings.require(rootView, R.id.now_playing_title);
        TextView nowPlayingDescription = Bindings.require(rootView, R.id.now_playing_description);
        NetworkImageView nowPlayingImage = Bindings.require(rootView, R.id.now_playing_image);
        ColorableImageButton nowPlayingPlayButton = Bindings.require(rootView, R.id.now_playing_play_button);
        TextView nowPlayingSleepTimer = Bindings.require(rootView, R.id.now_playing_sleep_timer);
        // The root is both the first and the second argument; the cast throws ClassCastException
        // unless the full-menu layout's root is a DrawerLayout.
        return new ActivityMainFullMenuBinding((DrawerLayout) rootView, (DrawerLayout) rootView, leftDrawer, leftDrawerContainer, toolbar, menuPlayerContainer, nowPlayingDivider, nowPlayingTitle, nowPlayingDescription, nowPlayingImage, nowPlayingPlayButton, nowPlayingSleepTimer);
    }
}
