package app.cache;

/**
 * The list windows of the pages; a page's window outlives its views.
 */
public class ListWindows {
    /**
     * Made once with this object; the getters always return the same window, so a window's state
     * survives new views.
     */
    private final GroupWindow groupWindow = new GroupWindow();
    private final ChannelWindow channelWindow = new ChannelWindow();
    private final RecordWindow recordWindow = new RecordWindow();

    public GroupWindow getGroupWindow() {
        return groupWindow;
    }

    public ChannelWindow getChannelWindow() {
        return channelWindow;
    }

    public RecordWindow getRecordWindow() {
        return recordWindow;
    }
}
