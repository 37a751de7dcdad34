package com.wxyz.radio.mgr;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.cache.BookmarkStore;
import app.cache.CacheConfig;
import app.cache.Controller;
import app.cache.LogStore;
import app.cache.MetaManager;
import app.cache.NowPlayingCache;
import app.cache.PrefStore;
import app.cache.RadioPlayer;
import app.cache.SleepTimer;
import app.cache.Storage;
import app.cache.TrafficMonitor;

/**
 * The app's service. start(Context) creates the components once per application; its static
 * fields are how the rest of the app reaches them.
 */
public class RadioSvc extends Service {
    private static Context appContext;

    /** The player, under the names that its callers use. */
    public static RadioPlayer settings;
    public static RadioPlayer resourceLoader;
    public static MetaManager metaManager;
    public static TrafficMonitor trafficMonitor;
    public static NowPlayingCache nowPlaying;
    public static SleepTimer sleepTimer;
    public static BookmarkStore bookmarks;
    public static LogStore logStore;
    /** The preferences (also AppCore's prefs and AppHost's controller). */
    public static Controller clock;

    public static synchronized void start(Context context) {
        Context app = context.getApplicationContext();
        if (app == appContext)
            return;
        appContext = app;
        RadioPlayer player = new RadioPlayer(app);
        settings = player;
        resourceLoader = player;
        metaManager = new MetaManager(player, new Storage(app));
        trafficMonitor = new TrafficMonitor(player);
        nowPlaying = new NowPlayingCache(new CacheConfig(), metaManager);
        sleepTimer = new SleepTimer();
        bookmarks = new BookmarkStore(new PrefStore(app.getSharedPreferences("radio", Context.MODE_PRIVATE)));
        logStore = new LogStore();
        clock = new Controller(app.getSharedPreferences("settings", Context.MODE_PRIVATE));
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The context to show dialogs with. */
    public static Context getAnyContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        start(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
