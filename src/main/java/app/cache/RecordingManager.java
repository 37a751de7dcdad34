/*
 * Records the stream that is playing and manages the recording files in a save folder, which is a
 * user-chosen SAF tree, a shared music folder or an app-private folder. startRecording builds a
 * Job, registers it in pendingJobs under the exact path given to the Recorder, and starts the
 * engine. The Recorder's finish callback comes back through RecorderListener to
 * onRecordingFinished, which on a new thread renames or copies the temporary output to its final
 * name, rescans the folder and notifies observers. recordState is shared by startRecording, the
 * permission and folder callbacks and the recorder callbacks, and no new recording starts while it
 * is nonzero. The recordings list is loaded lazily, reused as a cache on each rescan, and replaced
 * as a whole rather than edited in place.
 */
package app.cache;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;

import com.sqgy.bestradios.MainActivity;
import com.sqgy.taiwanradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kom.aacx.YPlayer;

// 録音の開始・終了と保存済み録音ファイルの管理
public class RecordingManager implements ChannelInfo {
    private static final String TAG = "emb";

    /**
     * Source of the stored record preferences; loadSaveDir reads the chosen folder from it, while
     * startRecording and setSaveDir go through AppHost's controller instead.
     */
    Controller prefs;
    /**
     * The player host: startRecording asks it for the current recording and its source type, and
     * the constructor registers a StreamListener on it.
     */
    PlayerHost session;
    Recorder recorder;

    /**
     * Registered on the recorder in the constructor; it forwards engine errors and finishes to
     * onRecordingFailed and onRecordingFinished.
     */
    RecorderCallback recorderListener = new RecorderListener();

    /**
     * Held only while delete and rename copy the list, change the copy and publish it; readers
     * take the reference without locking, so they see either the old list or the new one, never
     * one being changed.
     */
    private Object lock = new Object();
    /**
     * Null until getRecordings or reloadRecordings first scans; after that it holds entries sorted
     * newest first, in the order scanSafDir and scanFileDir produce.
     */
    private List<Recording> recordings;

    // 録音状態の変化を通知するリスナー
    List<RecordingObserver> listeners = new CopyOnWriteArrayList<>();
    // 録音状態 (0: 停止中, 1: 録音中, 2: エラー)
    private int recordState = 0;
    // 録音を放棄した場合、終了時のファイル処理を行わない
    private boolean abandoned = false;

    // 録音中のジョブ (出力先 -> ジョブ)
    HashMap<String, Job> pendingJobs = new HashMap<>();

    // 録音フォーマット
    private Format formats[] = {
            new Format(YPlayer.FORMAT_OPUS, "mka", "audio/opus"),
            new Format(YPlayer.FORMAT_MP2, "mp2", "audio/mp2"),
            new Format(YPlayer.FORMAT_MP3, "mp3", "audio/mp3"),
    };

    // 【SAF変数】：保存ディレクトリ変数
    private SaveDir saveDir = null;

    // 再生エラー時にファイル不在を通知するかどうか
    private boolean notifyMissingFile = false;
    /**
     * Set by playRecordingOrStream and cleared when playback stops or once StreamListener has
     * handled an error, so the missing-file check applies to the item most recently started.
     */
    private Recording playingRecording = null;

    /**
     * tmpFileName cycles this through 1, 2, 3, 4, 0, so there are at most five distinct temporary
     * names per format.
     */
    private int fileCounter = 0;

    /**
     * Reads the stored save folder first, then hooks this manager into the recorder and the
     * player; nothing is scanned until getRecordings is called.
     */
    public RecordingManager(Controller prefs, PlayerHost session, Recorder recorder) {
        this.prefs = prefs;
        this.recorder = recorder;
        this.session = session;
        loadSaveDir();

        recorder.setCallback(recorderListener);
        session.addListener(new StreamListener());
    }

    /**
     * An empty preference means no chosen folder; callers then fall back to getDefaultDir. Any
     * stored path is treated as a SAF URI with type 5.
     */
    private void loadSaveDir () {
        String path = prefs.getRecordPrefs().get().getSaveDir();
        if (StringUtil.isEmpty(path)) {
            saveDir = null;
            return;
        }

        SaveDir found = new SaveDir();
        found.path = path;
        // The SAF calls use this parsed Uri (DocumentFile.fromTreeUri, SafHelper.createFile),
        // while isSafDir and scanRecordings decide by the text in path.
        found.uri = Uri.parse(path);
        found.type = 5;
        saveDir = found;
    }

    @Override
    public int getRecordState () {
        return recordState;
    }

    /**
     * Looks for a file of exactly this name in the chosen folder, or in the default folder when
     * none is chosen; a SAF folder is searched by display name through DocumentFile.findFile, a
     * plain folder by File.exists.
     */
    @Override
    public boolean hasRecording (String fileName) {
        SaveDir sd = saveDir;
        if (sd == null) {
            sd = getDefaultDir();
        }

        if (isSafDir (sd))  {
            Context ctx = RadioSvc.getAppContext();
            DocumentFile dir = DocumentFile.fromTreeUri(ctx, sd.uri);
            DocumentFile file = dir.findFile(fileName);
            return file != null;
        }
        else {
            File file = new File(sd.path, fileName);
            return file.exists();
        }
    }

    // 録音ファイルを削除し、一覧から取り除く
    @Override
    public String deleteRecording (Recording rec) {
        String tmp = rec.url;
        boolean success = false;
        if (tmp.startsWith("content:")) {
            Context ctx = RadioSvc.getAppContext();
            Uri uri = Uri.parse(tmp);
            DocumentFile file = DocumentFile.fromSingleUri(ctx, uri);
            success = file.delete();
        }
        else {
            String path = tmp;
            if (path.startsWith("file://")) path = path.substring("file://".length());

            File file = new File(path);
            if (!file.exists()) {
                return "Not found: " + rec.url;
            }
            success = file.delete();
            // Asks for a media rescan only on releases before KitKat; see broadcastMountIfOld.
            if (success) broadcastMountIfOld ();
        }

        if (success) {
            // The list is copied, changed and swapped under lock, so a caller still iterating the
            // old list from getRecordings never sees it change.
            synchronized (lock) {
                List<Recording> next = new ArrayList<>(recordings);
                next.remove(rec);
                recordings = next;
            }
            // Observers are told after the new list is published, so one that calls getRecordings
            // gets a list without rec.
            notifyRecordingRemoved(rec);
            return null;
        }
        else {
            return "Failed to delete";
        }
    }

