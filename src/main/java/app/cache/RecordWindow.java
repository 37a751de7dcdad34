package app.cache;

/**
 * The list window of the recordings page.
 */
public class RecordWindow extends ListWindow {
}
