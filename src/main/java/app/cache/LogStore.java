package app.cache;

import android.content.Context;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

/**
 * Serialized list of log entries kept in "alog.dat". The counters track whether the list has
 * unsaved changes.
 */
public class LogStore {
	long changeCount = 0;
	long savedCount = 0;

	public LogStore() {
		loadEntries();
	}
	
	/**
	 * Writes the log file if there are unsaved changes.
	 */
	public void saveIfChanged() {
		
		if(savedCount == changeCount ) {
			System.err.println("LogMgr: nothing to save");
			return; // no unsaved changes
		}
		System.err.println("LogMgr: saving");
		// A failed write leaves the changes unsaved, so the next call tries again.
		if (writeEntries())
			savedCount = changeCount;
	}

    LinkedList<Object> entries;
	void loadEntries() {

		File fn = logFile();
		// do/while(false) lets a missing file skip straight to the empty-list default.
		do {
			if (!fn.exists()) {
				break;
			}

			FileInputStream fis = null;
			ObjectInputStream ois = null;

			try {
				fis = new FileInputStream(fn);
				ois = new ObjectInputStream(fis);
				entries = (LinkedList) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Closing ois closes fis too. If the file fails to open, fis is null here; the
					// resulting exception is swallowed.
					if (ois != null)
						ois.close();
					else
						fis.close();
				} catch (Exception e) {
				}
			}

		} while (false);

		// A missing or unreadable file leaves an empty list, and both counters are reset.
		if (entries == null) {
			entries = new LinkedList<Object>();
		}
		changeCount = 0;
		savedCount = 0;
	}

	boolean writeEntries() {

		File fn = logFile();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(fn);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(entries);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
				else
					fos.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/** 
	 * return the logging file
	 */
	private File logFile() {
        Context ctx = RadioSvc.getAnyContext();
		File filesDir = new File(ctx.getFilesDir().getAbsolutePath());
		if (!filesDir.exists()) {
			filesDir.mkdirs();
		}

		return new File(filesDir, "alog.dat");
	}

}
