package items;

/**
 * One entry of a content list (events, news, databases, directory, forms, rooms). The section
 * type tells which list an entry belongs to; NONE marks the untyped internal search.
 */
public abstract class RoomItem {

    /**
     * Each content list has a constant here, so a new kind of list needs one added.
     */
    public enum SectionType {
        NONE,
        EVENTS,
        NEWS,
        DATABASES,
        DIRECTORY,
        FORMS,
        ROOMS
    }

    public abstract String getTitle();

    public abstract String getSummary();

    public abstract String getUrl();
}
