/*
 * Shows the channel list page. onCreateView takes the shared channel window from
 * RadioSvc.listWindows, gives it a new ChannelSource, enables it, and wraps it in a NativeWindow
 * inside a StateTouchView. The source builds rows from stations that match the current filter text
 * and loads their icons. It also turns taps, long presses, moves and seeks into playback or
 * playlist calls. A playback listener is registered once per fragment. It copies each incoming
 * PageState into pageState and then reloads, refilters, rebuilds or redraws the window, depending
 * on the update code. release() detaches that listener.
 */
package app.cache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;

/**
* display list of channels
* 
*
*/
public class ChannelFragment extends BaseFragment implements FilterablePage {


    private static final String TAG = "eje";

    /**
     * Kept so that release() can pass the same instance to removeListener. Only the first
     * registerListener call assigns it.
     */
    private Updates.Listener listener;

    private StateTouchView contentView;

    /**
     * One PageState object for the fragment's lifetime. It is updated in place through update()
     * and never reassigned, so getPageState always hands out the same object.
     */
    private PageState pageState = new PageState(null);
    /**
     * Guards registerListener so that a second onCreateView on the same instance does not add a
     * second playback listener.
     */
    private boolean initialized = false;
    /**
     * One icon callback shared by both icon loaders of every ChannelSource this fragment creates.
     */
    private ChannelIconListener channelListener = new ChannelIconListener();

    private ChannelWindow controller;

    public ChannelFragment() {
    }

    @Override
    public void setFilter(String filterText) {
        // controller is assigned only in onCreateView, so setFilter and refresh must not be called
        // before the view has been created.
        controller.setFilter(filterText);
    }

