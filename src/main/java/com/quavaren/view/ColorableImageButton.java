package com.quavaren.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button tinted by its state: disabled, pressed, selected or default.
 */
public class ColorableImageButton extends AppCompatImageButton {
    public int _defaultColor;
    public int _disabledColor;
    public int _pressedColor;
    public int _selectedColor;

    public ColorableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        onStateChanged();
    }

    /** Tints the image with the colour of the current state. */
    public void onStateChanged() {
        int color;
        if (!isEnabled()) {
            color = _disabledColor;
        } else if (isPressed()) {
            color = _pressedColor;
        } else if (isSelected()) {
            color = _selectedColor;
        } else {
            color = _defaultColor;
        }
        setColorFilter(color);
    }
}
