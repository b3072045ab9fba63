package ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Colouring for custom widgets.
 */
public class ThemeColors {

    /**
     * Gets the theme attr color and returns it.
     *
     * @param context      The context to use.
     * @param colorId      The colour attribute.
     * @param defaultColor The default color for use if it hasn't been set previously.
     * @return The colour to use.
     */
    public static int resolveColor(Context context, int colorId,
                                   int defaultColor) {
        // An attribute the theme does not resolve falls back to defaultColor.
        TypedValue value = MaterialAttributes.resolve(context, colorId);

        if (value != null) {
            // Returns the raw data, which is the colour only when the attribute holds a colour
            // value directly.
            return value.data;
        } else {
            return defaultColor;
        }
    }

    /**
     * Fetches a colour from the resources via a theme attribute.
     *
     * @param context        The context to use.
     * @param colorRef       The colour attribute.
     * @param colorAttrValue The property info.
     * @return The colour to use.
     */
    public static int resolveStringAttr(Context context, int colorRef,
                                        String colorAttrValue) {
        // Unlike resolveColor there is no fallback; colorAttrValue is passed on for the resolver's
        // use when the attribute is missing.
        return MaterialAttributes.resolveOrThrow(context, colorRef, colorAttrValue);
    }

    /**
     * Gets a colour for a widget based on a theme variable.
     *
     * @param view     The view for which a colour should be returned.
     * @param colorRef The colour attribute.
     * @return The colour to use.
     */
    public static int getViewAttr(View view, int colorRef) {
        // No default here; an unresolved attribute is handled by the resolver rather than a
        // fallback colour.
        return MaterialAttributes.resolveOrThrow(view, colorRef);
    }

    /**
     * Retrieves a colour from the attr theme colours.
     *
     * @param view           The widget that'll use it.
     * @param attrColorId    The resource theme colour id.
     * @param defaultColorId A default colour else no attr yet set.
     * @return The colour to use.
     */
    public static int resolveViewColor(View view, int attrColorId,
                                       int defaultColorId) {
        // defaultColorId is returned as is when unresolved, so it should be a colour value rather
        // than a resource id.
        return resolveColor(view.getContext(), attrColorId, defaultColorId);
    }

    /**
     * Mixes two colours together.
     *
     * @param color1 The colour to blend to.
     * @param color2 The colour to blend from.
     * @return The blended colour result.
     */
    public static int blendColors(int color1, int color2) {
        // The arguments are swapped, so color2 is drawn over color1.
        return ColorUtils.compositeColors(color2, color1);
    }

    /**
     * Mixes two colours together after scaling the second colour's alpha.
     *
     * @param color1 The colour to blend to.
     * @param color2 The colour to blend from after applying alpha difference.
     * @param ratio  The multiplier for the second colour's alpha.
     * @return The blended colour result.
     */
    public static int blendWithAlpha(int color1, int color2, float ratio) {
        // Scales only the alpha, e.g. ratio 0.5 on alpha 200 gives 100; ratios above 1 can push
        // alpha past 255.
        int rawColour2 = ColorUtils.setAlphaComponent(color2, Math.round(ratio * Color.alpha(color2)));
        return blendColors(color1, rawColour2);
    }

    /**
     * Mixes two view theme colours together once resolved.
     *
     * @param view   The view to use.
     * @param colorA The first theme colour.
     * @param colorB The second theme colour.
     * @param ratio  The blending ratio.
     * @return The mixed up results.
     */
    public static int blendViewColors(View view, int colorA, int colorB, float ratio) {
        // Both attributes must resolve, since getViewAttr has no fallback.
        int colour1 = getViewAttr(view, colorA);
        int colour2 = getViewAttr(view, colorB);
        // colorB, faded by ratio, is laid over colorA.
        return blendWithAlpha(colour1, colour2, ratio);
    }

}
