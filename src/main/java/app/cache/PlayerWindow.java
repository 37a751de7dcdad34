/*
 * Draws the player page from RadioSvc.player's current station and state each time draw runs, and
 * asks the host to redraw on every Playback update and sleep-timer event. configure must run
 * before draw paints anything, and show supplies the callbacks that redraw uses. While a file
 * plays, draw builds a SeekPanel once per recording id, and onGesture shifts touches into that
 * panel's coordinates.
 */
package app.cache;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.wxyz.radio.mgr.RadioSvc;

/**
 * The player page's machine: it shows the current station, the player's state, the now-playing
 * text and programme, the bytes received and the sleep time left, and while a recording (a file)
 * plays, a SeekPanel that seeks in it and keeps its bookmark slots. It redraws at each update of
 * Playback and each tick of the sleep timer.
 */
class PlayerWindow extends DefaultGestureMachine implements Updates.Listener, SleepListener {
    private GestureCallbacks callbacks;
    private DisplaySpec spec;
    private ViewHost host;
    private Paint titlePaint, textPaint, nowPaint;
    private int pad;
    private SeekPanel seekPanel;
    private String seekKey;
    private final GestureEvent panelGesture = new GestureEvent();

    PlayerWindow() {
        // Both registrations happen in the constructor; until show gives callbacks, the events
        // they bring cause no redraw.
        Services.getInstance().getPlayback().addListener(this);
        RadioSvc.sleepTimer.addListener(this);
    }

    @Override
    public void configure(DisplaySpec spec, ViewHost host) {
        this.spec = spec;
        this.host = host;
        pad = Length.toPixels(16, Length.DP, spec);
        titlePaint = new TextStyle(24f, Typeface.BOLD).createPaint(spec);
        textPaint = new TextStyle(15f, Typeface.NORMAL).createPaint(spec);
        nowPaint = new TextStyle(17f, Typeface.ITALIC).createPaint(spec);
        nowPaint.setColor(0xFF1565C0);
        // Clearing the key forces the seek panel to be rebuilt and measured against the new spec
        // at the next draw of a file.
        seekKey = null;
    }

    @Override
    public void show(GestureCallbacks listener) {
        callbacks = listener;
    }

    @Override
    public void draw(Renderer g) {
        // Before configure there are no sizes or paints, so nothing is drawn.
        if (spec == null) return;
        g.setStyle(DrawContext.Style.FILL);
        g.setColor(0xFFF4F4F4);
        g.drawRect(0, 0, spec.width, spec.height);
        RadioPlayer player = RadioSvc.player;
        Recording rec = player.getCurrentStation();
        // Rows are 1.6 times the text size apart; with a 40 px text size, each row adds 64 px.
        int w = spec.width - 2 * pad, line = (int) (textPaint.getTextSize() * 1.6f), y = pad * 3;
        // With nothing played yet, only the background is painted.
        if (rec == null) return;
        textPaint.setColor(0xFF222222);
        g.drawText(ListWindow.fit(rec.title, titlePaint, w), pad, y, titlePaint);
        y += line;
        g.drawText(ListWindow.fit(rec.info == null ? "" : rec.info.replace('\n', ' '), textPaint, w), pad, y, textPaint);
        y += line;
        int state = player.getState();
        // State 1 is grey, reading and unpaused is green, and connecting or paused is orange.
        textPaint.setColor(state == 1 ? 0xFF888888 : player.isActive() ? 0xFF2E7D32 : 0xFFEF6C00);
        g.drawText(state == 1 ? "Stopped" : state == 2 ? "Connecting…" : player.isActive() ? "Playing" : "Paused", pad, y, textPaint);
        y += line * 3 / 2;
        if (rec.history != null && !rec.history.isEmpty()) {
            // The history is newest first, so the first entry is what plays now.
            g.drawText(ListWindow.fit("♪ " + rec.history.get(0), nowPaint, w), pad, y, nowPaint);
            y += line;
        }
        textPaint.setColor(0xFF222222);
        if (rec.currentProgram != null) {
            // Only the programme text's first line is shown.
            g.drawText(ListWindow.fit("On air: " + rec.currentProgram.text.split("\n")[0], textPaint, w), pad, y, textPaint);
            y += line;
        }
        y += line / 2;
        // Integer division rounds down, so 1500 bytes shows as 1 KB.
        g.drawText("Received: " + RadioSvc.trafficMonitor.getTotalRxBytes() / 1024 + " KB", pad, y, textPaint);
        y += line;
        int sleep = RadioSvc.sleepTimer.getRemainingMinutes();
        g.drawText(sleep > 0 ? "Sleep in " + sleep + " min" : "Sleep timer off", pad, y, textPaint);
        drawSeekPanel(g, rec);
    }

    private void drawSeekPanel(DrawContext g, Recording rec) {
        // Dropping the panel when a stream plays means the next file gets a fresh one.
        if (!rec.isFile()) {
            seekPanel = null;
            return;
        }
        // A different recording id gives a new media key, panel and layout.
        if (seekPanel == null || !rec.id.equals(seekKey)) {
            seekKey = rec.id;
            Playback.Source source = Services.getInstance().getPlayback().getSource();
            Playback.Media media = new Playback.Media();
            media.info.key = rec.id;
            source.setMedia(media);
            seekPanel = new SeekPanel();
            seekPanel.setSource(source);
            seekPanel.setListener(new SeekPanel.TimeListener() {
                @Override
                public void onTimeChanged(long time) {
                    RadioPlayer player = PlayerEngine.getInstance().getTransport();
                    // Passing the duration as dur makes seek's scaling, duration * pos / dur, come
                    // out at time itself; max(1, ...) keeps dur above 0.
                    player.seek((int) time, (int) Math.max(1, player.getDuration()));
                }
            });
            seekPanel.performMeasure(spec, host);
            ViewSize size = seekPanel.getSize();
            // The panel is centred horizontally, with one pad of space below it.
            seekPanel.x = (spec.width - size.width) / 2;
            seekPanel.y = spec.height - size.height - pad;
        }
        // The position is refreshed before every draw.
        seekPanel.updateCurrentTime();
        g.save();
        // The panel draws in its own coordinates, and restore undoes the shift for later drawing.
        g.translate(seekPanel.x, seekPanel.y);
        seekPanel.performDraw(g);
        g.restore();
    }

    @Override
    public void onGesture(GestureEvent gesture) {
        // The local copy keeps the check and its use on the same panel, even if draw replaces the
        // field.
        SeekPanel panel = seekPanel;
        if (panel != null) {
            // One event object is reused, shifted so its point is relative to the panel's corner.
            panelGesture.set(gesture.action, gesture.x - panel.x, gesture.y - panel.y, gesture.time);
            if (panel.onGesture(panelGesture)) redraw();
        }
    }

    @Override
    public void onUpdate(int code, PageState state) {
        redraw();
    }

    private void redraw() {
        if (callbacks != null) callbacks.redraw();
    }

    @Override
    public void onCancelled(SleepTimer timer) {
        redraw();
    }

    @Override
    public void onStarted(SleepTimer timer, int minutes) {
        redraw();
    }

    @Override
    public void onTick(SleepTimer timer, int remainingMinutes) {
        redraw();
    }

    @Override
    public void onFinished(SleepTimer timer) {
        redraw();
    }
}
