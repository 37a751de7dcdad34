/*
 * Builds a seek panel for a Playback.Source. It stacks a label showing "position / duration",
 * step-offset labels, an interactive timeline with bookmark markers, back and forward StepPickers,
 * and a bar of three bookmark slots. Drags, picker releases and slot clicks end in
 * TimeListener.onTimeChanged, with the time in milliseconds. Slots hold -1 when empty and are
 * loaded and saved per media key through the source. The source must be set before measure or
 * ensureViews, because both read it.
 */
package app.cache;

import android.graphics.Typeface;

import java.util.Hashtable;

public class SeekPanel extends Panel {
    private int width;
    private Length contentWidth = new Length(200, Length.DP);
    private TimeListener listener = new TimeListener();
    private int highlightColor = 0xFFFF0000;
    private int inRangeColor = 0xBB66CC66;
    private int outOfRangeColor = 0xBBCC6666;
    private Label centerLabel, minusLabel, plusLabel;
    private TimelineView timeline;
    private StepPicker minusPicker, plusPicker;
    private PresetBar presetBar;
    private Playback.Source source;
    private int slotCount = 3;
    private String currentKey = "";
    /**
     * One stored time per slot, indexed like the preset bar; -1 marks an empty slot.
     */
    private long[] slotTimes = new long[slotCount];
    private static final TextStyle labelStyle = new TextStyle(16.0F, Typeface.ITALIC);

    public static class TimeListener {
        public void onTimeChanged(long time) {
        }
    }

    public SeekPanel() {
        for (int i = 0; i < slotTimes.length; i++) slotTimes[i] = -1;
    }

    public void setSource(Playback.Source s) {
        source = s;
        ensureViews();
    }

    public int getWidth() {
        return width;
    }

    public void setListener(TimeListener listener) {
        // A null listener is replaced with a no-op one, so callbacks never need a null check.
        this.listener = listener != null ? listener : new TimeListener();
    }

    public void setContentWidth(Length length) {
        contentWidth.set(length);
    }

    public void refreshTime() {
        long d = source.getDuration();
        timeline.getTrack().setRange(0, d);
        // A live source is pinned to its end, so the label reads "d / d".
        if (source.isLive()) {
            timeline.getTrack().setPosition(d);
            centerLabel.setText(formatRange(d, d));
        }
        timeline.refresh();
        if (source.isLive()) {
            showPresetsInactive();
        } else {
            // For non-live media this reloads the slots for the current key, which refreshes the
            // markers and the filled flags.
            selectMedia(source.getMedia().info.key);
        }
    }

    private void selectMedia(String key) {
        currentKey = key;
        loadSlots(key);
        presetBar.setActive(true);
        markFilledSlots();
        timeline.setMarkers(slotTimes);
    }

    private void showPresetsInactive() {
        presetBar.setActive(false);
        for (int i = 0; i < slotTimes.length; i++) {
            presetBar.setSlotFilled(i, slotTimes[i] > -1);
        }
    }

    private void markFilledSlots() {
        for (int i = 0; i < slotTimes.length; i++) {
            presetBar.setSlotFilled(i, slotTimes[i] >= 0);
        }
    }

    public void updateCurrentTime() {
        long r = source.getPosition();
        timeline.getTrack().setPosition(r);
        timeline.refresh();
    }

    private void loadSlots(String key) {
        slotTimes = source.loadBookmarks(key);
        // A missing array, or one whose length differs from slotCount, is discarded for an
        // all-empty array. This keeps every slot index valid.
        if (slotTimes == null || slotTimes.length != slotCount) {
            slotTimes = new long[slotCount];
            for (int i = 0; i < slotTimes.length; i++)
                slotTimes[i] = -1;
        }
        timeline.setMarkers(slotTimes);
    }

    private Theme theme = new Theme();

    public void setTheme(Theme newTheme) {
        theme = newTheme;
        applyTheme();
    }

