/*
 * Button on the rounded_button background whose label color and tint come from the shared theme's
 * button colors, applied once at inflation.
 */
package com.oblania.stacksmobile.theme;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.widget.Button;

import com.stacksdiscovery.jplib.R;

import app.init.ThemeHolder;

public class ThemedButton extends Button {

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    @SuppressWarnings("deprecation")
    private void applyTheme() {
        setBackground(getResources().getDrawable(R.drawable.rounded_button));
        setTextColor(ThemeHolder.getTheme().getButtonsTextColor());
        // Each channel is multiplied by the theme color's channel over 255, so white pixels of the
        // drawable take exactly the theme color.
        getBackground().setColorFilter(new LightingColorFilter(ThemeHolder.getTheme().getButtonsBackgroundColor(), 0x000000));
    }
}
