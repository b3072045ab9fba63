package callbacks2;

/**
 * The return types are boxed, so implementations may return null.
 */
public interface PagingListener {
    Integer getCount();
    Boolean isVisible();
    Boolean isEnabled();
}
