/*
 * Turns a feature's colour config into ARGB ints and builds the state lists and drawables that
 * style its buttons, text and dividers. The constructor reads every key once through parse, each
 * with its own default, and the instance methods only read those fields back. The static helpers
 * take raw colour ints and need no instance.
 */
package com.quavaren.wallaby.feature;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A feature's colours, given in its config as hex without '#'.
 */
public class FeatureColors {

    /** A scratch value for resolving theme attributes on the main thread. */
    public static final TypedValue TYPED_VALUE = new TypedValue();

    /** Where an image sits beside a divider. */
    public enum ImagePosition {
        NONE
    }

    public final int _foreground;
    public final int _highlight;
    public final int _buttonNormal;
    public final Integer _background;
    public final int _titleBackground;
    public final int _titleText;
    public final int _buttonText;

    public FeatureColors(JSONObject json) {
        _foreground = parse(json, "foreground", Color.BLACK);
        _highlight = parse(json, "highlight", Color.BLUE);
        _buttonNormal = parse(json, "buttonNormal", Color.LTGRAY);
        _background = parse(json, "background", Color.WHITE);
        _titleBackground = parse(json, "titleBackground", Color.WHITE);
        _titleText = parse(json, "titleText", Color.BLACK);
        _buttonText = parse(json, "buttonText", Color.BLACK);
    }

    private static int parse(JSONObject json, String key, int defaultColor) {
        // A missing key gives an empty string and so the default. Otherwise '#' is prefixed, so
        // "FF0000" becomes opaque red 0xFFFF0000, and eight digits such as "80FF0000" keep their
        // own alpha.
        String hex = json.optString(key, "");
        try {
            return hex.isEmpty() ? defaultColor : Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public int getForeground() {
        return _foreground;
    }

    public int getHighlight() {
        return _highlight;
    }

    public int getBackground() {
        return _background;
    }

    public int getTitleBackground() {
        return _titleBackground;
    }

    public int getTitleText() {
        return _titleText;
    }

    public int getButtonText() {
        return _buttonText;
    }

    /** The button colour, and the highlight while pressed. */
    public ColorStateList getButtonBackground() {
        // A ColorStateList takes the first matching set, and the empty set matches everything, so
        // pressed must come first or the highlight never shows.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{_highlight, _buttonNormal});
    }

    public Drawable getButtonBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // Corners of 8dp converted to pixels by the system density; each call returns a new
        // drawable.
        drawable.setCornerRadius(8f * Resources.getSystem().getDisplayMetrics().density);
        drawable.setColor(getButtonBackground());
        return drawable;
    }

    /** The colour with its alpha multiplied by alpha (0 to 1). */
    public static int applyAlphaToColor(int color, float alpha) {
        // Scales only the alpha byte and keeps the RGB bits: 0x80FF0000 at 0.5 gives round(128 ×
        // 0.5) = 64, so 0x40FF0000.
        return (Math.round(Color.alpha(color) * alpha) << 24) | (color & 0x00FFFFFF);
    }

    /** A list divider: the colour at 20% opacity. */
    public static Drawable createDividerDrawable(Resources res, int color, ImagePosition position) {
        return new ColorDrawable(applyAlphaToColor(color, 0.2f));
    }

    public static ColorStateList createColorStateList(int normal, int disabled, int pressed, int selected) {
        // Disabled is matched first, so a disabled view keeps its disabled colour even when
        // pressed or selected; normal is the catch-all at the end.
        return new ColorStateList(new int[][]{
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {}
        }, new int[]{disabled, pressed, selected, normal});
    }

    /** A text button's text and its drawables in the colour. */
    public static void setButtonColor(TextView textView, int color) {
        textView.setTextColor(color);
        textView.setCompoundDrawableTintList(ColorStateList.valueOf(color));
    }
}
