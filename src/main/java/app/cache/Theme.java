package app.cache;

/**
 * Colours of the seek panel, its timeline, preset slots and labels: light text on a dark panel.
 */
public class Theme {
    public int getAccentColor() {
        return 0xFF222222;
    }

    public int getHighlightColor() {
        return 0xFFFFFFFF;
    }

    /** A step that stays in range. */
    public int getInRangeColor() {
        return 0xBB66CC66;
    }

    /** A step that would leave the range. */
    public int getOutOfRangeColor() {
        return 0xBBCC6666;
    }

    public int getTimelineProgressColor() {
        return 0xFF33AAFF;
    }

    public int getTimelineTrackColor() {
        return 0xFF666666;
    }

    public int getTimelineMarkerColor() {
        return 0xFFFFCC00;
    }

    public int getTimelineTextColor() {
        return 0xFFDDDDDD;
    }

    /** The colour fraction of the way from color1 to color2, channel by channel. */
    public static int mix(int color1, int color2, float fraction) {
        int mixed = 0;
        // All four bytes are mixed, alpha included; fraction 0 gives color1 and 1 gives color2.
        for (int shift = 0; shift < 32; shift += 8) {
            // >>> keeps the top byte from being sign-extended.
            int a = (color1 >>> shift) & 0xFF, b = (color2 >>> shift) & 0xFF;
            // Each channel is rounded: from 0x00 to 0xFF at 0.5 gives 128.
            mixed |= Math.round(a + (b - a) * fraction) << shift;
        }
        return mixed;
    }
}
