/*
 * Builds the recordings page. Each view creation attaches a new RecordSource to the shared record
 * window and shows the window through a NativeWindow in a StateTouchView. Rows come from
 * RadioSvc.recordingLibrary. Each row takes the recording's title and icon URL, with its info text
 * split into subtitle and detail. Taps start playback from the REC source, and moves go to the
 * playlist loader. Long presses do nothing. The playback listener keeps pageState current and
 * chooses how much of the window to refresh.
 */
package app.cache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;

/**
 * Page listing recordings. Same lifecycle as the other list pages: shared controller, and a
 * playback listener registered once per instance, until the activity releases it.
 */
public class RecordFragment extends BaseFragment implements FilterablePage {


    private static final String TAG = "ejd";

    private Updates.Listener listener;

    private StateTouchView contentView;

    /**
     * Assigned only in onCreateView; setFilter and refresh need it to be set.
     */
    private RecordWindow controller;
    /**
     * One object for the fragment's lifetime, updated in place by the listener.
     */
    private PageState pageState = new PageState(null);
    private boolean initialized = false;

    public RecordFragment() {
    }


    @Override
    public void setFilter(String filterText) {
        controller.setFilter(filterText);
    }

    @Override
    public void refresh() {
        controller.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        controller = RadioSvc.listWindows.getRecordWindow();
        RecordSource src = new RecordSource();
        controller.setSource(src);
        // Must run after controller is set, since the listener's cases call it.
        registerListener();

        NativeWindow nw = new NativeWindow();
        nw.setContent(controller);

        contentView = new StateTouchView(new TouchConfig(), getActivity());
        contentView.setMachine(nw);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void release() {
        Services.getInstance().getPlayback().removeListener(listener);
    }

    private void registerListener() {
        if (initialized) {
            return;
        }
        initialized = true;
        listener = new Updates.Listener() {
            @Override
            public void onUpdate(int code, PageState newState) {
                // Updated before dispatch, so a rebuild or redraw reads the new state.
                pageState.update(newState);

                // RECORDINGS forces a rebuild here. STATE rebuilds only when playback has stopped.
                switch (code) {
                    case Updates.RELOAD:
                        controller.reload();
                        break;
                    case Updates.FILTER:
                        controller.updateFilter();
                        break;
                    case Updates.RECORDINGS:
                        controller.rebuild();
                        break;
                    case Updates.STATION:
                    case Updates.NOW_PLAYING:
                    case Updates.PROGRESS:
                        controller.redraw();
                        break;
                    case Updates.STATE:
                        // newState.playback is dereferenced directly, so STATE updates must carry
                        // a playback entry. Other states leave the list unchanged.
                        if (newState.playback.state == Playback.State.STOPPED) {
                            DebugLog.d(TAG, "rec stop");
                            controller.rebuild();
                        }
                        break;

                }
            }
        };
        // Seeds pageState with the state returned at registration.
        PageState state = Services.getInstance().getPlayback().addListener(listener);
        pageState.update(state);

    }

    @Override
    public boolean shouldRetainState() {
        return true;
    }


    /**
     * Provides data and other support to the view.
     */
    class RecordSource implements ListWindow.Source {
        private List<Station> groups = null;
        private IconDispatcher iconLoader = RadioSvc.artwork.getIconLoader();
        private ImageProvider imageProvider = RadioSvc.artwork.getImageProvider();
        private IconCallback iconListener = new IconCallback() {
            @Override
            public void onIcon(String iconKey, IconBitmap image) {
                if (image != null) {
                    // repaint contentView when icons load
                    contentView.postInvalidate();
                }
            }
        };

        public RecordSource() {
        }

        public ListItem[] buildItems() {
            // Reads the recordings again on every build. The array is sized to the list, and every
            // index is filled.
            List<Station> recordings = RadioSvc.recordingLibrary.getRecordings();
            ListItem[] items = new ListItem[recordings.size()];
            int ix = 0;
            for (ix = 0; ix < recordings.size(); ix++) {
                Station station = recordings.get(ix);
                ListItem di = new ListItem();
                di.id = station.id;
                di.count = station.getCount();
                di.data = station; // for onItemMoved
                di.iconKey = station.iconUrl;
                // A null icon URL becomes "default", which loadIconFallback maps to the bundled
                // image.
                if (di.iconKey == null) {
                    di.iconKey = "default";
                }
                di.title = station.title;

                // split the info text at the first newline
                int cIx = station.info.indexOf(10);
                // For example, the info "Morning show\n45 min" gives the subtitle "Morning show"
                // and the detail "45 min". info must be non-null, because indexOf is called on it
                // directly.
                if (cIx != -1) {
                    di.subtitle = station.info.substring(0, cIx);
                    di.detail = station.info.substring(cIx + 1);
                } else {
                    // With no newline, the whole info text becomes the subtitle and detail is not
                    // assigned.
                    di.subtitle = station.info;
                }

                items[ix] = di;
            }
            return items;
        }

        @Override
        public ItemSource<ListItem> createItemSource() {
            return new ItemMutableSource<ListItem>(buildItems());
        }

        @Override
        public NativeImage loadIconFallback(String iconKey, int maxWidth, int maxHeight) {
            NativeImage nImg = null;
            try {
                IconBitmap rb = null;
                // The "default" key loads the bundled radio_icon_144.png through the image
                // provider with both bounds. Any other key goes to the icon dispatcher, bounded by
                // width only. Exceptions are swallowed and give null.
                if ("default".equals(iconKey)) {
                    rb = imageProvider.load("radio_icon_144.png", maxWidth, maxHeight, iconListener);
                } else {
                    rb = iconLoader.load(iconKey, maxWidth, iconListener);
                }

                if (rb != null) {
                    nImg = Graphics.getInstance().getRenderer().getImageFactory().createImage(rb.getData());
                }
            } catch (Exception e) {
            }

            return nImg;
        }

        @Override
        public NativeImage loadIcon(String iconKey, int maxWidth, int maxHeight) {
            // Returns null for every key; this source's icon loading is in loadIconFallback.
            return null;
        }

        @Override
        public void setVolume(int vol) {
            RadioSvc.playlistLoader.getPlayer().setVolume(vol);
        }

        @Override
        public PageState getPageState() {
            return pageState;
        }

        @Override
        public void onItemTap(ListItem item) {
            DebugLog.d(TAG, "notifyTap " + item.data);
            if (RadioSvc.mainActivity != null) {
                // The selection is recorded even if playback is not restarted.
                RadioSvc.mainActivity.selectedId = item.id;
            }

            Station curStation = RadioSvc.player.getCurrentStation();
            Station selStation = (Station) item.data;
            int curTab = RadioSvc.player.getCurrentTab();
            // Playback restarts from the REC source unless the tapped recording is already playing
            // and tab 1 is not current; in that case tab 1 is shown instead.
            if (curStation == null || !curStation.id.equals(selStation.id) || curTab == 1) {
                Playback playback = Services.getInstance().getPlayback();
                playback.play(Playback.Source.REC, item, -1);
            } else {
                if (curTab != 1 && RadioSvc.mainActivity != null) {
                    RadioSvc.mainActivity.showTab(1);
                }
            }
        }

        @Override
        public void onItemLongPress(ListItem item) {
        }

        @Override
        public void onItemMoved(ListItem item, int col, int oldPos, int newPos) {
            Station station = (Station) item.data;
            // Only the old and new positions are forwarded; col is not used.
            RadioSvc.playlistLoader.handleRecordingAction(station, oldPos, newPos);
        }

        @Override
        public void onSeek(int pos, int dur) {
            PlayerEngine.getInstance().getTransport().seek(pos, dur);
        }
    }



}
