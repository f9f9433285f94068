package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A five-entry table kept highest first and stored as records 1-5, one per index + 1.
 */
public class HighScores {

    public static long[] scores = new long[5];
    public static String[] names = new String[5];

    public static RecordStore store = null;

    /**
     * Record layout is the score as a long, then the name as UTF. load reads them in the same
     * order.
     */
    private static byte[] serializeEntry(int entry) {

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            dataStream.writeLong(scores[entry]);
            dataStream.writeUTF(names[entry]);

            byte[] bytes = byteStream.toByteArray();
            dataStream.close();
            return bytes;

        } catch (IOException e) {}

        return null;
    }

    /**
     * Fills an empty store. It resets the in-memory table first, so a new store always starts with
     * the defaults.
     */
    private static void writeAll() {

        //  make sure there's data to write then write it

        resetDefaults();
        try {
            for (int i = 0; i < scores.length; i++) {
                byte[] bytes = serializeEntry(i);
                // addRecord on an empty store gives IDs 1-5 in order, matching index + 1.
                store.addRecord(bytes, 0, bytes.length);
            }
        } catch (RecordStoreException e) {
            close();
        }
    }

    public static void load() {
        //  Get the highscore record.
        //  Create it if it doesn't exist

        try {
            store = RecordStore.openRecordStore("MovingHighScore", true);
            if (store.getNumRecords() == 0) {

                writeAll();     //  initialize the record store; also resets defaults
            } else {
                //  read values from the saved record.

                for (int i = 0; i < scores.length; i++) {
                    byte[] bytes = store.getRecord(i + 1);
                    if (bytes != null) {
                        try {

                            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                            DataInputStream dataStream = new DataInputStream(byteStream);

                            scores[i] = dataStream.readLong();
                            names[i] = dataStream.readUTF();

                            dataStream.close();

                        } catch (IOException e) {}
                    }
                }
            }
        } catch (RecordStoreException e) {
            // If the store could not be opened or read, play continues on the defaults.
            resetDefaults();
        }
    }

    public static void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException er) {}
            store = null;
        }
    }

    public static void save() {

        for (int i = 0; i < scores.length; i++) {
            try {
                byte[] bytes = serializeEntry(i);

                // With a closed store, each entry reopens it, writes, and closes it again. load would
                // read the stored table over the entries not yet written.
                if (store == null) {
                    store = RecordStore.openRecordStore("MovingHighScore", true);
                    // An empty store takes the entries as new records, IDs 1-5 in order.
                    if (store.getNumRecords() <= i)
                        store.addRecord(bytes, 0, bytes.length);
                    else
                        store.setRecord(i + 1, bytes, 0, bytes.length);
                    close();
                } else {
                    store.setRecord(i + 1, bytes, 0, bytes.length);
                }
            } catch (RecordStoreException e) {}
        }
    }

    public static void showHighScores(Display dpy) {

        StringBuffer buffer = new StringBuffer();
        Alert alert = new Alert("Prime Movers");
        alert.setTimeout(Alert.FOREVER);

        // Fixed at five lines, the table size.
        for (int i = 0; i < 5; i++)
            buffer.append(i + 1).append(".   ").append(scores[i]).append("  ").append(names[i]).append('\n');
        
        alert.setString(buffer.toString());

        dpy.setCurrent(alert);
    }

    public static void resetDefaults() {
        //  must be called when serializing a blank list of high scores
        //  so we know it populates the data fields

        for (int i = 0; i < 5; i++) {
            // 500, 400, 300, 200, 100, descending as checkHighScore expects.
            scores[i] = (5 - i) * 100;
            names[i] = "ES";
        }
    }
}
