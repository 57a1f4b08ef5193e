/*
 * Keeps a single boolean in its own RMS record store. The constructor writes true when the store
 * has no records, save overwrites the record, and load copies it into the static enabled flag.
 * Each save and load opens and closes the store itself.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {

	private RecordStore store;
	private static final String storeName = "VSSett001" + "334";
	/**
	 * Stays true until a load succeeds, and keeps its last value if a load fails.
	 */
	public static boolean enabled = true;

	public SettingsStore(GameCanvas controller) {
		try {
			this.store = RecordStore.openRecordStore(storeName, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(!this.hasRecords()) {
				// save opens the store again by itself, so seeding works even if the open above
				// failed.
				this.save(true);
			}
			// Closes the open made above, so the store's opens and closes pair up.
			this.store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean hasRecords() {
		try {
			if(this.store.getNumRecords() <= 0) {
				return false;
			}
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public final void save(boolean value) {
		try {
			this.store = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bytesOut);
			dataOut.writeBoolean(value);
			dataOut.flush();
			byte[] record = bytesOut.toByteArray();
			// An existing store has the record with the last id its enumeration returns
			// overwritten with the one-byte value.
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
			this.store = RecordStore.openRecordStore(storeName, true);
			// Records are one byte, so 100 bytes is ample.
			byte[] buffer = new byte[100];
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(buffer);
			DataInputStream dataIn = new DataInputStream(bytesIn);

			// Each record is read in turn and reset rewinds the stream, so the last record's value
			// ends up in enabled.
			for(int recordId = 1; recordId <= this.store.getNumRecords(); ++recordId) {
				this.store.getRecord(recordId, buffer, 0);
				enabled = dataIn.readBoolean();
				bytesIn.reset();
			}

			bytesIn.close();
			dataIn.close();
			this.store.closeRecordStore();
		} catch (Exception e) {
			// Errors are only printed, and enabled keeps its previous value.
			System.out.println("Problen in Read Setting DB=" + e);
		}

	}
}
