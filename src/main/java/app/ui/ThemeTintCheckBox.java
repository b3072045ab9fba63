/*
 * A Material-styled checkbox that tints its box from an explicit buttonTint attribute, or from a
 * state list built from the theme's colours when useMaterialThemeColors is set and no tint is
 * present. The constructor wraps the context with the Material theme overlay and reads both
 * attributes. onAttachedToWindow then applies the theme tint, which is built on first use and
 * cached.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import resources.AttributeReader;
import ui.theme.ThemeColors;

public class ThemeTintCheckBox extends AppCompatCheckBox {

  private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
  /**
   * ColorStateList uses the first spec that matches, so this order fixes which colour each enabled
   * and checked combination gets. It must line up index by index with the colours built in
   * getMaterialThemeColorsTintList.
   */
  private static final int[][] stateList = new int[][] {
      new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
  };

  private boolean useMaterialThemeColors;
  /**
   * Built lazily on first use and then reused.
   */
  private ColorStateList themeTintList;

  public ThemeTintCheckBox(Context context, AttributeSet attrs) {
    // Uses the checkboxStyle theme attribute as the default style attribute.
    this(context, attrs, R.attr.checkboxStyle);
  }

  public ThemeTintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // The wrapped context applies any theme overlay named in the attributes, and getContext
    // returns it, so the styled attributes below resolve against the overlay.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
    Context _context = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            _context,
            attrs,
            R.styleable.MaterialCheckBox,
            defStyleAttr,
            DEF_STYLE_RES);

    if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(this, AttributeReader.readColorStateList(_context, a, R.styleable.MaterialCheckBox_buttonTint));
    }

    // Defaults to false when the attribute is missing.
    useMaterialThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);

    // recycle hands the TypedArray back, so a must not be read after this.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (themeTintList == null) {
      int onSurface = ThemeColors.getViewAttr(this, R.attr.colorOnSurface);
      int colorControlActivated = ThemeColors.getViewAttr(this, R.attr.colorControlActivated);
      int colorControlNormal = ThemeColors.getViewAttr(this, R.attr.colorControlNormal);

      int[] checkBoxColorList = new int[stateList.length];
      // Each entry matches the state at the same index: enabled and checked, enabled and
      // unchecked, then the two disabled states, which share the 0.38 factor.
      checkBoxColorList[0] = ThemeColors.blendWithAlpha(colorControlNormal, colorControlActivated, 1f);
      checkBoxColorList[1] = ThemeColors.blendWithAlpha(colorControlActivated, onSurface, 0.54f);
      checkBoxColorList[2] = ThemeColors.blendWithAlpha(colorControlActivated, onSurface, 0.38f);
      checkBoxColorList[3] = ThemeColors.blendWithAlpha(colorControlActivated, onSurface, 0.38f);

      themeTintList = new ColorStateList(stateList, checkBoxColorList);
    }
    return themeTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // An explicit tint, whether from the buttonTint attribute or set earlier, takes precedence
    // over the theme colours.
    if (useMaterialThemeColors && (CompoundButtonCompat.getButtonTintList(this) == null)) {
      setUseMaterialThemeColors(true);
    }
  }

  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Turning the flag off clears the tint list entirely, including a tint that came from the
    // attribute.
    CompoundButtonCompat.setButtonTintList(
            this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

}
