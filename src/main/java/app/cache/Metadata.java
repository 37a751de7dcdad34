package app.cache;

/**
 * What is shown and played for a recording: its id, title, details and its media sources.
 */
public class Metadata {
    public String id;
    public String title;
    public String details;
    public MediaSource[] sources;

    /**
     * The same array as sources, typed as Object[].
     */
    public Object[] getSources() {
        return sources;
    }

    /** The title, with the details on the next line when there are any. */
    public String getDisplayText() {
        // For example, title "News" and details "Live" give "News\nLive".
        return StringUtil.isEmpty(details) ? title : title + "\n" + details;
    }
}
