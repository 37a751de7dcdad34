package kom.aacx;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Stand-in for the native player and recorder library (kom.aacx), which can't be had here. It
 * plays no sound: it reads the stream (http, file or content URI) on its own thread, counts the
 * position, keeps the volume, reports a missing stream or a network failure, and while recording
 * writes the bytes it reads to the recording file (as read, in whichever format was asked).
 */
public class YPlayer {
    public static final int FORMAT_MKA = 1;
    public static final int FORMAT_OPUS = FORMAT_MKA;
    public static final int FORMAT_MP2 = 2;
    public static final int FORMAT_MP3 = 3;

    public static final int OK = 0;
    public static final int ERROR_NOT_FOUND = 1;
    public static final int ERROR_NETWORK = 2;

    // A local file of unknown duration is read at 128 kbit/s.
    private static final long DEFAULT_BYTE_RATE = 16000;

    private final Context context;
    private String url;
    private InputStream in;
    private HttpURLConnection connection;
    private Thread reader;
    private volatile boolean stopped, paused;
    private volatile float volume = 1f;
    private volatile long position;
    private volatile long seekTo = -1;
    private long duration, byteRate, offset;
    private int error;
    private OutputStream recordOut;
    private long recordStart;

    public YPlayer(Context context) {
        this.context = context;
    }

    /**
     * Opens the stream and starts reading it on its own thread from startMs (files only). Gives
     * OK or an error code. A file is read at the pace that its duration gives; a network stream
     * at the pace that the server sends, its position being the time spent playing.
     */
    public int open(String url, Properties headers, long startMs, long durationMs) {
        this.url = url;
        stopped = false;
        paused = false;
        position = 0;
        offset = 0;
        error = OK;
        try {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (headers != null) {
                    for (String name : headers.stringPropertyNames())
                        connection.setRequestProperty(name, headers.getProperty(name));
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE)
                    return ERROR_NOT_FOUND;
                if (code >= 400)
                    return ERROR_NETWORK;
                in = connection.getInputStream();
                duration = 0;
                byteRate = 0;
            } else {
                in = openLocal();
                long length = url.startsWith("content:") ? 0 : localFile().length();
                byteRate = durationMs > 0 && length > 0 ? length * 1000 / durationMs : DEFAULT_BYTE_RATE;
                duration = durationMs > 0 ? durationMs : length * 1000 / byteRate;
                seekTo = startMs > 0 ? startMs : -1;
            }
        } catch (FileNotFoundException e) {
            return ERROR_NOT_FOUND;
        } catch (IOException e) {
            return ERROR_NETWORK;
        }
        reader = new Thread() {
            @Override
            public void run() {
                readAll();
            }
        };
        reader.start();
        return OK;
    }

    private File localFile() {
        return new File(url.startsWith("file://") ? url.substring(7) : url);
    }

    private InputStream openLocal() throws IOException {
        if (url.startsWith("content:"))
            return context.getContentResolver().openInputStream(Uri.parse(url));
        return new FileInputStream(localFile());
    }

    private void readAll() {
        byte[] buf = new byte[(int) Math.max(8192, byteRate / 10)];
        long last = System.currentTimeMillis();
        try {
            while (!stopped) {
                if (paused) {
                    synchronized (this) {
                        wait(100);
                    }
                    last = System.currentTimeMillis();
                    continue;
                }
                long target = seekTo;
                if (target >= 0) {
                    seekTo = -1;
                    in.close();
                    in = openLocal();
                    offset = in.skip(target * byteRate / 1000);
                }
                int n = in.read(buf, 0, byteRate > 0 ? (int) Math.max(1, byteRate / 10) : buf.length);
                if (n < 0)
                    break;
                synchronized (this) {
                    if (recordOut != null)
                        recordOut.write(buf, 0, n);
                }
                if (byteRate > 0) {
                    offset += n;
                    position = offset * 1000 / byteRate;
                    Thread.sleep(100);
                } else {
                    long now = System.currentTimeMillis();
                    position += now - last;
                    last = now;
                }
            }
        } catch (InterruptedException e) {
        } catch (IOException e) {
            if (!stopped)
                error = ERROR_NETWORK;
        } finally {
            close();
        }
    }

    private void close() {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
        }
        if (connection != null)
            connection.disconnect();
    }

    /** Waits until the stream has ended or was stopped; gives OK or an error code. */
    public int waitForEnd() {
        try {
            reader.join();
        } catch (InterruptedException e) {
            stop();
        }
        return error;
    }

    public void stop() {
        stopped = true;
        if (reader != null)
            reader.interrupt();
        close();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    /** Moves a file to ms; a network stream has no position to go to. */
    public void seek(long ms) {
        if (byteRate > 0)
            seekTo = Math.max(0, Math.min(ms, duration));
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public long getPosition() {
        return position;
    }

    /** The length of a file in ms; 0 for a network stream. */
    public long getDuration() {
        return duration;
    }

    /** Writes what is read from now on to path ("pipe:<fd>" for an open descriptor). */
    public synchronized String startRecording(String path, int bitrate, int format) {
        if (recordOut != null)
            return "Already recording";
        try {
            recordOut = new FileOutputStream(path.startsWith("pipe:") ? "/proc/self/fd/" + path.substring(5) : path);
        } catch (IOException e) {
            return e.getMessage();
        }
        recordStart = position;
        return null;
    }

    /** Closes the recording file and gives its length in ms, or -1 when none was open. */
    public synchronized long stopRecording() {
        if (recordOut == null)
            return -1;
        try {
            recordOut.close();
        } catch (IOException e) {
        }
        recordOut = null;
        return position - recordStart;
    }

    public synchronized boolean isRecording() {
        return recordOut != null;
    }

    public synchronized long getRecordedTime() {
        return recordOut == null ? 0 : position - recordStart;
    }
}
