/*
 * Text view whose text color is set once, from the shared theme's content color, when it is
 * inflated from XML.
 */
package com.oblania.stacksmobile.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.init.ThemeHolder;

public class ContentTextView extends TextView {

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    private void applyTheme() {
        setTextColor(ThemeHolder.getTheme().getContentColor());
    }
}
