/*
 * Button with a white label on the rounded_button background, tinted a fixed dark gray instead of
 * following the theme.
 */
package com.oblania.stacksmobile.theme;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.widget.Button;

import com.stacksdiscovery.jplib.R;

public class DefaultBlackButton extends Button {

    public DefaultBlackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    @SuppressWarnings("deprecation")
    private void applyStyle() {
        setBackground(getResources().getDrawable(R.drawable.rounded_button));
        setTextColor(0xFFFFFFFF);
        // Multiplies each channel by 0x44/255 and adds nothing, so white pixels become 0x444444.
        getBackground().setColorFilter(new LightingColorFilter(0x444444, 0x000000));
    }
}
