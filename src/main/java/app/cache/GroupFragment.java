/*
 * Shows the list of groups. onCreateView attaches a new GroupSource to the shared group window and
 * wraps the window in a NativeWindow inside a StateTouchView. The source builds one row per
 * catalog group, loads icons, and turns gestures into playback, playlist and transport calls. The
 * once-only playback listener keeps pageState current and asks the window to reload, refilter,
 * rebuild or redraw. release() must be called to detach the listener.
 */
package app.cache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;

/**
* display list of all groups
* 
*
*/
public class GroupFragment extends BaseFragment implements FilterablePage {


    private static final String TAG = "ejb";

    private Updates.Listener listener;
    /**
     * Created in onCreateView; the icon callback repaints it once an icon has loaded.
     */
    private StateTouchView contentView;
    /**
     * Never reassigned, so the object that GroupSource.getPageState returns stays the same across
     * updates.
     */
    private PageState pageState = new PageState(null);
    private boolean initialized = false;
    /**
     * Assigned only in onCreateView, so setFilter, refresh and the listener's callbacks all depend
     * on the view having been created first.
     */
    private GroupWindow controller;

    public GroupFragment() {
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

        controller = RadioSvc.listWindows.getGroupWindow();
        // Each view creation installs a new source on the shared window, so the window's callbacks
        // reach this fragment instance.
        controller.setSource(new GroupSource());
        // Runs after controller is set, because the listener's cases call methods on it.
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

    /**
     * No filter text is passed; each build takes the full list from Catalog.getGroups.
     */
    private List<Station> loadGroups() {
        return Catalog.getGroups();
    }


    @Override
    public void release() {
        Services.getInstance().getPlayback().removeListener(listener);
    }

    /**
     * Registers with playback at most once per fragment instance, even if onCreateView runs again.
     * release() removes the listener when the activity goes.
     */
    private void registerListener() {
        if (initialized) {
            return;
        }
        initialized = true;
        listener = new Updates.Listener() {
            @Override
            public void onUpdate(int updateCode, PageState newState) {
                // Stored before the switch, so any reload, rebuild or redraw reads the new state.
                pageState.update(newState);

                // Codes not listed here are ignored by this page. GROUPS forces a rebuild and
                // STATION, NOW_PLAYING and PROGRESS only repaint.
                switch (updateCode) {
                    case Updates.RELOAD:
                        controller.reload();
                        break;
                    case Updates.FILTER:
                        controller.updateFilter();
                        break;
                    case Updates.GROUPS:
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
        // The state returned at registration seeds pageState before the first update.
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
    class GroupSource implements ListWindow.Source {
        private List<Station> groups = null;
        private IconDispatcher iconLoader = RadioSvc.artwork.getIconLoader();
        private ImageProvider imageProvider = RadioSvc.artwork.getImageProvider();
        /**
         * One callback per source, shared by both icon loaders.
         */
        private IconCallback iconListener = new IconCallback() {
            @Override
            public void onIcon(String iconKey, IconBitmap image) {
                if (image != null) {
                    // repaint contentView when icons load
                    contentView.postInvalidate();
                }
            }
        };

        /**
         * Return name type for the group based on the stationGroup name.
         */
        private String labelKindFor(String groupName) {
            String labelType = "group";
            // An id starting with "my" or "sg" gets "name" labels and any other id gets "group";
            // for example, "myList" gives "name".
            if (groupName.startsWith("my") || groupName.startsWith("sg")) {
                labelType = "name";
            }
            return labelType;
        }

        public ListItem[] buildItems() {

            List<Station> groups = loadGroups();

            // build list of items to display
            ListItem[] items = new ListItem[groups.size()];
            // dIx always equals ix, so no slot is left null. Labels 0 to 2 must exist in the array
            // from Catalog.getLabels.
            int dIx = 0;
            for (int ix = 0; ix < groups.size(); ix++) {
                Station group = groups.get(ix);
                ListItem di = new ListItem();
                String labelKind = labelKindFor(group.id);
                String[] labels = Catalog.getLabels(group, labelKind);
                di.id = group.id;
                di.title = labels[0];
                di.subtitle = labels[1];
                di.detail = labels[2];
                di.count = group.getCount();
                di.data = group;
                items[dIx++] = di;
            }
            return items;
        }

        @Override
        public ItemSource<ListItem> createItemSource() {
            return new ItemMutableSource<ListItem>(buildItems());
        }

        @Override
        public NativeImage loadIcon(String iconKey, int maxWidth, int maxHeight) {
            NativeImage nImg = null;
            try {
                // Exceptions from the provider or the image factory are swallowed and return null.
                // A late delivery through iconListener triggers a repaint.
                IconBitmap rb = imageProvider.load(iconKey, maxWidth, maxHeight, iconListener);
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
                // Only the width bound reaches the icon dispatcher.
                IconBitmap rb = iconLoader.load(aIconKey, maxWidth, iconListener);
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
            // Forwards the volume to the playlist loader's player.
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
                // The selection is recorded whether or not playback restarts.
                RadioSvc.mainActivity.selectedId = item.id;
            }
            Station curStation = RadioSvc.player.getCurrentStation();
            Station selStation = (Station) item.data;
            int curTab = RadioSvc.player.getCurrentTab();
            // Playback restarts from the FAV source unless the tapped entry is the one already
            // playing and tab 1 is not current. In that case only tab 1 is shown. For example,
            // tapping the playing entry from tab 0 calls showTab(1).
            if (curStation == null || !curStation.id.equals(selStation.id) || curTab == 1) {
                Playback playback = Services.getInstance().getPlayback();
                playback.play(Playback.Source.FAV, item, -1);
            } else {
                if (curTab != 1 && RadioSvc.mainActivity != null) {
                    RadioSvc.mainActivity.showTab(1);
                }
            }

        }

        @Override
        public void onItemLongPress(ListItem item) {
            Station group = (Station) item.data;
            // Long press opens the group only when its count is above 1.
            if (group.getCount() > 1) {
                RadioSvc.playlistLoader.openGroup(group, item);
            }
        }

        @Override
        public void onItemMoved(ListItem item, int col, int oldPos, int newPos) {
            // With one column or fewer, null is passed. In a multi-column grid, the Runnable given
            // to handleGroupAction sets the grid back to column col when it runs.
            if (controller.getGrid().getColumnCount() <= 1) {
                RadioSvc.playlistLoader.handleGroupAction((Station) item.data, oldPos, newPos, null);
            } else {
                RadioSvc.playlistLoader.handleGroupAction((Station) item.data, oldPos, newPos, new Runnable() {
                    @Override
                    public void run() {

                        controller.getGrid().setColumn(col);
                    }
                });
            }
        }

        @Override
        public void onSeek(int pos, int dur) {
            // Seeks are passed straight to the player engine's transport.
            PlayerEngine.getInstance().getTransport().seek(pos, dur);
        }

    }


}
