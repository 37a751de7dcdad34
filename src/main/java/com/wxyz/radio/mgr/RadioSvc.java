package com.wxyz.radio.mgr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sqgy.bestradios.MainActivity;

import app.cache.AppContext;
import app.cache.Artwork;
import app.cache.BookmarkStore;
import app.cache.CacheConfig;
import app.cache.Controller;
import app.cache.CacheManager;
import app.cache.CacheStore;
import app.cache.ChannelSelector;
import app.cache.DownloadIconLoader;
import app.cache.FileIconLoader;
import app.cache.IconBitmap;
import app.cache.IconCallback;
import app.cache.IconDispatcher;
import app.cache.ImageLoader;
import app.cache.ListWindows;
import app.cache.LogStore;
import app.cache.LruMap;
import app.cache.MetaManager;
import app.cache.Notifier;
import app.cache.NowPlayingCache;
import app.cache.PermissionHelper;
import app.cache.PlaylistLoader;
import app.cache.PrefStore;
import app.cache.RadioPlayer;
import app.cache.RecordingLibrary;
import app.cache.RecordingManager;
import app.cache.Services;
import app.cache.SingleWorkerQueue;
import app.cache.SleepTimer;
import app.cache.Storage;
import app.cache.TrafficMonitor;

import java.io.File;

/**
 * The app's service. start(Context) creates the components once per application; its static
 * fields are how the rest of the app reaches them.
 */
public class RadioSvc extends Service {
    private static Context appContext;
    /** Where icons missing from the app are downloaded from. */
    private static final String[] ICON_MIRRORS = {"https://mirror-one.example/3201", "https://mirror-two.example/3201"};

    public static RadioPlayer player;
    public static MetaManager metaManager;
    public static TrafficMonitor trafficMonitor;
    public static NowPlayingCache nowPlaying;
    public static SleepTimer sleepTimer;
    public static BookmarkStore bookmarks;
    public static LogStore logStore;
    /** The preferences (also AppCore's prefs and AppHost's controller). */
    public static Controller prefs;
    /** The storage permission for recording. */
    public static PermissionHelper permissionHelper;
    public static Notifier notifier;
    /** Records the player's station and keeps the recordings; recordingLibrary is its folders and list. */
    public static RecordingManager recordings;
    public static RecordingLibrary recordingLibrary;
    /** The icon loaders of the list pages. */
    public static Artwork artwork;
    /** The station catalogue, which is also the channel data. */
    public static ChannelSelector stationRepo;
    public static ChannelSelector dataStore;
    /** The list windows of the pages. */
    public static ListWindows listWindows;
    /** The player page and the list pages' actions. */
    public static PlaylistLoader playlistLoader;
    /** The screen while it exists. */
    public static MainActivity mainActivity;

    /**
     * Synchronized so that the activity and the service starting together make one set of
     * components.
     */
    public static synchronized void start(Context context) {
        Context app = context.getApplicationContext();
        // A second call for the same application keeps the components already made.
        if (app == appContext)
            return;
        appContext = app;
        player = new RadioPlayer(app);
        metaManager = new MetaManager(player, new Storage(app));
        trafficMonitor = new TrafficMonitor(player);
        nowPlaying = new NowPlayingCache(new CacheConfig(), metaManager);
        sleepTimer = new SleepTimer();
        bookmarks = new BookmarkStore(new PrefStore(app.getSharedPreferences("radio", Context.MODE_PRIVATE)));
        logStore = new LogStore();
        prefs = new Controller(app.getSharedPreferences("settings", Context.MODE_PRIVATE));
        permissionHelper = new PermissionHelper(app);
        notifier = new Notifier(app);
        // Made after prefs and player, which it takes.
        recordings = new RecordingManager(prefs, player, player.recorder);
        recordingLibrary = new RecordingLibrary(recordings);

        AppContext.init(app);
        Storage storage = new Storage(app);
        CacheStore cache = new CacheManager(storage).getCache();
        File icons = storage.getDirectory("icons");
        // A spec whose background is missing has the background fetched like an icon.
        FileIconLoader local = new FileIconLoader(icons, new FileIconLoader.MissingListener() {
            @Override
            public void onMissing(String name, int size) {
                // The callback ignores the image.
                artwork.getIconLoader().load(name, size, new IconCallback() {
                    @Override
                    public void onIcon(String iconKey, IconBitmap image) {
                    }
                });
            }
        });
        DownloadIconLoader remote = new DownloadIconLoader(icons, storage.getDirectory("iconErrors"), ICON_MIRRORS, 3600);
        artwork = new Artwork(new IconDispatcher(new SingleWorkerQueue(30), new SingleWorkerQueue(30), local, remote),
                new ImageLoader(new LruMap<Object, Object>(), storage, new CacheConfig(), cache));
        stationRepo = new ChannelSelector(app, cache);
        // The same object under a second name.
        dataStore = stationRepo;
        listWindows = new ListWindows();
        Services.start();
        // Made last, after every other field is set and Services has started.
        playlistLoader = new PlaylistLoader();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The context to show dialogs with: the screen while it exists. */
    public static Context getAnyContext() {
        // Falls back to the application context when no screen exists.
        return mainActivity != null ? mainActivity : appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        start(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so binding gives no interface.
        return null;
    }
}