    // 録音ファイルの名前を変更する
    @Override
    public String renameRecording (Recording rec, String fileName) {
        // Returns null on success or an error text; the new name replaces only the last path
        // segment, so the file stays in its folder.
        String tmp = rec.url;

        boolean success = false;
        long length = -1, time = -1;
        String filePath = null;
        
        // DocumentsContract.renameDocument exists only from Lollipop on, so below that even a
        // content: url goes down the File path.
        if (!tmp.startsWith("content:") || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String tmp2 = tmp;
            if (tmp2.startsWith("file://")) tmp2 = tmp2.substring("file://".length());

            File file = new File(tmp2);
            if (!file.exists()) {
                return "Not found: " + rec.url;
            }
            File parent = file.getParentFile();
            File newName = new File(parent, fileName);
            success = file.renameTo(newName);

            if (success) {
                filePath = newName.getAbsolutePath();
                length = newName.length();
                time = newName.lastModified();
                broadcastMountIfOld ();
            }
        }
        else {
            Context ctx = RadioSvc.getAppContext();
            ContentResolver res = ctx.getContentResolver();
            Uri uri = Uri.parse(tmp);
            Uri uri2 = null;

            try {
                // renameDocument returns the document's URI after the rename, which may differ
                // from the old one, so the new URI is stored and measured; a FileNotFoundException
                // leaves uri2 null and counts as failure.
                uri2 = DocumentsContract.renameDocument(res, uri, fileName);
            }
            catch (FileNotFoundException ignore) {}
            success = uri2 != null;
            if (success) {
                filePath = uri2.toString();
                DocumentFile documentFile = DocumentFile.fromSingleUri(ctx, uri2);
                length = documentFile.length();
                time = documentFile.lastModified();
            }
        }

        if (success) {
            synchronized (lock) {
                // The replacement entry is built with newFileRecording, so its title is the new
                // file name and its details show date, time and size with an empty duration, even
                // for a name that parseRecording could read.
                Recording newRec = newFileRecording(filePath, fileName, length, time);
                // Removing and inserting at the same index keeps the renamed entry in its old
                // position instead of re-sorting by date.
                int idx = recordings.indexOf(rec);
                List<Recording> next = new ArrayList<>(recordings);
                next.remove(idx);
                next.add(idx, newRec);
                recordings = next;
            }
            notifyChanged();
            return null;
        }
        else {
            return "Failed to rename";
        }
    }

    // 録音一覧を再読み込みする
    @Override
    public String reloadRecordings () {
        // Passes the current list as the cache, so entries whose file name is unchanged are reused
        // instead of parsed again; the result is published without taking lock.
        List<Recording> res = scanRecordings(recordings);
        if (res == null) return "NA";
        recordings = res;
        return null;
    }

    /**
     * Picks the chosen folder or the default one and hands it to scanSafDir or scanFileDir by the
     * path's scheme; the millisecond timings only feed the log.
     */
    private List<Recording> scanRecordings (List<Recording> cached) {
        Log2.e(TAG, "reloadRecordings:");
        long milis = System.currentTimeMillis();
        // With no cache yet, an empty list makes the matching loops in the scanners find nothing,
        // so every file is parsed.
        if (cached == null) {
            cached = new LinkedList<>();
        }
        List<Recording> result = new ArrayList<>();

        SaveDir sd = saveDir;
        if (sd == null) {
            sd = getDefaultDir();
        }

        if (isSafDir (sd)) {
            Log2.e(TAG, "is SAF");
            Context ctx = RadioSvc.getAppContext();
            SafHelper.listFiles(ctx, sd.path);
            long _milis = System.currentTimeMillis();
            Log2.e(TAG, "    Saf_Mtd: milis=" + (_milis - milis));
            // SAF entries are parsed with root type 5 here, whatever sd.type holds.
            result.addAll(scanSafDir(sd.path, cached, 5));
        }
        else {
            result.addAll(scanFileDir(sd.path, cached, sd.type));
        }

        milis = System.currentTimeMillis() - milis;
        Log2.e(TAG, "    files=" + result.size() + " milis=" + milis);
        return result;
    }

    private boolean isContentUri (String uri) {
        return uri != null && uri.startsWith("content:");
    }

    /**
     * Decides by the stored path text, not by type, so a SaveDir counts as SAF only when its path
     * begins with "content:".
     */
    private boolean isSafDir (SaveDir sd) {
        if (sd == null || StringUtil.isEmpty(sd.path)) return false;

        return sd.path.startsWith("content:");
    }

    /**
     * Lists the tree's documents, sorts them newest first, keeps the names RecordingFileFilter
     * accepts, and reuses a cached Recording whose id equals the name before parsing a new one.
     */
    private List<Recording> scanSafDir (String uri, List<Recording> cached, int rootType) {
        List<Recording> ret = new LinkedList<>();

        FilenameFilter filter = new RecordingFileFilter();
        Context ctx = RadioSvc.getAppContext();
        SafHelper.SafEntry[] docs = SafHelper.listFiles(ctx, uri);
        // 更新日時の新しい順
        Arrays.sort(docs, new Comparator<SafHelper.SafEntry>(){
            @Override
            public int compare(SafHelper.SafEntry rs1, SafHelper.SafEntry rs2){
                // The sign of the long difference is returned instead of casting it to int, which
                // could overflow; if rs2 is newer by 5000 ms the result is 1, so rs2 comes first.
                long time = rs2.lastModified - rs1.lastModified;
                if (time < 0) return -1;
                return (time > 0) ? 1 : 0;
            }});

        for (SafHelper.SafEntry doc : docs) {
            String name = doc.name;
            // The filter looks only at the name, so no directory is passed.
            if (!filter.accept(null, name)) {
                continue;
            }
            long milis = doc.lastModified;
            Recording rec = null;
            // Matching is by file name alone, with a linear search per document, so a scan costs
            // documents times cached entries comparisons.
            for (Recording curRec : cached) {
                if (curRec.id.equals(name)) {
                    rec = curRec;
                    break;
                }
            }

            if (rec == null) {
                try {
                    // parseRecording joins the tree URI and the name into a url that is not a
                    // document URI, so the next two lines replace both rec.url and the source url
                    // with the entry's own document URI.
                    rec = parseRecording(uri, name, doc.size, rootType);
                    rec.url = doc.uri;

                    ((MediaSource) rec.metadata.getSources()[0]).url = rec.url;
                }
                catch (Exception ex) {
                    // A name that does not follow the recording pattern, or any other failure
                    // while parsing, falls back to a plain file entry built from the document's
                    // size and date.
                    rec = newFileRecording(doc.uri, name, doc.size, milis);
                }
            }
            if (rec != null) ret.add(rec);
        }
        return ret;

    }

