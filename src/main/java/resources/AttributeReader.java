/*
 * Reads colors, dimensions, drawables and text appearances from styled attributes. Each reader
 * prefers to load a referenced resource through CompatResources and falls back to the TypedArray's
 * own getters when there is no reference or that load gives null. TextAppearance uses these
 * readers to fill its fields.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import compat.resources.CompatResources;

public class AttributeReader {

    public static ColorStateList readColorStateList(Context context, TypedArray value, int resId) {
        if (value.hasValue(resId)) {
            // 0 means the attribute holds no resource reference, for example an inline color.
            int replaceResId = value.getResourceId(resId, 0);
            if (replaceResId != 0) {
                ColorStateList list = CompatResources.getColorStateList(context, replaceResId);
                if (list != null) {
                    return list;
                }
            }
        }
        if (Build.VERSION.SDK_INT > 15) {
            return value.getColorStateList(resId);
        }
        // On older SDKs a plain color is wrapped in a one-color list. -1 is the not-found default,
        // so opaque white, whose int value is also -1, falls through to getColorStateList.
        int normalColor = value.getColor(resId, -1);
        if (normalColor != -1) {
            return ColorStateList.valueOf(normalColor);
        }
        return value.getColorStateList(resId);
    }

    /**
     * Same steps as readColorStateList, for the appcompat TintTypedArray.
     */
    public static ColorStateList readTintColorStateList(Context context, TintTypedArray value, int resId) {
        if (value.hasValue(resId)) {
            int replaceResId = value.getResourceId(resId, 0);
            if (replaceResId != 0) {
                ColorStateList list = CompatResources.getColorStateList(context, replaceResId);
                if (list != null) {
                    return list;
                }
            }
        }
        if (Build.VERSION.SDK_INT > 15) {
            return value.getColorStateList(resId);
        }
        int normalColor = value.getColor(resId, -1);
        if (normalColor != -1) {
            return ColorStateList.valueOf(normalColor);
        }
        return value.getColorStateList(resId);
    }

    public static int readDimensionPixelSize(Context context, TypedArray value, int resId, int defaultSize) {
        TypedValue tv = new TypedValue();
        // A theme attribute reference is resolved against the current theme
        if (value.getValue(resId, tv) && tv.type == 2) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
            int dimensionPixelSize = styledAttributes.getDimensionPixelSize(0, defaultSize);
            styledAttributes.recycle();
            return dimensionPixelSize;
        }
        return value.getDimensionPixelSize(resId, defaultSize);
    }

    public static Drawable readDrawable(Context context, TypedArray value, int resId) {
        if (value.hasValue(resId)) {
            int resourceId = value.getResourceId(resId, 0);
            if (resourceId != 0) {
                Drawable drawable = CompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return value.getDrawable(resId);
    }

    static int getIndexOrDefault(TypedArray a, int index, int fallbackIndex) {
        // Picks the index if the array has a value there, else the fallback. TextAppearance uses
        // it to prefer fontFamily over android:fontFamily.
        return a.hasValue(index) ? index : fallbackIndex;
    }

    public static TextAppearance readTextAppearance(Context context, TypedArray value, int resId) {
        if (value.hasValue(resId)) {
            int attrId = value.getResourceId(resId, 0);
            if (attrId != 0) {
                return new TextAppearance(context, attrId);
            }
        }
        // Null when the attribute is absent or is not a resource reference.
        return null;
    }
}
