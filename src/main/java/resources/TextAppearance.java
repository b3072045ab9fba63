/*
 * Captures a text appearance style into fields and applies it to a TextPaint, resolving the
 * typeface in one of two ways. Synchronous loading goes through loadTypeface. Otherwise
 * applyFontAsync puts the fallback typeface on the paint at once and the resource font later,
 * through fetchFontAsync's callback. The typeface and fontResolved fields are shared by all these
 * paths: once fontResolved is true, later calls reuse the cached typeface instead of loading
 * again. applyTextAppearance is the usual entry point and also sets color and shadow.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearanceConfig;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class TextAppearance {

    public final float textSize;
    public final ColorStateList textColor;
    public final int textStyle;
    public final int typefaceIndex;
    public final String fontFamily;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    /**
     * Becomes true after any load attempt ends, successful or not.
     */
    private boolean fontResolved = false;
    private Typeface typeface;
    /**
     * 0 when the family is given as a name rather than as a font resource.
     */
    private final int fontResourceId;

    public TextAppearance(Context context, int attrId) {
        TypedArray arr = context.obtainStyledAttributes(attrId, R.styleable.TextAppearance);
        textSize = arr.getDimension(R.styleable.TextAppearance_android_textSize, 0);
        textColor = AttributeReader.readColorStateList(context, arr, R.styleable.TextAppearance_android_textColor);
        AttributeReader.readColorStateList(context, arr, R.styleable.TextAppearance_android_textColorHint);
        AttributeReader.readColorStateList(context, arr, R.styleable.TextAppearance_android_textColorLink);
        textStyle = arr.getInt(R.styleable.TextAppearance_android_textStyle, 0);
        // Defaults to 1, which ensureTypeface maps to sans serif.
        typefaceIndex = arr.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // Prefers the app fontFamily attribute when it is set, else android:fontFamily.
        int fontFamilyIndex = AttributeReader.getIndexOrDefault(arr, R.styleable.TextAppearance_fontFamily, R.styleable.TextAppearance_android_fontFamily);
        fontResourceId = arr.getResourceId(fontFamilyIndex, 0);
        fontFamily = arr.getString(fontFamilyIndex);
        arr.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        shadowColor = AttributeReader.readColorStateList(context, arr, R.styleable.TextAppearance_android_shadowColor);
        shadowDx = arr.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0f);
        shadowDy = arr.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0f);
        shadowRadius = arr.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0f);
        // The array is recycled only after every attribute has been read.
        arr.recycle();
    }

    private void ensureTypeface() {
        // A named family is tried first, with the style applied. The index mapping is used only if
        // no typeface is set by then.
        if (typeface == null && fontFamily != null) {
            typeface = Typeface.create(fontFamily, textStyle);
        }
        if (typeface == null) {
            switch (typefaceIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            // Applies textStyle to the chosen base face.
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    public Typeface getTypeface() {
        ensureTypeface();
        return typeface;
    }

    public Typeface loadTypeface(Context context) {
        // Cached after the first call, so the resource is fetched at most once.
        if (fontResolved) {
            return typeface;
        }
        // A restricted context skips resource loading and goes straight to the fallback.
        if (!context.isRestricted()) {
            try {
                // A null result leaves typeface null, so ensureTypeface below picks the fallback.
                Typeface typeface = ResourcesCompat.getFont(context, fontResourceId);
                this.typeface = typeface;
                if (typeface != null) {
                    this.typeface = Typeface.create(typeface, this.textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // Fall back to the family name or typeface index below
            } catch (Exception e3) {
                Log.d("TextAppearance", "Error loading font " + this.fontFamily, e3);
            }
        }
        ensureTypeface();
        this.fontResolved = true;
        return this.typeface;
    }

    public void applyFontAsync(Context context, final TextPaint textPaint, final TextAppearanceFontCallback callback) {
        applyTypeface(textPaint, getTypeface());
        // The wrapper applies the loaded font to the paint before forwarding to the caller's
        // callback; failures are only forwarded.
        fetchFontAsync(context, new TextAppearanceFontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface, boolean fallbackUsed) {
                TextAppearance.this.applyTypeface(textPaint, typeface);
                callback.onFontRetrieved(typeface, fallbackUsed);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                callback.onFontRetrievalFailed(reason);
            }
        });
    }

    public void fetchFontAsync(Context context, final TextAppearanceFontCallback callback) {
        // When fonts are to load synchronously the font loads here and fontResolved becomes
        // true, so the callback fires immediately.
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            loadTypeface(context);
        } else {
            ensureTypeface();
        }
        // Without a font resource there is nothing to fetch, so the typeface chosen above is
        // final.
        if (fontResourceId == 0) {
            fontResolved = true;
        }
        if (this.fontResolved) {
            // true tells the caller that the fallback or cached typeface was used, not a freshly
            // loaded one.
            callback.onFontRetrieved(this.typeface, true);
            return;
        }
        try {
            // A null handler makes ResourcesCompat deliver the result on the main thread. Both
            // outcomes set fontResolved, so later calls stop fetching.
            ResourcesCompat.getFont(context, this.fontResourceId, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrieved(Typeface typeface) {
                    TextAppearance.this.typeface = Typeface.create(typeface, TextAppearance.this.textStyle);
                    TextAppearance.this.fontResolved = true;
                    callback.onFontRetrieved(TextAppearance.this.typeface, false);
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    TextAppearance.this.fontResolved = true;
                    callback.onFontRetrievalFailed(reason);
                }
            }, null);
        } catch (Resources.NotFoundException e) {
            // Synchronous errors are reported through onFontRetrievalFailed in the same way as asynchronous
            // ones.
            this.fontResolved = true;
            // The two failure paths report different reason codes, 1 and -3, to the caller.
            callback.onFontRetrievalFailed(1);
        } catch (Exception e2) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamily, e2);
            this.fontResolved = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    public void applyTextAppearance(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        applyFontToPaint(context, textPaint, callback);
        // Uses the color for the paint's current drawableState, or the list's default color if
        // that state has no entry. Without a textColor, a fixed default color applies.
        textPaint.setColor(textColor != null ? textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor()) : -16777216);
        float shadowRadius = this.shadowRadius;
        ColorStateList colorStateList = this.shadowColor;
        // Without a shadow color, the shadow color passed is 0.
        textPaint.setShadowLayer(shadowRadius, this.shadowDx, this.shadowDy, colorStateList != null ? colorStateList.getColorForState(textPaint.drawableState, colorStateList.getDefaultColor()) : 0);
    }

    public void applyFontToPaint(Context context, TextPaint textPaint, TextAppearanceFontCallback callback) {
        // When fonts are to load synchronously the font is loaded and applied at once. Otherwise the fallback is
        // applied now and the loaded font later, through the callback.
        if (TextAppearanceConfig.shouldLoadFontSynchronously()) {
            applyTypeface(textPaint, loadTypeface(context));
        } else {
            applyFontAsync(context, textPaint, callback);
        }
    }

    public void applyTypeface(final TextPaint textPaint, final Typeface typeface) {
        textPaint.setTypeface(typeface);
        // Emulate bold and italic where the typeface itself lacks them
        int arr = textStyle & (~typeface.getStyle());
        textPaint.setFakeBoldText((arr & 1) != 0);
        float f = 0.0f;
        if ((arr & 2) != 0) {
            f = -0.25f;
        }
        // Skew is always set, which resets it to 0 on a paint reused from an italic style.
        textPaint.setTextSkewX(f);
        textPaint.setTextSize(textSize);
    }
}
