/*
 * Maps one DordeVia review object onto BaseReview. The Publication content serves as the title,
 * the Issue content as the date and the Review text as the content, while author, likes, dislikes
 * and recommendation get fixed values.
 */
package dordevia;

import org.json.JSONObject;

import models.BaseReview;

/**
 * A review parsed from a DordeVia JSON item; the fields this source lacks return fixed values.
 */
public class ReviewItem extends BaseReview {
    private String publicationId;
    private String issueId;
    private String reviewText;

    /**
     * A missing Publication or Issue leaves its field null, so getTitle or getDate returns null; a
     * missing Review gives an empty string from optString.
     */
    public ReviewItem(JSONObject json) {
        JSONObject pubObj = json.optJSONObject("Publication");
        if (pubObj != null) {
            this.publicationId = pubObj.optString("content");
        }
        JSONObject issueObj = json.optJSONObject("Issue");
        if (issueObj != null) {
            this.issueId = issueObj.optString("content");
        }
        this.reviewText = json.optString("Review");
    }

    @Override
    public int getLikes() {
        // -1 stands for no count.
        return -1;
    }

    @Override
    public String getTitle() {
        return this.publicationId;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getContent() {
        return this.reviewText;
    }

    @Override
    public String getDate() {
        return this.issueId;
    }

    @Override
    public boolean isRecommended() {
        return false;
    }

    @Override
    public int getDislikes() {
        return -1;
    }

}
