package app.cache;

/**
 * The stored settings at one moment: colour scheme, button style, recording format, bitrate and
 * save folder, and the buffer level.
 */
public class Settings {
    final String colorScheme;
    final String buttonStyle;
    final int recordFormat;
    final int bitrate;
    final String saveDir;
    /**
     * No getter exists, so classes in this package read it directly.
     */
    final int bufferLevel;

    /**
     * Package-private, so only this package builds a snapshot; the final fields never change after
     * it.
     */
    Settings(String colorScheme, String buttonStyle, int recordFormat, int bitrate, String saveDir, int bufferLevel) {
        this.colorScheme = colorScheme;
        this.buttonStyle = buttonStyle;
        this.recordFormat = recordFormat;
        this.bitrate = bitrate;
        this.saveDir = saveDir;
        this.bufferLevel = bufferLevel;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public String getButtonStyle() {
        return buttonStyle;
    }

    /** One of YPlayer's FORMAT_* codes. */
    public int getRecordFormat() {
        return recordFormat;
    }

    /**
     * Returns the same value as getRecordFormat.
     */
    public int getFormat() {
        return recordFormat;
    }

    /** kbit/s */
    public int getBitrate() {
        return bitrate;
    }

    /** The chosen save folder (a path or a document tree URI), empty when none was chosen. */
    public String getSaveDir() {
        return saveDir;
    }
}
