/*
 * Tests SeekPanel alone. FixedMedia, ten minutes long at one minute in, is installed as the REC
 * source's media, and the panel is measured so its children have places. Gestures are built in
 * panel coordinates inside chosen children. Every seek the panel reports through its TimeListener
 * is collected in seeks, so tests compare exact seek lists. A fresh media key per test keeps
 * bookmarks saved by one test from showing in another.
 */
package app.cache;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeekPanelTest {
    /** A recording of a fixed length at a set position. */
    static class FixedMedia extends Playback.Media {
        /**
         * Fields set by tests to place the playback; position does not move by itself.
         */
        long duration, position;

        @Override
        public long getDuration() { return duration; }

        @Override
        public long getPosition() { return position; }

        @Override
        public boolean isLive() { return false; }
    }

    private final List<Long> seeks = new ArrayList<>();
    private final FixedMedia media = new FixedMedia();
    private final SeekPanel panel = new SeekPanel();
    private final GestureEvent gesture = new GestureEvent();

    @Before
    public void setUp() {
        RadioSvc.start(RuntimeEnvironment.getApplication());
        media.duration = 600000;
        media.position = 60000;
        // A unique key per test, since bookmarks are stored per key.
        media.info.key = "rec" + System.nanoTime();
        Playback.Source.REC.setMedia(media);
        panel.setSource(Playback.Source.REC);
        panel.setListener(new SeekPanel.TimeListener() {
            @Override
            public void onTimeChanged(long time) {
                seeks.add(time);
            }
        });
        // Measuring sets the children's positions and sizes, which child() and click() rely on.
        panel.performMeasure(new DisplaySpec(), new ViewHost() {});
    }

    /** The n-th placed child of that class. */
    private <T extends Panel> T child(Class<T> type, int n) {
        for (Panel c : panel.children) {
            // The post-decrement counts down only on matches, so n = 1 returns the second child of
            // that class.
            if (type.isInstance(c) && n-- == 0) return type.cast(c);
        }
        throw new AssertionError(type + " not placed");
    }

    /** Presses the part-th of parts equal parts across the child, and lifts after heldMs. */
    private void click(Panel c, int part, int parts, long time, long heldMs) {
        // Presses the middle of the chosen part: for part 2 of 4 across a width of 100 that is
        // 62.5 from the child's left edge, at half its height.
        float x = c.x + (part + 0.5f) * c.getSize().width / parts, y = c.y + c.getSize().height / 2f;
        gesture.set(GestureEvent.GestureAction.DOWN, x, y, time);
        panel.onGesture(gesture);
        gesture.set(GestureEvent.GestureAction.UP, x, y, time + heldMs);
        panel.onGesture(gesture);
    }

    @Test
    public void measuresAndDrawsOnItsRoundedBackground() {
        ViewSize size = panel.getSize();
        assertEquals(210, size.width);
        assertTrue(size.height > 100);
        ImageBuffer image = new ImageBuffer(size.width, size.height);
        panel.performDraw(image.getContext());
        // An opaque dark pixel three rows down mid-width and a transparent corner show the
        // background's rounded corners.
        assertEquals(0xFF222222, image.bitmap.getPixel(size.width / 2, 3));
        assertEquals(0, image.bitmap.getPixel(0, 0));
    }

    @Test
    public void draggingTheTimelineShowsTimeOverDurationAndSeeksOnLift() {
        TimelineView timeline = child(TimelineView.class, 0);
        Label center = child(Label.class, 0);
        float y = timeline.y + timeline.getSize().height / 2f;
        gesture.set(GestureEvent.GestureAction.DOWN, timeline.x + timeline.getSize().width / 2f, y, 0);
        panel.onGesture(gesture);
        // Pressing mid-timeline previews half of 600000 ms as "05:00" without seeking.
        assertEquals("05:00 / 10:00", center.text);
        gesture.set(GestureEvent.GestureAction.UP, timeline.x + timeline.getSize().width, y, 100);
        panel.onGesture(gesture);
        assertEquals("10:00 / 10:00", center.text);
        // Only the lift seeks, once, to the end where it was released.
        assertEquals(asList(600000L), seeks);
    }

    @Test
    public void aStepSeeksByItsSecondsAndOnePastEitherEndIsRefused() {
        StepPicker minus = child(StepPicker.class, 0), plus = child(StepPicker.class, 1);
        Label minusLabel = child(Label.class, 1);
        gesture.set(GestureEvent.GestureAction.DOWN, minus.x + 1, minus.y + 1, 0);
        panel.onGesture(gesture);       // -5 min at 1:00
        // Five minutes back from one minute would pass the start, so the label is marked and no
        // seek follows.
        assertEquals("5:00 *", minusLabel.text);
        gesture.action = GestureEvent.GestureAction.UP;
        panel.onGesture(gesture);
        // The third of the four parts is 15 s back: 60000 - 15000 = 45000.
        click(minus, 2, 4, 100, 50);    // -15 s
        media.position = 580000;
        // At 9:40, one minute forward passes the 10:00 end and is refused; 5 s forward gives
        // 585000.
        click(plus, 2, 4, 200, 50);     // +1 min at 9:40
        click(plus, 0, 4, 300, 50);     // +5 s
        assertEquals(asList(45000L, 585000L), seeks);
    }

    @Test
    public void longClickSavesTheSlotAndClickSeeksToItButNotToAnEmptySlot() {
        PresetBar presets = child(PresetBar.class, 0);
        // A press held 1000 ms saves the current 60000 ms into slot 0; empty slots read -1.
        click(presets, 0, 3, 0, 1000);
        assertArrayEquals(new long[]{60000, -1, -1}, Playback.Source.REC.loadBookmarks(media.info.key));
        media.position = 90000;
        click(presets, 0, 3, 2000, 50);
        click(presets, 1, 3, 3000, 50);
        // Slot 0 seeks back to 60000 from 90000; empty slot 1 does not seek.
        assertEquals(asList(60000L), seeks);
    }
}
