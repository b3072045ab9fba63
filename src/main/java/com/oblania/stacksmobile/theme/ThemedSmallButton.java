/*
 * Smaller themed button with 12 sp text that keeps AppCompat's own background and tints it with
 * the theme's button color. setEnabledColor switches that tint between the normal and disabled
 * theme colors.
 */
package com.oblania.stacksmobile.theme;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.init.ThemeHolder;

@SuppressWarnings("deprecation")
public class ThemedSmallButton extends AppCompatButton {

    public ThemedSmallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    private void applyTheme() {
        setTextColor(ThemeHolder.getTheme().getButtonsTextColor());
        setTextSize(12);
        getBackground().setColorFilter(new LightingColorFilter(ThemeHolder.getTheme().getButtonsBackgroundColor(), 0x000000));
    }

    @SuppressWarnings("deprecation")
    public void setEnabledColor(Boolean enabled) {
        if (enabled) {
            getBackground().setColorFilter(new LightingColorFilter(ThemeHolder.getTheme().getButtonsBackgroundColor(), 0x000000));
        } else {
            getBackground().setColorFilter(new LightingColorFilter(ThemeHolder.getTheme().getButtonsBackgroundColorDisabled(), 0x000000));
        }
    }

}
