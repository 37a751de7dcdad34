package app.cache;

/**
 * The list window of the channels page. It stays disabled, building no items, until its page
 * enables it.
 */
public class ChannelWindow extends ListWindow {
    public ChannelWindow() {
        // Set in the constructor, before any list data can reach the window.
        setEnabled(false);
    }
}
