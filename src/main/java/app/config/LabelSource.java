/*
 * An abstract contract for anything that supplies a display label and a URL that goes with it.
 */
package app.config;

public abstract class LabelSource {
    public abstract String getLabel();
    public abstract String getUrl();
}
