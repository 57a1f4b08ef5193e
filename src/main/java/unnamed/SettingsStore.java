/*
 * Stores a language-chosen flag and a locale name as one record in an RMS store and exposes them
 * through static fields. The constructor seeds false and en-us when the store is empty.
 * loadSettings fills languageChosen and localeName, which LocaleStrings reads right after calling
 * it. saveSettings overwrites the stored record.
 */
package unnamed;

import app.AppController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * THis class is used for store users settings (stored flag and locale name)
 * 
 * 
 */
public final class SettingsStore {

	private RecordStore store;
	public static boolean languageChosen;
	public static String localeName;

	/**
	 * Constructor
	 * 
	 * @param controller
	 */
	public SettingsStore(AppController controller) {

		try {
			store = RecordStore.openRecordStore("vmsV003334", true);
		} catch (Exception ex) {

		}

		// If the open above failed, store is null, so hasRecords catches the exception and returns
		// false, and saveSettings then makes its own open attempt.
		if (!hasRecords()) {

			saveSettings(false, "en-us");

		}
		// Closes the open made above, so the store's opens and closes pair up.
		try {
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * Check if any settings in RMS
	 * 
	 * @return
	 */
	private boolean hasRecords() {
		try {
			if (store.getNumRecords() > 0) {
				return true;
			}
			return false;
		} catch (Exception rex) {
			System.out.println(rex);
			rex.printStackTrace();
			return false;
		}
	}

	/**
	 * Save settings in RMS
	 * 
	 * @param flag
	 * @param localeName
	 */
	public final void saveSettings(boolean flag, String localeName) {
		try {
			store = RecordStore.openRecordStore("vmsV003334", true);

			ByteArrayOutputStream Oba = new ByteArrayOutputStream();
			DataOutputStream Odos = new DataOutputStream(Oba);

			Odos.writeBoolean(flag);
			// The record holds one boolean byte followed by a modified-UTF-8 string with a 2-byte
			// length prefix. loadSettings reads the two values back in the same order.
			Odos.writeUTF(localeName);

			Odos.flush();
			byte[] mdata = Oba.toByteArray();

			if (store.getNumRecords() >= 1) {

				RecordEnumeration re = store.enumerateRecords(null, null, true);
				int i = 1;
				while (re.hasNextElement()) {

					i = re.nextRecordId();
				}

				store.setRecord(i, mdata, 0, mdata.length);

			} else {

				store.addRecord(mdata, 0, mdata.length);

			}

			Oba.reset();
			Oba.close();
			Odos.close();
			store.closeRecordStore();

		} catch (Exception ex) {
			System.out.println("Problen in Write Setting DB=" + ex);
			return;
		}
	}

	/**
	 * Load settings from RMS
	 */
	public final void loadSettings() {

		try {

			store = RecordStore.openRecordStore("vmsV003334", true);

			byte[] recordStore = new byte[1500];
			ByteArrayInputStream Iba = new ByteArrayInputStream(recordStore);
			DataInputStream Idis = new DataInputStream(Iba);

			// Each record read overwrites both static fields, so the last one wins; reset rewinds
			// to the buffer start for the next record.
			for (int i = 1; i <= store.getNumRecords(); i++) {

				store.getRecord(i, recordStore, 0);

				languageChosen = Idis.readBoolean();
				localeName = Idis.readUTF();
				Iba.reset();
			}

			Iba.close();
			Idis.close();
			store.closeRecordStore();

		} catch (Exception ex) {
			System.out.println("Problen in Read Setting DB=" + ex);
			return;
		}
	}
}
