/*
 * Keeps level progress in one RMS record: a boolean, an int level, then one boolean per level. The
 * constructor writes a starting record, with only level 0 unlocked, when the store has none. load
 * copies the stored level flags into the static unlocked array that other classes read and change.
 * Each save and load opens and closes the store itself.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore {

	private RecordStore store;
	/**
	 * Sixty entries, matching the seed record, and load reads exactly unlocked.length booleans
	 * back.
	 */
	public static boolean[] unlocked = new boolean[60];
	private boolean[] levelState;

	public SaveStore(MainCanvas canvas) {
		try {
			this.store = RecordStore.openRecordStore("vmsV000" + "334", true);
		} catch (Exception e) {
		}

		// A store that failed to open counts as empty here; save then opens it again itself.
		if(!this.hasRecords()) {
			this.levelState = new boolean[60];
			this.levelState[0] = true;
			this.save(false, 1, this.levelState);
		}
		// Closes the open made above, so the store's opens and closes pair up.
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}

	}

	private boolean hasRecords() {
		try {
			if(this.store.getNumRecords() <= 0) {
				return false;
			}
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * For 60 states the record is 1 + 4 + 60 = 65 bytes. An existing store has the record with the
	 * last id its enumeration returns overwritten, and an empty one gets a new record added.
	 */
	public final void save(boolean flag, int level, boolean[] states) {
		try {
			this.store = RecordStore.openRecordStore("vmsV000" + "334", true);
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bytesOut);
			dataOut.writeBoolean(flag);
			dataOut.writeInt(level);

			for(int index = 0; index < states.length; ++index) {
				dataOut.writeBoolean(states[index]);
			}

			dataOut.flush();
			byte[] record = bytesOut.toByteArray();
			if(this.store.getNumRecords() >= 1) {
				RecordEnumeration records = this.store.enumerateRecords(null, null, true);
				int recordId = 1;

				while(records.hasNextElement()) {
					recordId = records.nextRecordId();
				}

				this.store.setRecord(recordId, record, 0, record.length);
			} else {
				this.store.addRecord(record, 0, record.length);
			}

			bytesOut.reset();
			bytesOut.close();
			dataOut.close();
			this.store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Problen in Write Setting DB=" + e);
		}

	}

	public final void load() {
		try {
			this.store = RecordStore.openRecordStore("vmsV000" + "334", true);
			// 1500 bytes is far more than a 65-byte record needs.
			byte[] buffer = new byte[1500];
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(buffer);
			DataInputStream dataIn = new DataInputStream(bytesIn);

			// Each record is read into the same buffer in turn, and reset rewinds the stream to
			// its start. The leading boolean and int are skipped, and a later record's flags
			// replace an earlier one's.
			for(int recordId = 1; recordId <= this.store.getNumRecords(); ++recordId) {
				this.store.getRecord(recordId, buffer, 0);
				dataIn.readBoolean();
				dataIn.readInt();

				for(int index = 0; index < unlocked.length; ++index) {
					unlocked[index] = dataIn.readBoolean();
				}

				bytesIn.reset();
			}

			bytesIn.close();
			dataIn.close();
			this.store.closeRecordStore();
		} catch (Exception e) {
			// On failure the error is only printed, and unlocked keeps whatever values it already
			// held.
			System.out.println("Problen in Read Setting DB=" + e);
		}

	}
}
