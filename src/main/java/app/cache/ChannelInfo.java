/*
 * Declares what a recording channel offers: starting and stopping a recording; listing, playing,
 * renaming and deleting recordings; choosing the save directory; and registering observers. Most
 * actions report their outcome as a String.
 */
package app.cache;

import java.util.List;

public interface ChannelInfo
{
    public int getRecordState();

    /**
     * This gives a readable name for the SaveDir types 0 to 5. Any other value still comes back as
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
        // Values outside 0 to 5 fall through the switch, so 9 gives "unkown-9".
        return "unkown-"+type;
    }

    String startRecording();
    String deleteRecording(Recording rec);
    String playRecording(Recording rec, long startMs);
    String playRecordingOrStream(Recording rec, long startMs, int streamIndex, boolean isReplay);
    String renameRecording(Recording rec, String fileName);

    void addObserver(RecordingObserver observer);

    void removeObserver(RecordingObserver observer);

    String stopRecording();

    String getSubFolderName();

    String setSaveDir(String path);

    String reloadRecordings();

    List<Recording> getRecordings();

    boolean hasRecording(String uniqueId);

    long getDuration();
    boolean isRecording();
    boolean requestSaveDirAccess();

    SaveDir getDefaultDir();

    SaveDir getUserDir();
}