    /**
     * Same flow as scanSafDir for a plain folder: filter, sort newest first, reuse cached entries
     * by name, then parse or fall back.
     */
    private List<Recording> scanFileDir (String path, List<Recording> cached, int rootType) {
        File dir = new File(path);
        // listFiles returns null when the folder is missing or cannot be read; an empty array
        // makes the scan yield no entries instead of throwing.
        File[] temp = dir.listFiles(new RecordingFileFilter());
        if (temp == null) {
            temp = new File[0];
        }
        // 更新日時の新しい順
        Arrays.sort(temp, new Comparator<File>(){
            @Override
            public int compare(File rs1, File rs2) {
                long milis = rs2.lastModified() - rs1.lastModified();
                if (milis < 0l) return -1;
                return (milis > 0l) ? 1 : 0;
            }});
        String absDir = dir.getAbsolutePath();

        List<Recording> ret = new LinkedList<>();
        for (File file : temp) {
            // A file removed between the listing and this loop is skipped.
            if (!file.exists()) continue;
            Recording rec = null;
            for (Recording curRec : cached) {
                if (curRec.id.equals(file.getName())) {
                    rec = curRec;
                    break;
                }
            }

            if (rec == null) {
                try {
                    // Here the url becomes the absolute folder path plus "/" plus the name, which
                    // playback and delete then use as a path.
                    rec = parseRecording(absDir, file.getName(), file.length(), rootType);
                }
                catch (Exception ex) {
                    path = file.getAbsolutePath();
                    rec = newFileRecording(path, file.getName(), file.length(), file.lastModified());
                }
            }
            if (rec != null) ret.add(rec);
        }

        return ret;
    }

    // ファイル名を解析できないファイル用の録音情報
    private Recording newFileRecording (String path, String name, long length, long time) {
        // Name, title and id are all the file name, and details come from the size and date;
        // stationId, logoUrl and genre stay null, and the single MediaSource carries the same
        // "file" type and url as the entry.
        Recording rec = new Recording();

        String sizeText = FormatUtils.formatBytes(length);
        String dateText = DateFormat.formatDate(time);
        String timeText = DateFormat.formatTime(time);

        rec.details = formatDetails(dateText, timeText, sizeText, "");
        rec.name = name;
        rec.title = name;
        rec.id = name;
        rec.stationId = null;
        rec.type = "file";
        rec.url = path;
        rec.logoUrl = null;
        rec.genre = null;

        Metadata meta = new Metadata();
        meta.id = rec.id;
        meta.title = rec.title;
        meta.details = rec.details;
        MediaSource source = new MediaSource();
        source.type = rec.type; // "file"
        source.url = rec.url;
        meta.sources = new MediaSource[] { source };
        rec.metadata = meta;
        return rec;
    }

    private Recording parseRecording (String absDir, String name, long length, int rootType) throws Exception {
        // A null parse result is raised as an exception so the scanners catch it and build the
        // entry with newFileRecording.
        ParsedName parsed = parseFileName(name);
        if (parsed == null) throw new Exception("Parse error");
        Recording rec = new Recording();

        String sizeText = FormatUtils.formatBytes(length);
        int seconds = 0;
        // A non-numeric last field leaves seconds at 0 rather than failing the parse.
        try {
            seconds = Integer.parseInt(parsed.seconds);
        }
        catch (Exception ignore) {}

        // The last number in the name is the length in seconds, shown as a duration. Example:
        // "_125" is formatted as 125000 ms.
        int msec = seconds * 1000;
        String durationText = FormatUtils.formatDuration(msec);

        rec.name = parsed.station;
        // Names with three underscores have no title part, so the station id is shown as the
        // title.
        rec.title = (parsed.title == null) ? parsed.station : parsed.title;
        // The day and time fields go in as raw text from the name, with no date formatting.
        rec.details = formatDetails(parsed.day, parsed.time, sizeText, durationText);
        // The id is the whole file name, which is the key the scanners compare against the cache.
        rec.id = name;
        rec.stationId = parsed.station;
        rec.type = "file";
        rec.url = absDir + "/" + name;
        rec.logoUrl = null;
        rec.genre = null;

        Metadata meta = new Metadata();
        meta.id = rec.id;
        meta.title = rec.title;
        meta.details = rec.details;
        MediaSource source = new MediaSource();
        source.type = rec.type; // "file"
        source.url = rec.url;
        meta.sources = new MediaSource[] { source };
        rec.metadata = meta;
        return rec;
    }

    /**
     * Builds two lines, date and time then size and duration, each pair joined by three spaces;
     * ("a", "b", "1 MB", "") gives "a   b" and then "1 MB   " with a trailing gap because the
     * duration is empty.
     */
    private String formatDetails(String date, String time, String size, String duration) {
        StringBuilder buf = new StringBuilder(50);
        buf.append(date);
        buf.append("   ");
        buf.append(time);
        buf.append("\n");
        buf.append(size);
        buf.append("   ");
        buf.append(duration);
        return buf.toString();
    }

