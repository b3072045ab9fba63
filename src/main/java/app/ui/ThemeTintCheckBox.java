package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.s_2;

import com.google.android.material.internal.i_2;

import ui.attrs.Styleables;
import ui.attrs.Styles;
import ui.attrs.ViewConfig;
import ui.overlay.ThemeOverlay;
import ui.resources.ResourceColors;
import ui.theme.ThemeColors;

/**
 * Check box that can take a tint list built from the current theme colours instead of a fixed
 * tint.
 */
public class ThemeTintCheckBox extends s_2 {

  private static final int DEF_STYLE_RES = Styles.checkBoxDefaultStyle;
  /**
   * Row i pairs with index i of checkBoxColorList. ColorStateList uses the first row that matches,
   * so the enabled/checked combinations must keep this order.
   */
  private static final int[][] stateList = new int[][] {
      new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
  };

  private boolean useMaterialThemeColors;
  private ColorStateList themeTintList;

  public ThemeTintCheckBox(Context context, AttributeSet attrs) {
    // Uses ViewConfig.checkBoxStyle as the default style attribute.
    this(context, attrs, ViewConfig.checkBoxStyle);
  }

  public ThemeTintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // The overlay context goes to super, so the attributes below are read through getContext() and
    // not through the constructor's context argument.
    super(ThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
    Context _context = getContext();

    TypedArray a =
        i_2.h(
            _context,
            attrs,
            Styleables.checkBoxAttrs,
            defStyleAttr,
            DEF_STYLE_RES);

    if (a.hasValue(Styleables.checkBoxButtonTint)) {
      androidx.core.widget.c_2.c(this, ResourceColors.getColorStateList(_context, a, Styleables.checkBoxButtonTint));
    }

    useMaterialThemeColors = a.getBoolean(Styleables.checkBoxUseMaterialThemeColors, false);

    // Every read from the TypedArray must come before this.
    a.recycle();
  }

  /**
   * Built once and cached, so the colours come from the theme as it stood on the first call.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (themeTintList == null) {
      int onSurface = ThemeColors.getColor(this, ViewConfig.onSurface);
      int colorControlActivated = ThemeColors.getColor(this, ViewConfig.colorControlActivated);
      int colorControlNormal = ThemeColors.getColor(this, ViewConfig.colorControlNormal);

      int[] checkBoxColorList = new int[stateList.length];
      // Index 0 is enabled and checked. Index 1 is enabled and unchecked. Indexes 2 and 3 are the
      // two disabled states, which use the same colour.
      checkBoxColorList[0] = ThemeColors.layer(colorControlActivated, colorControlNormal, 1f);
      checkBoxColorList[1] = ThemeColors.layer(colorControlActivated, onSurface, 0.54f);
      checkBoxColorList[2] = ThemeColors.layer(colorControlActivated, onSurface, 0.38f);
      checkBoxColorList[3] = ThemeColors.layer(colorControlActivated, onSurface, 0.38f);

      themeTintList = new ColorStateList(stateList, checkBoxColorList);
    }
    return themeTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    if (useMaterialThemeColors && (androidx.core.widget.c_2.b(this) == null)) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // With false, null is passed and the cached list is kept for later use.
    androidx.core.widget.c_2.c(
            this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

}
