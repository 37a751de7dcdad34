package app.cache;

import java.util.List;

public interface ChannelInfo
{
    public int getType();

    /**
     * This gives a readable name for getType() values 0 to 5. Any other value still comes back as
     * a string tagged with the number.
     */
    public static String typeName(int type)
    {
        switch (type) {
            case 0:
                return "unkown";
            case 1:
                return "private";
            case 2:
                return "intrn";
            case 3:
                return "ext_fix";
            case 4:
                return "ext_rem";
            case 5:
                return "custom";
        }
        return "unkown-"+type;
    }

    String getName();
    String getLabel(Recording rec);
    String getLabel(Recording rec, long afterTime);
    String getDetail(Recording rec, long afterTime, int radioStation, boolean delta);
    String getDetail(Recording rec, String prefDate);

    void addObserver(RecordingObserver observer);

    void removeObserver(RecordingObserver observer);

    String getUrl();

    String getIcon();

    String getSource(String path);

    String getSource();

    List<Recording> getItems();

    boolean hasRecording(String uniqueId);

    long getTime();
    boolean isEnabled();
    boolean isRecording();

    SaveDir getScheduleBefore();

    SaveDir getScheduleAfter();
}
