package app.cache;

import android.view.View;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;

/**
 * The player page, and what the list pages ask of the player and the catalogue: opening a group
 * of several stations, and the end of dragging a group, channel or recording to another place.
 */
public class PlaylistLoader {
    private final PlayerWindow playerWindow = new PlayerWindow();
    private GestureStateView playerView;

    /** The player page's view, in the main activity. */
    public View getPlayerView() {
        // A view is tied to its activity, so a new main activity gets a new view around the same
        // machine.
        if (playerView == null || playerView.getContext() != RadioSvc.mainActivity) {
            playerView = new GestureStateView(new TouchConfig(), RadioSvc.mainActivity);
            playerView.setMachine(playerWindow);
        }
        return playerView;
    }

    public RadioPlayer getPlayer() {
        return RadioSvc.player;
    }

    /** The groups page lists the group's stations until it is closed (Updates.GROUPS). */
    public void openGroup(Station group, ListItem item) {
        RadioSvc.stationRepo.openGroup(group);
        playback().send(Updates.GROUPS);
    }

    /** Closes the group opened; false when none was. */
    public boolean closeGroup() {
        boolean open = RadioSvc.stationRepo.closeGroup();
        // No GROUPS update is sent when no group was open.
        if (open) playback().send(Updates.GROUPS);
        return open;
    }

    /** The group was dragged from oldPos to newPos; then does after, when given. */
    public void handleGroupAction(Station group, int oldPos, int newPos, Runnable after) {
        RadioSvc.stationRepo.moveGroup(oldPos, newPos);
        playback().send(Updates.GROUPS);
        // after runs only once the update has been sent.
        if (after != null) after.run();
    }

    /** The channel was dragged from oldPos to newPos of the filtered list. */
    public void handleChannelAction(Station station, int oldPos, int newPos) {
        // Positions count within the current filter, so the filter goes with them.
        RadioSvc.stationRepo.moveStation(station, playback().getFilter(), oldPos, newPos);
        playback().send(Updates.CHANNEL_ORDER);
    }

    /** Moves the dragged recording to newPos, where it stays until the folder is scanned again. */
    public void handleRecordingAction(Station recording, int oldPos, int newPos) {
        List<Recording> recordings = RadioSvc.recordings.getRecordings();
        // newPos counts after the removal: moving 0 to 2 in [a,b,c,d] gives [b,c,a,d].
        recordings.add(newPos, recordings.remove(oldPos));
        playback().send(Updates.RECORDINGS);
    }

    private static Playback playback() {
        return Services.getInstance().getPlayback();
    }
}
