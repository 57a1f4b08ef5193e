/*
 * Persists the launch counter used by RateCanvas as a 4-byte int record in an RMS store. Each
 * public operation opens the store, works on it and closes it again. loadCount writes its result
 * into the static launchCount, which RateCanvas reads right after calling it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RateStore{
	
    private RecordStore store;
    protected static int launchCount = 0;
    public RateStore(RateCanvas main){
        try {
            // Seeds a 0 record when the store is empty. saveCount opens and closes the store
            // itself, so the close below pairs with the open here.
            store = RecordStore.openRecordStore("rateitRMS334", true);
            if (!hasRecords()) {
                saveCount(0);

            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Requires store to be open; any RMS error is reported as having no records.
     */
    private boolean hasRecords() {
        try {
            if (store.getNumRecords() > 0) {
                return true;
            }

            return false;
        } catch (RecordStoreException rex) {
            System.out.println(rex);
            rex.printStackTrace();
            return false;
        }

    }
    
    public final void saveCount(int countNewValue) {
        try {
            store = RecordStore.openRecordStore("rateitRMS334", true);

            ByteArrayOutputStream Oba = new ByteArrayOutputStream();
            DataOutputStream Odos = new DataOutputStream(Oba);

            Odos.writeInt(countNewValue);

            Odos.flush();
            byte[] mdata = Oba.toByteArray();

            // When records exist, the one with the last id returned by the enumeration is
            // overwritten, so the count stays in one record instead of adding a new one per
            // launch.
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

    public final void loadCount() {

        try {

            store = RecordStore.openRecordStore("rateitRMS334", true);

            byte[] recordStore = new byte[1500];
            ByteArrayInputStream Iba = new ByteArrayInputStream(recordStore);
            DataInputStream Idis = new DataInputStream(Iba);

            // Reads ids 1 through getNumRecords into a reused 1500-byte buffer. reset rewinds the
            // stream to the buffer start before the next record, and the last record read sets
            // launchCount.
            for (int i = 1; i <= store.getNumRecords(); i++) {

                store.getRecord(i, recordStore, 0);

                launchCount = (int) Idis.readInt();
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