    private void applyTheme() {
        // The views may not exist yet. ensureViews calls this again once it builds them, so a
        // theme set early is still applied.
        if (centerLabel == null) return;
        Theme theme = this.theme;

        accentColor = theme.getAccentColor();
        highlightColor = theme.getHighlightColor();
        inRangeColor = theme.getInRangeColor();
        outOfRangeColor = theme.getOutOfRangeColor();


        timeline.progressColor = theme.getTimelineProgressColor();
        timeline.trackColor = theme.getTimelineTrackColor();

        timeline.backgroundColors = new int[]{this.accentColor, this.accentColor};
        timeline.markerColor = theme.getTimelineMarkerColor();
        timeline.textColor = theme.getTimelineTextColor();


        // One text color, mixed from the highlight and accent colors, is shared by the labels and
        // both pickers.
        int tc = Theme.mix(theme.getHighlightColor(), theme.getAccentColor(), 0.3f);
        centerLabel.setTextColor(tc);
        minusLabel.setTextColor(tc);
        plusLabel.setTextColor(tc);


        minusPicker.setColor(tc);
        plusPicker.setColor(tc);

        presetBar.setTheme(theme);
    }

    private static final String TAG = "exp";
    private int accentColor = 0xFF222222;
    private DirtyRect padding = new DirtyRect(5, 12, 5, 12, Length.DP), margin = new DirtyRect();

    @Override
    protected ViewSize measure(DisplaySpec disp, ViewHost h) {
        ensureViews();
        // margin is recomputed from padding on each measure, so the layout follows the display
        // spec.
        margin.setScaled(padding, disp);
        width = contentWidth.toPixels(disp);

        centerLabel.setTextStyle(labelStyle);
        // A sample string sizes the label for its widest expected text. The text is then cleared,
        // so only the reserved size remains.
        centerLabel.setText("◀:98:76 / 5:43:2▶*");
        centerLabel.performMeasure(disp, h);
        ViewSize tSize = centerLabel.getSize();
        // The cast binds before the multiplication, so a scale of 2.75 gives 2 extra pixels.
        final int centerExtraSize = (int) disp.scale * 1;
        centerLabel.setPreferredSize(new ViewSize(tSize.width + centerExtraSize, tSize.height + centerExtraSize));
        centerLabel.setText(null);

        minusLabel.setTextStyle(labelStyle);
        minusLabel.setText("60:00 ◀");
        minusLabel.performMeasure(disp, h);
        tSize = minusLabel.getSize();
        minusLabel.setPreferredSize(new ViewSize(tSize.width + centerExtraSize, tSize.height + centerExtraSize));
        minusLabel.setText(null);

        plusLabel.setTextStyle(labelStyle);
        plusLabel.setText("▶ 60:00 ");
        plusLabel.performMeasure(disp, h);
        tSize = plusLabel.getSize();
        plusLabel.setPreferredSize(new ViewSize(tSize.width + centerExtraSize, tSize.height + centerExtraSize));
        plusLabel.setText(null);

        DebugLog.d(TAG, "minus size=" + minusLabel.getSize() + " plus size=" + plusLabel.getSize());

        timeline.performMeasure(disp, h);
        tSize = timeline.getSize();
        // The timeline is stretched to the content width by widening its track by the difference
        // and measuring again. For example, at 560 against 600, the track grows by 40.
        if (tSize.width != width) {
            ViewSize trackSize = timeline.getTrack().size;
            ViewSize nsize = new ViewSize(trackSize);
            int dw = width - tSize.width;
            nsize.width += dw;
            timeline.getTrack().setSize(nsize);
            timeline.performMeasure(disp, h);
        }


        // Each picker takes half the width less 5 density units; width 600 at density 3 gives 285.
        int pickerWidth = width / 2 - (int) (Screen.density * 5);
        minusPicker.setPreferredWidth(new Length(pickerWidth));
        minusPicker.performMeasure(disp, h);
        plusPicker.setPreferredWidth(new Length(pickerWidth));
        plusPicker.performMeasure(disp, h);

        // The preset bar is as wide as the content and four fifths as tall as a picker.
        presetBar.setPreferredSize(new ViewSize(width, minusPicker.getSize().height * 4 / 5, 0));
        presetBar.performMeasure(disp, h);

        int containWidth = margin.left + margin.right + width;
        int vmarg = (int) (disp.scale * 8);


        int y = margin.top;
        tSize = centerLabel.getSize();
        super.placeInBox(centerLabel, 0, y, containWidth, y + tSize.height, Placement.Align.CENTER, Placement.Align.CENTER);
        int cx = containWidth / 2;
        // cx - half is the left edge of the centered label. The minus label ends there, and the
        // plus label starts at its right edge.
        int half = tSize.width / 2;
        tSize = minusLabel.getSize();
        super.placeAt(minusLabel, cx - half - tSize.width, y);
        tSize = plusLabel.getSize();
        super.placeAt(plusLabel, cx + half, y);


        // The row height is taken from the plus label, because tSize was last set there.
        y += tSize.height + vmarg;
        tSize = timeline.getSize();
        super.placeInBox(timeline, 0, y, containWidth, y + tSize.height, Placement.Align.CENTER, Placement.Align.CENTER);


        y += tSize.height + vmarg * 2;
        minusPicker.getSize();
        super.placeAt(minusPicker, margin.left, y);
        tSize = plusPicker.getSize();
        // The plus picker is right-aligned to the content edge; the minus picker sits at the left
        // margin.
        super.placeAt(plusPicker, margin.left + width - tSize.width, y);


        y += tSize.height + vmarg * 2;
        tSize = presetBar.getSize();
        super.placeAt(presetBar, margin.left + width - tSize.width, y);
        y += tSize.height;
        // Each measure reloads the slots and refreshes the time for whatever media the source now
        // has.
        currentKey = source.getMedia().info.key;
        loadSlots(currentKey);
        refreshTime();
        y += margin.bottom;
        return new ViewSize(containWidth, y);
    }

