package app.cache;

import com.wxyz.radio.mgr.RadioSvc;

/**
 * The player's transport (seeking in a file) as the list pages reach it.
 */
public class PlayerEngine {
    private static final PlayerEngine instance = new PlayerEngine();

    public static PlayerEngine getInstance() {
        return instance;
    }

    /**
     * Gives RadioSvc.player, the same object PlaylistLoader.getPlayer returns.
     */
    public RadioPlayer getTransport() {
        return RadioSvc.player;
    }
}
