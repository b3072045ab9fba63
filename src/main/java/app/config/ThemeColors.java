/*
 * Holds the app's theme colors both as hex strings and as ARGB ints parsed by Color.parseColor,
 * taken either from a built-in palette or from a theme JSON object, plus an optional header logo.
 * The logo is fetched only when loadHeaderLogo is called: an AsyncTask downloads it off the main
 * thread and stores the bitmap on the main thread before running the caller's callback.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import util.JsonUtils;

public class ThemeColors {

    /**
     * The initializer calls getHeaderBitmap while headerBitmap is still null, so the field starts
     * null and changes only when a logo download succeeds.
     */
    private Bitmap headerBitmap = getHeaderBitmap();

    public int getButtonsBackgroundColorDisabled() {
        return buttonsBackgroundColorDisabled;
    }

    private String iconsColorHex, barColorHex, titleColorHex, contentColorHex, buttonsBackgroundColorHex, buttonsBackgroundColorDisabledHex, buttonsTextColorHex, menuHeaderColorHex;

    private int iconsColor, barColor, titleColor, contentColor, buttonsBackgroundColor, buttonsBackgroundColorDisabled, buttonsTextColor;
    private String headerLogoUrl = "";

    public ThemeColors() {
        // Parses the built-in palette using the same keys the JSON constructor reads, including
        // the buttonsBackGroundColor spelling; this constructor sets no header logo URL.
        JSONObject defaultColorsObj = JsonUtils.parseObject("{\"iconsColor\":\"#646464\",\"titleColor\":\"#74c45c\",\"contentColor\":\"#444444\",\"buttonsBackGroundColor\":\"#74c45c\",\"buttonsBackGroundColorDisabled\":\"#A8A8A8\",\"buttonsTextColor\":\"#ffffff\",\"menuHeaderColor\":\"#f7f7f7\",\"barColor\":\"#f7f7f7\"}");
        iconsColorHex = defaultColorsObj.optString("iconsColor");
        barColorHex = defaultColorsObj.optString("barColor");
        titleColorHex = defaultColorsObj.optString("titleColor");
        contentColorHex = defaultColorsObj.optString("contentColor");
        buttonsBackgroundColorHex = defaultColorsObj.optString("buttonsBackGroundColor");
        buttonsBackgroundColorDisabledHex = defaultColorsObj.optString("buttonsBackGroundColorDisabled");
        buttonsTextColorHex = defaultColorsObj.optString("buttonsTextColor");
        menuHeaderColorHex = defaultColorsObj.optString("menuHeaderColor");

        iconsColor = Color.parseColor(iconsColorHex);
        barColor = Color.parseColor(barColorHex);
        titleColor = Color.parseColor(titleColorHex);
        contentColor = Color.parseColor(contentColorHex);
        buttonsBackgroundColor = Color.parseColor(buttonsBackgroundColorHex);
        buttonsBackgroundColorDisabled = Color.parseColor(buttonsBackgroundColorDisabledHex);
        buttonsTextColor = Color.parseColor(buttonsTextColorHex);
        int menuHeaderColor = Color.parseColor(menuHeaderColorHex);
    }

    public ThemeColors(JSONObject json) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so each of
        // the six color keys read here must hold a valid color or construction fails.
        iconsColorHex = json.optString("iconsColor");
        barColorHex = json.optString("barColor");
        titleColorHex = json.optString("titleColor");
        contentColorHex = json.optString("contentColor");
        buttonsBackgroundColorHex = json.optString("buttonsBackGroundColor");
        // The disabled-button color is fixed to the default palette's value and is not read from
        // JSON.
        buttonsBackgroundColorDisabledHex = "#A8A8A8";
        buttonsTextColorHex = json.optString("buttonsTextColor");
        // The menu header color reuses barColor, because no separate menuHeaderColor key is read
        // here.
        menuHeaderColorHex = json.optString("barColor");
        headerLogoUrl = json.optString("headerLogo");
        iconsColor = Color.parseColor(iconsColorHex);
        barColor = Color.parseColor(barColorHex);
        titleColor = Color.parseColor(titleColorHex);
        contentColor = Color.parseColor(contentColorHex);
        buttonsBackgroundColor = Color.parseColor(buttonsBackgroundColorHex);
        buttonsBackgroundColorDisabled = Color.parseColor(buttonsBackgroundColorDisabledHex);
        buttonsTextColor = Color.parseColor(buttonsTextColorHex);
        int menuHeaderColor = Color.parseColor(menuHeaderColorHex);
    }

    public void loadHeaderLogo(Runnable onFinish) {
        // Each call creates a new task, because an AsyncTask instance can execute only once.
        new LogoLoader(onFinish).execute();
    }

    // downloads the header logo; the current bitmap is kept when the download fails
    private class LogoLoader extends AsyncTask<Void, Void, Bitmap> {

        private Runnable onFinish;

        public LogoLoader(Runnable onFinish) {
            this.onFinish = onFinish;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Runs on a worker thread; any failure, or a stream that BitmapFactory cannot decode,
            // yields null.
            Bitmap bmp = null;

            try {
                URL url = new URL(headerLogoUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bmp = BitmapFactory.decodeStream(input);
            } catch (Exception e) {

            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so the field is written there; onFinish runs whether or not
            // a bitmap arrived, and it must not be null.
            if (bitmap != null)
                headerBitmap = bitmap;
            onFinish.run();
        }
    }

    public int getBarColor() {
        return barColor;
    }

    public int getButtonsTextColor() {
        return buttonsTextColor;
    }

    public Bitmap getHeaderBitmap() {
        return headerBitmap;
    }

    public int getIconsColor() {
        return iconsColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getButtonsBackgroundColor() {
        return buttonsBackgroundColor;
    }

    public int getContentColor() {
        return contentColor;
    }
}