    @Override
    protected void draw(DrawContext g) {
        g.setColor(accentColor);
        g.setStyle(DrawContext.Style.FILL);
        float round = Screen.density * 8;
        // A rounded rectangle over the whole panel, in the accent color, is the only background.
        g.drawRoundRect(0, 0, super.getSize().width, super.getSize().height, round, round);
    }

    private PresetBar.Decorator slotDecorator = new PresetBar.Decorator() {
    };

    private PresetBar.Listener slotListener = new PresetBar.Listener() {
        @Override
        public void onSlotClicked(int i) {
            long x = slotTimes[i];
            // Only filled slots jump; a click on an empty slot does nothing.
            if (x >= 0) listener.onTimeChanged(x);
        }

        @Override
        public void onSlotLongClicked(int i) {
            saveToSlot(i);
        }
    };

    /**
     * Stores the current playback position, updates the marker and the bar, and persists all slots
     * under the current key.
     */
    private void saveToSlot(int i) {
        long d = source.getPosition();
        slotTimes[i] = d;
        timeline.setMarker(i, d);
        presetBar.setSlotFilled(i, true);
        source.saveBookmarks(currentKey, slotTimes);
    }

    private void ensureViews() {
        if (centerLabel == null) {
            centerLabel = new Label();
            centerLabel.setAlignment(Placement.Align.CENTER, Placement.Align.CENTER);
            minusLabel = new Label();
            minusLabel.setAlignment(Placement.Align.END, Placement.Align.CENTER);
            plusLabel = new Label();
            plusLabel.setAlignment(Placement.Align.BEGIN, Placement.Align.CENTER);

            timeline = new TimelineView();
            timeline.setInteractive(true);
            timeline.setShowMarkers(true);
            // During a drag only the label follows the thumb. The listener is told only in
            // onSeekEnd, and cancel just shows the reported time.
            timeline.getTrack().seekListener = new SeekListener() {
                @Override
                public void onSeekStart(long d) {
                    centerLabel.setText(formatRange(d, source.getDuration()));
                }

                @Override
                public void onSeekMove(long d) {
                    centerLabel.setText(formatRange(d, source.getDuration()));
                }

                @Override
                public void onSeekEnd(long d) {
                    centerLabel.setText(formatRange(d, source.getDuration()));
                    listener.onTimeChanged(d);
                }

                @Override
                public void onSeekCancel(long d) {
                    centerLabel.setText(formatRange(d, source.getDuration()));
                }
            };

            String minuteSuffix = source.getMinuteSuffix();
            final String[] sub = {"5" + minuteSuffix, "1" + minuteSuffix, "15", "5"};
            // Steps are in seconds, matching the labels; the back picker runs from largest to
            // smallest.
            minusPicker = new StepPicker(sub, new int[]{-300, -60, -15, -5});
            minusPicker.setListener(new StepPicker.Listener() {
                // A press only previews the offset in a label; the seek happens on release.
                @Override
                public void onStepPressed(int step) {
                    applyStep(step);
                }

                @Override
                public void onStepReleased(int step) {
                    seekBy(step);
                }
            });
            final String[] add = {"5", "15", "1" + minuteSuffix, "5" + minuteSuffix};
            plusPicker = new StepPicker(add, new int[]{5, 15, 60, 300});

            plusPicker.setListener(new StepPicker.Listener() {
                @Override
                public void onStepPressed(int step) {
                    applyStep(step);
                }

                @Override
                public void onStepReleased(int step) {
                    seekBy(step);
                }
            });
            presetBar = new PresetBar(slotCount, slotDecorator, slotListener);

            applyTheme();
        }
    }

