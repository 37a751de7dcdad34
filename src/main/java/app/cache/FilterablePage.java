package app.cache;

/**
 * A list page that the main screen's filter box and resume reach.
 */
public interface FilterablePage {
    /**
     * The text of the main screen's filter box.
     */
    void setFilter(String filterText);

    /**
     * Reached when the main screen resumes.
     */
    void refresh();
}