    // 録音ファイルまたはストリームを再生する
    @Override
    public String playRecordingOrStream (Recording rec, long milis, int streamIndex, boolean isReplay) {
        // Sets the replay flag and playing item for StreamListener, then hands stations to the
        // player with a stream index and files with a start offset and a length in seconds.
        Log2.e(TAG, "playRecordingOrStream");
        // Only a replay arms the missing-file dialog; playRecording passes false, so its errors
        // are not reported that way.
        notifyMissingFile = isReplay;
        playingRecording = rec;
        if (!rec.isFile()) {
            Log2.e(TAG, "    1 stn=" + rec.id + " streamIdx=" + streamIndex);
            // Station streams get -1 for both offset and length, which apply only to files.
            return RadioSvc.player.play(rec, -1, -1, streamIndex);
        }

        // ファイルの場合
        ParsedName parsed = parseFileName(rec.id);
        // The length comes from the name's last field; a name that does not parse or has an empty
        // or non-numeric seconds field gives -1, so "a_b_c_x.mp3" gives -1 while "a_b_c_90.mp3"
        // gives 90.
        int seconds;
        if (parsed != null && !StringUtil.isEmpty(parsed.seconds)) {
            try {
                seconds = Integer.parseInt(parsed.seconds);
            }
            catch (Exception ignore) {
                seconds = -1;
            }
        }
        else {
            seconds = -1;
        }
        return RadioSvc.player.play(rec, milis, seconds, -1);
    }

    @Override
    public String playRecording(Recording recording, long milis) {
        return playRecordingOrStream(recording, milis, -1, false);
    }

    // 録音一覧を返す (未読み込みなら読み込む)
    @Override
    public List<Recording> getRecordings () {
        // The first call scans on the calling thread and can block for a whole folder listing;
        // later calls return the cached list, which a rescan may replace behind the caller.
        Log2.e(TAG, "getRecordings 1");
        if (recordings == null) {
            reloadRecordings();
            Log2.e(TAG, "getRecordings 2");
        }
        return recordings;
    }

    // 録音を開始する
    @Override
    public synchronized String startRecording() {
        // Any nonzero state blocks a new start, including the error state 2 that onRecordingFailed
        // sets.
        if (recordState != 0) {
            return "Alreading recording";
        }
        // Recording is refused while a local file is playing.
        if (session.getCurrent().isFile()) {
            return "Is file";
        }
        // The state is set and observers are told before any folder or permission check, so each
        // failure path after this must put the state back to 0.
        recordState = 1;
        notifyStart();

        // Bitrate and format are read from preferences at each start; formatFor maps an unknown
        // format code to the Opus entry.
        int bitrate = AppHost.getInstance().getController().getRecordPrefs().get().getBitrate();
        int format = AppHost.getInstance().getController().getRecordPrefs().get().getFormat();
        Format fobj = formatFor(format);

        SaveDir sd = saveDir;
        // The default folder is looked up even when a user folder exists, because an Opus
        // recording to a SAF folder is first written there as a temporary file.
        SaveDir save = getDefaultDir();
        if (sd == null) {
            // From API 30 the user must pick a SAF folder first; the folder callback resets the
            // state and calls this method again. The state stays at 1 until then, unless there is
            // no screen to ask.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requestSafDir (true);
                return "Requesting SAF save dir";
            }
            else {
                sd = save;
            }
        }

        Recording rec = session.getCurrent();
        Job job = new Job();
        job.title = rec.title;
        job.station = rec.id;
        job.format = fobj;
        job.bitrate = bitrate;
        job.startTime = System.currentTimeMillis();

        String error = null;
        // A content: folder goes through startSafRecording; a plain folder needs the storage
        // permission and records straight to a temporary file inside it.
        if (isContentUri(sd.path)) {
            error = startSafRecording(save, sd, job);
        }
        else {
            // When the permission answer arrives the state is reset so that the retried
            // startRecording passes its guard; a refusal only shows an error dialog.
            PermissionHelper.PermissionCallback cb3 = new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(String[] perms, boolean[] grants) {
                    recordState = 0;

                    if (grants.length > 0 && grants[0]) {
                        startRecording();
                    }
                    else {
                        Resources res = RadioSvc.getAppContext().getResources();
                        String title = res.getString(R.string.s_rec_err);
                        String err = res.getString(R.string.s_rec_no_perm);
                        DialogHelper.postErrorMessage(title, err);
                    }
                }};
            boolean result = RadioSvc.permissionHelper.requestPermission(true, cb3);
            // Returning here leaves the state at 1 until cb3 resets it.
            if (!result) return "No perm";

            // The job is keyed by the exact string passed to recorder.start, because that is the
            // path the finish callback reports back.
            job.path = sd.path + "/" + tmpFileName(format);
            pendingJobs.put(job.path, job);