    @Override
    public void refresh() {
        controller.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        controller = RadioSvc.listWindows.getChannelWindow();
        // A new source is attached each time the view is created, which points the shared window
        // at this fragment's pageState and callbacks.
        controller.setSource(new ChannelSource());
        controller.setEnabled(true);
        // Must come after controller is assigned, because the listener's callbacks call methods on
        // controller.
        registerListener();
        NativeWindow nw = new NativeWindow();
        nw.setContent(controller);

        // contentView is also what the icon callback repaints.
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
        // The flag is set before the listener is built, so the guard holds from this point on.
        initialized = true;
        listener = new Updates.Listener() {
            @Override
            public void onUpdate(int code, PageState newState) {
                // The state is stored before the switch, so anything that reads pageState during
                // the reload or redraw sees the new values. Codes with no case below only update
                // the state.
                pageState.update(newState);

                // CHANNELS and CHANNEL_ORDER force a rebuild.
                switch (code) {
                    case Updates.RELOAD:
                        controller.reload();
                        break;
                    case Updates.FILTER:
                        controller.updateFilter();
                        break;
                    case Updates.CHANNELS:
                    case Updates.CHANNEL_ORDER:
                        controller.rebuild();
                        break;
                    case Updates.STATION:
                    case Updates.NOW_PLAYING:
                    case Updates.PROGRESS:
                        controller.redraw();
                        break;

                }
            }
        };
        // addListener returns the playback state at registration time, which seeds pageState
        // before any update arrives.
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
    class ChannelSource implements ListWindow.Source {
        private List<Station> groups = null;
        private IconDispatcher iconLoader = RadioSvc.artwork.getIconLoader();
        private ImageProvider imageProvider = RadioSvc.artwork.getImageProvider();

        /**
         * Return name type for the group based on the stationGroup name.
         */
        private String labelKindFor(String groupName) {
            // Picks the label style from the id prefix. An id starting with "my" or "sg" gets
            // "name" and any other id gets "group"; for example, "sg12" gives "name" and "jazz"
            // gives "group".
            String labelType = "group";
            if (groupName.startsWith("my") || groupName.startsWith("sg")) {
                labelType = "name";
            }
            return labelType;
        }

        public ListItem[] buildItems() {
            // Searches the repository again with the current filter text on every build, so the
            // rows match the filter as it stood when the list was built.
            String word = getPageState().filter.getText();
            List<Station> stations = RadioSvc.stationRepo.findStations(word);

            // build list of items to display
            ListItem[] items = new ListItem[stations.size()];
            // dIx advances together with ix, so every array slot is filled. Catalog.getLabels must
            // return at least three entries, because indexes 0 to 2 are read.
            int dIx = 0;
            for (int ix = 0; ix < stations.size(); ix++) {
                Station station = stations.get(ix);
                ListItem item = new ListItem();
                String labelKind = labelKindFor(station.id);
                String[] labels = Catalog.getLabels(station, labelKind);
                item.id = station.id;
                item.title = labels[0];
                item.subtitle = labels[1];
                item.detail = labels[2];
                item.count = station.getCount();
                // The Station is kept on the item so that the tap, long-press and move handlers
                // can cast it back.
                item.data = station;
                items[dIx++] = item;
            }
            return items;
        }

        @Override
        public ItemSource<ListItem> createItemSource() {
            return new ItemMutableSource<ListItem>(buildItems());
        }

        @Override
        public NativeImage loadIcon(String iconKey, int maxWidth, int maxHeight) {
            // Any exception from loading or decoding is swallowed and gives null, the same result
            // as when the provider has no bitmap yet. When an image is delivered later through
            // channelListener, the view is repainted.
            NativeImage nImg = null;
            try {
                IconBitmap rb = imageProvider.load(iconKey, maxWidth, maxHeight, channelListener);
                if (rb != null) {
                    nImg = Graphics.getInstance().getRenderer().getImageFactory().createImage(rb.getData());
                }
            } catch (Exception e) {
            }
            return nImg;
        }

        @Override
        public NativeImage loadIconFallback(String aIconKey, int maxWidth, int maxHeight) {
            NativeImage nImg = null;
            try {
                // The icon dispatcher is bounded by width only, so maxHeight is not passed on.
                IconBitmap rb = iconLoader.load(aIconKey, maxWidth, channelListener);
                DebugLog.d(TAG, "getIconN minW=" + maxWidth + " img=" + rb);
                if (rb != null) {
                    nImg = Graphics.getInstance().getRenderer().getImageFactory().createImage(rb.getData());
                }
            } catch (Exception e) {
            }
            return nImg;
        }

        @Override
        public void setVolume(int vol) {
            iconLoader.setMaxSize(vol);
        }

        @Override
        public PageState getPageState() {
            return pageState;
        }

        @Override
        public void onItemTap(ListItem item) {

            DebugLog.d(TAG, "notifyTap " + item.data);
            if (RadioSvc.mainActivity != null) {
                // selectedId is recorded even when playback is not restarted.
                RadioSvc.mainActivity.selectedId = item.id;
            }
            Station curStation = RadioSvc.player.getCurrentStation();
            Station selStation = (Station) item.data;
            int curTab = RadioSvc.player.getCurrentTab();
            // Playback starts when nothing is playing, when a different station is tapped, or when
            // tab 1 is current. Tapping the station that is already playing from another tab
            // switches to tab 1 instead. For example, with "a" playing and tab 0 showing, tapping
            // "a" calls showTab(1).
            if (curStation == null || !curStation.id.equals(selStation.id) || curTab == 1) {
                Playback playback = Services.getInstance().getPlayback();
                playback.play(Playback.Source.CHN, item, -1);
            } else {
                if (curTab != 1 && RadioSvc.mainActivity != null) {
                    RadioSvc.mainActivity.showTab(1);
                }
            }

        }

        @Override
        public void onItemLongPress(ListItem item) {
            Station group = (Station) item.data;
            // Only entries with a count above 1 open as a group; a count of 0 or 1 ignores the
            // long press.
            if (group.getCount() > 1) {
                RadioSvc.playlistLoader.openGroup(group, item);
            }
        }

        @Override
        public void onItemMoved(ListItem item, int col, int oldPos, int newPos) {
            // The column argument is not used here; only the old and new positions are forwarded.
            RadioSvc.playlistLoader.handleChannelAction((Station) item.data, oldPos, newPos);
        }

        @Override
        public void onSeek(int pos, int dur) {
            PlayerEngine.getInstance().getTransport().seek(pos, dur);
        }

    }

    class ChannelIconListener implements IconCallback {
        @Override
        public void onIcon(String iconKey, IconBitmap image) {
            // Null images are ignored. postInvalidate may be called from any thread, so it does
            // not matter which thread delivers the callback.
            if (image != null) {
                // repaint contentView when icons load
                contentView.postInvalidate();
            }
        }
    }


}
