/*
 * Keeps every submitted score as its own record and rebuilds the sorted table on demand. add
 * appends one record of name, score and country; prepare reads all records back in that field
 * order, inserts each into three parallel lists at its sorted place and hands them to StatusParser
 * for the scores screen.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The local score table: one record for each submitted score, holding the name, the score and
 * the country.
 */
public final class StageMenu {

    /**
     * prepare and add open the same store by this name, so both sides see the same records.
     */
    private static final String storeName = "vmsScore" + "334";

    public StageMenu(MainCanvas owner) {
    }

    /**
     * Loads the table into StatusParser's lists for heading 0, best first.
     */
    public final void prepare() {
        Vector names = new Vector();
        Vector scores = new Vector();
        Vector countries = new Vector();
        try {
            // Created when missing, so the first view of the table shows an empty list rather than
            // failing.
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // Records come back in no guaranteed order, which is why each one is placed by the
            // insertion sort below.
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
                String name = in.readUTF();
                int score = in.readInt();
                String country = in.readUTF();
                // Goes after every entry that scored as much or more
                int at = 0;
                // With [50, 30] already in place a 40 stops at index 1, giving [50, 40, 30]; equal
                // scores keep the order in which records were read.
                while (at < scores.size() && Integer.parseInt((String) scores.elementAt(at)) >= score) {
                    at++;
                }
                names.insertElementAt(name, at);
                scores.insertElementAt(String.valueOf(score), at);
                countries.insertElementAt(country, at);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Problen in Read Score DB=" + e);
        }
        // The lists are assigned even after a failure, holding whatever was read before it.
        StatusParser.nameList = names;
        StatusParser.scoreList = scores;
        StatusParser.countryList = countries;
    }

    final void add(String name, int score, String country) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);
            // The field order must match the reads in prepare: UTF name, int score, UTF country.
            dataOut.writeUTF(name);
            dataOut.writeInt(score);
            dataOut.writeUTF(country);
            dataOut.flush();
            byte[] record = bytesOut.toByteArray();
            // Every call adds a new record; the same name is never merged or replaced.
            store.addRecord(record, 0, record.length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Problen in Write Score DB=" + e);
        }
    }
}
