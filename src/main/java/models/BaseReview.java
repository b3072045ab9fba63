package models;

/**
 * One review of a title, as the reviews tab lists it, whichever service it came from. A count of
 * -1 means the service gives no such count.
 */
public abstract class BaseReview {

    public abstract String getTitle();

    public abstract String getAuthor();

    public abstract String getDate();

    public abstract String getContent();

    public abstract boolean isRecommended();

    /**
     * -1 when the service gives no likes count; 0 is a real count.
     */
    public abstract int getLikes();

    public abstract int getDislikes();
}
