/*
 * Turns one review JSON object into a BaseReview. Author, title and text get escaped quotes and
 * ampersands undone and CRLF line breaks collapsed. The date is reformatted, and vote counts and a
 * recommendation flag are read. Missing strings become empty and missing numbers zero, through the
 * opt getters' defaults.
 */
package app.reviews;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import models.BaseReview;

public class Review extends BaseReview {

    private String author;
    private String date;
    private String title;
    private String text;
    private boolean suggested;

    private int usefulYes;
    private int usefulNo;

    public Review(JSONObject jsonObject) {
        author = cleanText(jsonObject.optString("author_nickname"));
        date   = formatDate(jsonObject.optString("review_date"));
        title  = cleanText(jsonObject.optString("review_title"));
        text   = cleanText(jsonObject.optString("review_text"));

        // Try to add in the voting options
        usefulYes   = jsonObject.optInt("review_useful_yes");
        usefulNo    = jsonObject.optInt("review_useful_no");

        // Any positive review_suggest counts as recommended; zero, negative or missing gives
        // false.
        suggested   = (jsonObject.optInt("review_suggest") > 0);
    }

    private String cleanText(String text) {
        // "&quot;" is replaced before "&amp;", so "&amp;quot;" becomes "&quot;" rather than a
        // quote.
        text = text.replaceAll("\r\n", "\n");
        text = text.replaceAll("&quot;", "\"");
        text = text.replaceAll("&amp;", "&");

        return text;
    }

    /**
     * Format date from: Fri, 29 May 2015 22:58:10
     * */
    private String formatDate(String strDate) {
        // Stays empty when the input is empty or does not match the pattern, since parse failures
        // are ignored.
        String formatted = "";

        if (TextUtils.isEmpty(strDate)) return formatted;

        SimpleDateFormat isoFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        // Example: Fri, 29 May 2015 22:58:10 becomes May-29-2015. The month name uses the default
        // locale, while the parser is fixed to English.
        SimpleDateFormat newFormatter = new SimpleDateFormat("MMMM-dd-yyyy");

        try {
            Date date = isoFormatter.parse(strDate);
            formatted = newFormatter.format(date);
        } catch (ParseException e) {
            // Do nothing
        }

        return formatted;
    }

    @Override
    public int getDislikes() {
        return this.usefulNo;
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    @Override
    public String getDate() {
        return this.date;
    }

    @Override
    public String getContent() {
        return this.text;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isRecommended() {
        return this.suggested;
    }

    @Override
    public int getLikes() {
        return this.usefulYes;
    }
}