            error = recorder.start(job.path, bitrate, format);
        }

        // ＠空き容量警告
        if (error == null) {
            // The warning appears at 30 MB or less; -1 means the space could not be read, and then
            // no warning is shown. For a SAF folder the tree URI in sd.path is measured.
            int freeMb = freeSpaceMb(sd.path);
            Activity activity = RadioSvc.mainActivity;
            if (freeMb != -1 && freeMb <= 30 && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showLowSpaceWarning(activity, freeMb);
                    }
                });
            }
        }

        // ＠放棄する場合
        if (session.getSourceType() == 1 || !session.getCurrent().id.equals(rec.id)) {
            // Reached when, after the start, the player reports source type 1 or another item than
            // the one being recorded; with abandoned set, the finish callback discards the job
            // instead of saving it.
            if (recorder.isRecording()) {
                abandoned = true;
                error = "abandoned";
                recorder.stop();
            }
            notifyStop();
        }

        // Any error, including "abandoned", frees the state for the next start.
        if (error != null) recordState = 0;

        Log2.e(TAG, "ret=" + error);
        return error;
    }

    // SAF 保存先の選択をユーザーに求める
    private void requestSafDir (boolean startRecording) {
        // Shows the folder chooser on the UI thread; its callback resets the state and, when
        // startRecording is true and a folder was chosen, starts recording again.
        MainActivity activity = RadioSvc.mainActivity;
        // With no screen to ask, no callback will reset the state, so it is reset here.
        if (activity == null) {
            recordState = 0;
            return;
        }

        DialogHelper.SaveFolderCallback cb2 = new DialogHelper.SaveFolderCallback() {
            @Override
            public void onFolderSelected(String chosenPath) {
                // The reset must come before the retried startRecording, whose guard rejects any
                // nonzero state.
                recordState = 0;

                Log2.e(TAG, "doPromptUserForSafSaveDir: " + chosenPath);
                if (chosenPath != null && startRecording) {
                    startRecording();
                }
            }};
        // The dialog is shown on the UI thread because this may be called from whatever thread
        // runs startRecording.
        RadioSvc.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showSaveFolderDialogWithCallback(activity, cb2);
            }
        });
    }

    // SAF 保存先への録音を開始する
    private String startSafRecording (SaveDir defaultDir, SaveDir safDir, Job job) {
        // Checks that the SAF folder can be written by creating and deleting a small text file,
        // then picks where the recorder writes; returns null when the recorder starts and an error
        // text otherwise.
        Context ctx = RadioSvc.getAppContext();
        Resources res = ctx.getResources();

        String path = null;
        Log2.e(TAG, "new_startRecording_saf ");
        // 保存先に書き込めるか試しにファイルを作成して確認する
        try {
            // A null result is reported as a missing folder and an exception as a missing
            // permission; both post a dialog that points the user to the save folder setting.
            Uri uriFile = SafHelper.createFile(safDir.uri, "tmp.txt", "text/plain");
            if (uriFile == null) {
                String title = res.getString(R.string.s_rec_err);

                path = res.getString(R.string.err_pathNotFound);
                path += "\n\n" + res.getString(R.string.action_setting);
                path += " - " + res.getString(R.string.action_rec);
                path += " - " + res.getString(R.string.s_saveFolder);
                DialogHelper.postErrorMessage(title, path);
                return "SD not available";
            }
            SafHelper.deleteFile(safDir.uri, uriFile);
        }

        catch (Exception ex) {
            String title = res.getString(R.string.s_rec_err);
            path = res.getString(R.string.err_cantSavePath);
            path += "\n\n" + res.getString(R.string.action_setting);
            path += " - " + res.getString(R.string.action_rec);
            path += " - " + res.getString(R.string.s_saveFolder);
            DialogHelper.postErrorMessage(title, path);
            return "No permission";
        }
        

        String recorderPath = null;
        // Opus is recorded to a temporary file in the default folder and copied into the SAF
        // folder when finished, which copyToDirUri marks; other formats are written straight into
        // a new SAF document.
        if (job.format.code == YPlayer.FORMAT_OPUS) {
            // 一時ファイルに録音し、終了後に保存先へコピーする
            job.copyToDirUri = safDir.path;
            job.path = defaultDir.path + "/" + tmpFileName(job.format.code);
            recorderPath = job.path;
        }
        else {
            String subFile = tmpFileName(job.format.code);
            Uri saveFile = SafHelper.createFile(safDir.uri, subFile, job.format.mimeType);
            Log2.e(TAG, "saveFile=" + saveFile);
            try {
                ContentResolver resolver = ctx.getContentResolver();

                // The document is opened for writing and the recorder gets its raw descriptor as
                // "pipe:" plus the number, e.g. "pipe:57"; the ParcelFileDescriptor is kept in the
                // job so it stays open until finishRecording or discardJob closes it.
                ParcelFileDescriptor pfd = resolver.openFileDescriptor (saveFile, "w");
                job.path = saveFile.toString();
                job.descriptor = pfd;
                recorderPath = "pipe:" + pfd.getFd();
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return ex.getMessage();
            }
        }

        // The key is recorderPath, which for direct SAF is the "pipe:" text rather than job.path,
        // matching what the recorder reports when it finishes.
        pendingJobs.put(recorderPath, job);

        String error = recorder.start(recorderPath, job.bitrate, job.format.code);
        // A failed start removes the job and closes its descriptor, so no job is left waiting for
        // a finish that will not come.
        if (error != null) discardJob(recorderPath);
        return error;
    }

    // 保存先の空き容量 (MB)、取得できない場合は -1
    private int freeSpaceMb (String path) {
        // For a SAF tree, opens the tree's root document and asks the file system for its free
        // blocks; for a plain path, uses File.getFreeSpace. Results are in decimal megabytes.
        if (isContentUri(path)) {
            Uri docUri = Uri.parse(path);
            // The stored value is a tree URI, which cannot be opened as it is, so it is turned
            // into the URI of the tree's root document first.
            Uri docTreeUri = DocumentsContract.buildDocumentUriUsingTree(docUri, DocumentsContract.getTreeDocumentId (docUri));
            long free_space;

            Log2.e(TAG, "docTreeUri: " + docTreeUri.toString());
            Log2.e(TAG, "       uri: " + docUri.toString());
            try {
                ParcelFileDescriptor pfd = RadioSvc.getAppContext().getContentResolver().openFileDescriptor(docTreeUri, "r");
                FileDescriptor fd = pfd.getFileDescriptor();
                StructStatVfs stats = Os.fstatvfs(fd);
                pfd.close();
                long block_size = stats.f_bsize;
                long num_of_blocks = stats.f_bavail;
                // Free bytes are block size times available blocks, divided by 1,000,000; for
                // example 4096 × 25,000 = 102,400,000 bytes gives 102.
                free_space = block_size * num_of_blocks / (1000 * 1000); // M

                Log2.e(TAG, "block_size=" + block_size + ", num_of_blocks=" + num_of_blocks);
                Log2.e(TAG, "free space in Megabytes:" + free_space);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }

            return (int) free_space;
        }
        else {
            File file = new File(path);
            // A path that names no partition gives 0 here rather than -1, which counts as low
            // space.
            long free_space = file.getFreeSpace() / (1000 * 1000);
            return (int) free_space;
        }
    }

    // 録音を停止する
    @Override
    public synchronized String stopRecording() {
        // Refuses only when idle; the state is not changed here but by the recorder's finish or
        // error callback.
        if (recordState == 0) {
            return "Not recording";
        }
        return recorder.stop();
    }

    @Override
    public boolean isRecording () {
        return recorder.isRecording();
    }

    @Override
    public long getDuration() { return recorder.getDuration(); }

    @Override
    public void addObserver(RecordingObserver listener) {
        listeners.add(listener);
    }

    @Override
    public void removeObserver(RecordingObserver listener) {
        listeners.remove(listener);
    }

    // 既定の保存先 (共有の音楽フォルダ、使えなければアプリ専用フォルダ)
    @Override
    public SaveDir getDefaultDir() {
        // Prefers Music/recording on shared storage and falls back to the app's private files
        // folder; null is returned when neither folder can be used.
        SaveDir prefer = findPublicSaveDir();
        if (prefer == null) {
            prefer = findPrivateSaveDir();
        }
        return prefer;
    }

    // 設定済みの保存先
    @Override
    public SaveDir getUserDir() {
        // Null when no folder has been chosen; callers then use getDefaultDir.
        return saveDir;
    }

    // 保存先を変更し、録音一覧を再読み込みする
    @Override
    public String setSaveDir (final String path) {
        // Choosing the default folder's path first requests the storage permission and re-runs
        // this method when it is granted; a new path is saved to preferences and reloaded, and the
        // list is rescanned on a new thread.
        SaveDir sd = getDefaultDir();
        boolean canUse = true;
        if (path.equals(sd.path)) {
            PermissionHelper.PermissionCallback cb3 = new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(String[] perms, boolean[] grants) {
                    if (grants.length > 0 && grants[0]) {
                        setSaveDir(path);
                    }
            }};
            canUse = RadioSvc.permissionHelper.requestPermission(true, cb3);
            if (!canUse) return "no perm";
        }

        sd = saveDir;
        // Nothing is stored again when the same path is already set, but the rescan below still
        // runs.
        if (sd == null || !sd.path.equals(path) ) {
            AppHost.getInstance().getController().setSaveDir(path);
            Log2.e(TAG, "saving: " + path);
            loadSaveDir();
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                reloadRecordings();
                notifyChanged();
            }
        };
        new Thread(task).start();
        return null;
    }

    // 既定の保存先の相対パス
    @Override
    public String getSubFolderName() {
        // Matches the folder findPublicSaveDir creates inside the shared music directory.
        return Environment.DIRECTORY_MUSIC + File.separator + "recording";
    }

    // 保存先へのアクセス権を確認し、必要なら要求する
    @Override
    public boolean requestSaveDirAccess() {
        SaveDir sd = getUserDir();
        // From API 30 with no chosen folder, the chooser is shown without starting a recording and
        // true is returned at once; the choice arrives later through the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && sd == null) {
            requestSafDir (false);
            return true;
        }
        else if (sd == null || !isSafDir(sd)) {
           // Reached for a plain folder, or for no folder below API 30; the storage permission is
           // requested and its result returned.
           return RadioSvc.permissionHelper.requestPermission(true, null);
        }
        else {
            return true;
        }
    }

    /**
     * Rescans and notifies observers off the calling thread; StreamListener uses it after a
     * missing-file error.
     */
    private void refreshAsync () {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                reloadRecordings();
                notifyChanged();
            }
        };
        new Thread(task).start();
    }

    /**
     * Null for a code not in formats.
     */
    private String extensionFor (int format) {
        for (Format f : formats) if (format == f.code) return f.extension;
        return null;
    }

    /**
     * Unknown codes fall back to the first entry, Opus.
     */
    private Format formatFor (int format) {
        for (Format f : formats) if (format == f.code) return f;
        return formats[0];
    }

    // 一時ファイル名 (5 個の名前を順に使う)
    private String tmpFileName(int format) {
        // The counter is advanced before use, so names run 1, 2, 3, 4, 0 and then repeat; with MP3
        // and counter 2 the name is "tmp_2_" plus the package name plus ".mp3". The "tmp_" prefix
        // keeps these out of the recordings list.
        fileCounter = (fileCounter + 1) % 5;
        String packageName = RadioSvc.getAppContext().getPackageName();
        return "tmp_" + fileCounter + "_" + packageName +"." + extensionFor(format);
    }

    private SaveDir findPublicSaveDir() {
        Log2.e(TAG, "findSaveDir_2_public_ori");

        SaveDir result = null;
        File dir = null;

        String state = Environment.getExternalStorageState();
        // Only mounted shared storage is considered; otherwise the result stays null and the
        // private folder is used.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            dir = new File(path, "recording");
            Log2.log(TAG, 1, "1111 " + path);

            // dir is kept only if it exists or can be created, and then only if it can be written.
            if (dir.exists() || dir.mkdirs()) {
                // 既に存在するか作成できた
            }
            else {
                dir = null;
                Log2.log(TAG, 1, "Failed to create");
            }

            if (dir != null && !dir.canWrite()) {
                dir = null;
                Log2.log(TAG, 1, "Cant write");
            }
        }

        if (dir != null) {
            // The type is 2 for emulated storage, 4 for removable storage and 3 otherwise.
            int type =
                Environment.isExternalStorageEmulated() ? 2 : ( Environment.isExternalStorageRemovable() ? 4 : 3);
            result = new SaveDir (dir.getAbsolutePath(), type);
        }

        Log2.log(TAG, 1, "state=" + state + " ret=" + result);
        return result;
    }

    /**
     * Uses a recording folder under the app's internal files directory, with type 1, or null if it
     * cannot be created.
     */
    private SaveDir findPrivateSaveDir() {
        Log2.e(TAG, "findSaveDir_3_private");
        Context ctx = RadioSvc.getAppContext();
        File tmp = ctx.getFilesDir();
        File dir = new File(tmp, "recording");
        if (dir.exists() || dir.mkdirs()) {
            // 既に存在するか作成できた
        }
        else {
            dir = null;
        }

        SaveDir ret = null;
        if (dir != null) {
            ret = new SaveDir (dir.getAbsolutePath(), 1);
        }
        Log2.log(TAG, 1, "ret=" + ret);
        return ret;
    }


    // 録音済みの一時ファイルを最終的なファイル名で保存する
    protected String finishRecording (long milis, String path) {
        // Removing the job first means a second finish for the same path gets "Job not found"; the
        // three branches below match the three ways startRecording could have written the output.
        Job job = pendingJobs.remove(path);
        String error = null;
        if (job == null) {
            error = "Job not found";
            return error;
        }

        // The length is rounded to whole seconds and becomes the name's last field; 125400 ms
        // gives 125 and 125600 ms gives 126.
        String newName = buildFileName(job.startTime, job.title, job.station, (int)Math.round(milis / 1000.0), job.format.code);
        Log2.e(TAG, "newName==" + newName + " fname=" + path + " dmtId=" + job.format.code);

        // SAF 保存先に直接録音したファイルの名前を変更する
        if (isContentUri(job.path)) {
            // Direct SAF output: the descriptor is closed before the document is renamed, and a
            // failure to close is only logged.
            Log2.e(TAG, "doRenameTmpFile: saf rename");
            try {
                job.descriptor.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            Uri uri = Uri.parse(job.path);

            try {
                DocumentsContract.renameDocument(RadioSvc.getAppContext().getContentResolver(), uri, newName);
            }
            catch (FileNotFoundException ignore) {
                error = "File not found";
                return error;
            }
        }

        // 一時ファイルを SAF 保存先へコピーする
        else if (job.copyToDirUri != null) {
            // Opus copied into SAF: a new document with the final name is created in the tree and
            // the temporary file is streamed into it.
            Log2.e(TAG, "doRenameTmpFile: saf copy");

            Uri saveDirUri = Uri.parse(job.copyToDirUri);
            DocumentFile toFile = DocumentFile.fromTreeUri(RadioSvc.getAppContext(), saveDirUri).createFile(formatFor(job.format.code).mimeType, newName);
            File fromFile = new File(job.path);

            try {
                Log2.e(TAG, "Copying from: " + fromFile.getAbsolutePath() + "\nto: " + toFile.getUri().toString());
                ContentResolver cr = RadioSvc.getAppContext().getContentResolver();
                OutputStream ostr = cr.openOutputStream(toFile.getUri(), "w");

                BufferedOutputStream bostr = new BufferedOutputStream(ostr);
                FileInputStream fstr = new FileInputStream(fromFile);

                StreamUtil.copy(new BufferedInputStream(fstr), bostr);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                error = "Failed to copy";
                return error;
            }
            finally {
                // The temporary file is deleted only once it is copied, so a failed copy keeps it.
                if (error == null) fromFile.delete();
            }
        }

        // 一時ファイルを同じディレクトリ内でリネームする
        else {
            // Plain folder: the temporary file is renamed in place, made readable by every user
            // and passed to the media scanner.
            Log2.e(TAG, "doRenameTmpFile: file rename");
            File oldFile = new File(path);
            if (!oldFile.exists()) {
                error = "Tmp record file not found";
                return error;
            }

            File newFile = new File(oldFile.getParent(), newName);
            if (!oldFile.renameTo(newFile)) {
                error = "Failed to rename";
                return error;
            }
            newFile.setReadable(true, false);
            scanMedia(newFile);
        }
        Log2.d(TAG, "Milis=" + milis + " rate=" + session.getLengthSec());
        // A null result means the recording now has its final name.
        return error;
    }

    // 開始できなかった・放棄された録音のジョブを外し、開いた記述子を閉じる
    private void discardJob (String path) {
        // Removes the job registered under path, if any, and closes its descriptor through
        // closeQuietly.
        Job job = pendingJobs.remove(path);
        if (job != null) StreamUtil.closeQuietly(job.descriptor);
    }

    /**
     * Below KitKat, broadcasts a media-mounted intent for shared storage so the media store
     * rescans; from KitKat on it does nothing, and failures are only logged.
     */
    private void broadcastMountIfOld () {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            try {
                RadioSvc.getAnyContext ().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()))); 
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }        
    }

    private void scanMedia (File file) {
        // Asks the media scanner to index this one file, with no MIME types and no completion
        // callback.
        MediaScannerConnection.scanFile(RadioSvc.getAnyContext(), new String[] { file.toString() }, null, null);
    }

    /**
     * Sets the error state and tells observers; the pending job stays in pendingJobs.
     */
    private void onRecordingFailed (final String error) {
        recordState = 2;
        notifyError(error);
    }

    /**
     * An abandoned recording only clears the flag and drops its job; no job is finished.
     */
    private void onRecordingFinished (final long milis, final String path) {
        // The state is reset before the slow work, so a new recording may start while the last
        // file is still being renamed or copied.
        recordState = 0;
        if (abandoned) {
            abandoned = false;
            discardJob(path);
            return;
        }

        // The thread tells observers the job ended, finalizes the file, then rescans and reports
        // the change, so observers see the new list only after the file has its final name.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                notifyJobDone(milis, path);
                String error = finishRecording(milis, path);
                if (error != null) notifyError(error);
                reloadRecordings();
                notifyChanged();
            }
        };

        new Thread(task).start();
    }

    /**
     * listeners are iterated as RecorderCallback here, so each observer also gets recorder errors
     * and finishes; the copy-on-write list lets observers be added or removed during a loop.
     */
    protected void notifyError (String error) {
        for (RecorderCallback cb : listeners) {
            cb.onError(error);
        }
    }

    protected void notifyJobDone (long millis, String path) {
        for (RecorderCallback cb : listeners) {
            cb.onFinished(millis, path);
        }
    }

    protected void notifyStart () {
        for (RecordingObserver listener : listeners) {
            listener.onRecordingStarted();
        }
    }

    protected void notifyStop () {
        for (RecordingObserver listener : listeners) {
            listener.onRecordingStopped();
        }
    }

    protected void notifyRecordingRemoved (Recording rec) {
        for (RecordingObserver listener : listeners) {
            listener.onRecordingRemoved(rec);
        }
    }

    protected void notifyChanged () {
        for (RecordingObserver listener : listeners) {
            listener.onRecordingsChanged();
        }
    }


    /**
     * Holds raw text fields cut from a file name; nothing is converted or checked here.
     */
    static class ParsedName {
        public String day;
        public String time;
        public String title; // 区切りが 3 つのファイル名には無い
        public String station;
        public String seconds;
    }

    // 一時ファイル以外の対応フォーマットのファイルを選ぶ
    class RecordingFileFilter implements FilenameFilter {
        /**
         * Accepts names ending in an extension from formats and rejects those starting with
         * "tmp_", so "tmp_1_x.mp3" is skipped and "a_b_c_10.mka" is kept; the directory argument
         * is ignored.
         */
        @Override
        public boolean accept(File file, String name) {
            if (name != null && !name.startsWith("tmp_")) {
                for (Format format : formats) {
                    if (name.endsWith("." + format.extension)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * code is compared with the recorder's format constants; extension and mimeType are used for
     * file names and for new SAF documents.
     */
    class Format {
        public int code;
        public String extension;
    	public String mimeType;

        public Format(int code, String ext, String mime) {
            this.code = code;
            extension = ext;
            mimeType = mime;
        }
    }

    /**
     * One per started recording, from startRecording until finishRecording or discardJob; path is
     * the temporary file or the SAF document URI, and descriptor is set only when recording
     * straight into a SAF document.
     */
    class Job {
        public String title;
        public String station;
        public Format format;
        public int bitrate;
        public long startTime;
        public String path;
        public ParcelFileDescriptor descriptor;
        public String copyToDirUri; // コピー先の保存ディレクトリ (SAF)
        private Job () {
            copyToDirUri = null;
        }
    }

    // ch の出現位置を buf に格納し、出現回数を返す
    private int indexOfChar (String str, char ch, int[] buf) {
        // The count keeps rising after buf is full, so parseFileName can reject names with too
        // many underscores; with five underscores and a 4-slot buf the result is 5 and only the
        // first four positions are stored.
        int pos = 0;
        for (int i = 0, len = str.length(); i < len; i++) {
            if (str.charAt(i) == ch) {
                if (pos < buf.length) buf[pos] = i;
                pos++;
            }
        }
        return pos;
    }

    /**
     * Builds start-time_title_station_seconds.ext, which has exactly 4 underscores when the title
     * has none, so parseFileName reads it back with the date pattern as day_time. Example: a 125 s
     * recording started at 14:03:07 on 2 May gives "yyMMdd_140307_title_station_125.mp3" style
     * names.
     */
    private String buildFileName(long startTime, String title, String stationId, int sec, int format) {
        Date date = new Date(startTime);
        // A new formatter is made on each call, using the default locale and time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyMMdd_HHmmss");
        // Underscores in the title become spaces, so the title cannot change the underscore count
        // that parseFileName relies on.
        title = sanitizeName(title);

        StringBuilder buf = new StringBuilder();
        buf.append(fmt.format(date));
        buf.append('_');
        buf.append(title);
        buf.append('_');
        buf.append(stationId);
        buf.append('_');
        buf.append(sec);
        buf.append('.');
        buf.append(extensionFor(format));
        return buf.toString();
    }

    private String sanitizeName(String input) {
        // For example "News_at 9:00" becomes "News at 9 00".
        return input.replace('_', ' ').replace('/', ' ').replace(':', ' ');
    }

    /**
     * Splits a name of the form day_time_station_seconds.ext (3 underscores) or
     * day_time_title_station_seconds.ext (4 underscores), returning null for any other count or
     * when there is no dot. Example: "a_b_c_120.mp3" gives day "a", time "b", station "c",
     * seconds "120".
     */
    private ParsedName parseFileName(String path) {
        // Any directory prefix is cut off first, and a path ending in "/" has no name and gives
        // null.
        int slash = path.lastIndexOf('/');
        if (slash == path.length() - 1) return null;
        if (slash > 0) path = path.substring(slash + 1);

        ParsedName parsed = new ParsedName();
        // Four slots are enough because only three or four underscores are accepted.
        int[] underPos = new int[4];
        int dot = path.lastIndexOf('.');
        int count = indexOfChar (path, '_', underPos);
        // The dot is taken as the last dot, so the seconds field runs from the last underscore to
        // the extension.
        if ((count != 3 && count != 4) || dot == -1) return null;

        parsed.day = path.substring(0, underPos[0]);
        parsed.time = path.substring(underPos[0] + 1, underPos[1]);
        if (count == 3) {
            parsed.station = path.substring(underPos[1] + 1, underPos[2]);
            parsed.seconds = path.substring(underPos[2] + 1, dot);
        }
        else {
            // With four underscores, "d_t_show_st_60.mka" gives title "show", station "st" and
            // seconds "60".
            parsed.title = path.substring(underPos[1] + 1, underPos[2]);
            parsed.station = path.substring(underPos[2] + 1, underPos[3]);
            parsed.seconds = path.substring(underPos[3] + 1, dot);
        }
        return parsed;
    }

    // 録音エンジンからの通知を受け取る
    public class RecorderListener implements RecorderCallback {
        public RecorderListener() {}

        @Override
        public void onError (String error) {
            onRecordingFailed(error);
        }

        @Override
        public void onFinished (final long milis, final String path) {
            onRecordingFinished(milis, path);
        }

    }

    // 再生中の録音ファイルが見つからない場合に通知し、一覧を更新する
    class StreamListener implements PlaybackListener {
        /**
         * Only onStopped and onError act; every other playback event is ignored.
         */
        private StreamListener() {}

        @Override
        public void onSourceChanged() {}

        @Override
        public void onPaused () {}

        @Override
        public void onStarted() {}

        @Override
        public void onStopped() {
            // Clearing the item means an error after a stop is not matched to it.
            playingRecording = null;
        }

        @Override
        public void onPlayingChanged(boolean isPlaying) {}
        @Override
        public void onStatus(String provider) {}

        @Override
        public void onError(String what, int extra) {
            // Only an armed replay with a known item is handled: a NOT_FOUND error on a file shows
            // its name and rescans the folder, and any other error just clears the item so later
            // errors are ignored.
            if (notifyMissingFile && playingRecording != null) {
                if (extra == PlaybackError.NOT_FOUND && playingRecording.isFile()) {
                    Resources res = RadioSvc.getAppContext().getResources();
                    String msg = res.getString(R.string.err_file_not_found);
                    DialogHelper.showError(msg + ": " + playingRecording.metadata.getDisplayText());
                    refreshAsync();
                }
                playingRecording = null;
            }
        }

        @Override
        public void onRequest(String provider, Request request) {}
        @Override
        public void onRequestProgress(String provider, int type, Request request, int extra) {}

        @Override
        public void onStationChanged (Recording recording) {}
        @Override
        public void onInfo (String what, int extra) {}
    }
}