    /**
     * A step of 0 leaves both labels unchanged.
     */
    private void applyStep(int step) {
        if (step < 0) {
            styleLabel(minusLabel, step);
            minusLabel.setText(formatOffset(step));
            plusLabel.setText(null);
        } else if (step > 0) {
            styleLabel(plusLabel, step);
            plusLabel.setText(formatOffset(step));
            minusLabel.setText(null);
        }
    }

    private void styleLabel(Label label, int step) {
        if (isOutOfRange(step)) {
            label.setTextColor(outOfRangeColor);
        } else {
            label.setTextColor(inRangeColor);
        }
    }

    private void seekBy(int step) {
        // Both preview labels are cleared before the range check, so an out-of-range release still
        // removes the preview.
        plusLabel.setText(null);
        minusLabel.setText(null);
        if (isOutOfRange(step)) return;
        // The step is in seconds and times are in milliseconds: -15 from 60000 gives 45000.
        long time = getCurrentTime() + step * 1000;
        if (time < 0) time = 0;
        else if (time > source.getDuration()) time = source.getDuration();
        listener.onTimeChanged(time);
    }

    /**
     * The base is getCurrentTime, so for a live source, which sits at its duration, every positive
     * step is out of range.
     */
    private boolean isOutOfRange(int step) {
        // A step counts as out of range when it would move the current time below 0 or past the
        // duration; the picker label is then colored with outOfRangeColor.
        long time = getCurrentTime() + step * 1000;
        if (time < 0 || time > source.getDuration()) return true;
        return false;
    }

    private String formatRange(long t1, long t2) {
        return formatTime(t1) + " / " + formatTime(t2);
    }

    public long getCurrentTime() {
        // A live source reports its duration as the current time, matching the pinned timeline.
        if (source.isLive()) return source.getDuration();
        else return source.getPosition();
    }

    /**
     * Offsets are clamped to an hour and shown as m:ss with the arrow on the moving side. For
     * example, -75 gives "1:15 ◀" and 300 gives "▶ 5:00", with "*" in place of the arrow when out
     * of range.
     */
    private String formatOffset(int secs) {
        int clamped = secs;
        if (secs < -3600) clamped = -3600;
        else if (secs > 3600) clamped = 3600;
        int abs = Math.abs(clamped);

        int m = abs / 60;
        int s = abs % 60;

        String str = m + ":" + (s < 10 ? "0" : "") + s;

        String sign;
        if (isOutOfRange(secs)) {
            sign = "*";
        } else if (secs > 0) {
            sign = "▶";
        } else {
            sign = "◀";
        }

        if (secs > 0) return sign + " " + str;
        else return str + " " + sign;
    }

    private static Hashtable<String, long[]> rangeCache = new Hashtable();



    /**
     * Splits milliseconds into h:mm:ss, dropping sub-second parts and the hour field when it is
     * zero. For example, 3725000 gives "1:02:05" and 65000 gives "01:05".
     */
    private String formatTime(long millis) {
        long h, m, s;
        {
            long t = millis;
            h = t / 3600000;
            t = t - h * 3600000;
            m = t / 60000;
            t = t - m * 60000;
            s = t / 1000;
        }

        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append(":");
        }
        if (m < 10) sb.append("0");
        sb.append(m).append(":");
        if (s < 10) sb.append("0");
        sb.append(s);
        return sb.toString();
    }
}
