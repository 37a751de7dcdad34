package app.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * RadioSvc.recordingLibrary: the save folders and the recordings of the recording manager, as the
 * save-folder dialogs and the recordings page ask for them.
 */
public class RecordingLibrary {
    private final ChannelInfo manager;

    public RecordingLibrary(ChannelInfo manager) {
        this.manager = manager;
    }

    /** The public Music/recording folder, else the app's own. */
    public SaveDir getDefaultDir() {
        return manager.getDefaultDir();
    }

    /** The folder that the user chose, or null. */
    public SaveDir getUserDir() {
        return manager.getUserDir();
    }

    public String getSubFolderName() {
        return manager.getSubFolderName();
    }

    /** Stores the folder and rescans the recordings. */
    public void setSaveDir(String path) {
        manager.setSaveDir(path);
    }

    /** Newest first; each one's info is its details. */
    public List<Station> getRecordings() {
        // A fresh list each call, typed as Station for the list pages.
        List<Station> list = new ArrayList<>();
        for (Recording rec : manager.getRecordings()) {
            // Sets info on each Recording the manager gives, overwriting any info it held.
            rec.info = rec.details;
            list.add(rec);
        }
        return list;
    }
}
