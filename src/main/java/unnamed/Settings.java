/*
 * Keeps the sound switches and last player name in memory and persists them as one record in an
 * RMS store, written as two booleans then a UTF string. load opens the store and leaves it open
 * for later saves, seeding an empty store with the current values. save writes record 1 through
 * the open store, or opens and closes it around a single write. The remaining methods show text
 * alerts on a given display.
 */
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

public class Settings {

    /**
     * Defaults used until load reads a stored record, and the values written when the store is
     * first created.
     */
    public static boolean effectsOn = true;
    public static boolean musicOn = true;
    public static String playerName = "";
    public static RecordStore store = null;

    /**
     * Adds the record to an empty store, where RMS numbers it 1; if that fails the store is
     * closed, so a later save reopens it.
     */
    private static void createRecord() {
        try {
            byte[] bytes = serialize();
            store.addRecord(bytes, 0, bytes.length);
        } catch (RecordStoreException es) {
            close();
        }
    }

    private static byte[] serialize() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);

        try {
            // Field order must match the reads in load: effects, music, then name.
            dataStream.writeBoolean(effectsOn);
            dataStream.writeBoolean(musicOn);
            dataStream.writeUTF(playerName);
            byte[] bytes = byteStream.toByteArray();
            dataStream.close();
            return bytes;
        } catch (IOException e) {}
        return null;
    }

    public static void load() {
        //  Get the settings record.
        //  Create it if it doesn't exist

        try {
            store = RecordStore.openRecordStore("TotheMoonPreferences", true);
            if (store.getNumRecords() == 0) {
                //  initialize the record store
                createRecord();
            } else {
                //  read values from the saved record
                byte[] bytes = store.getRecord(1);
                // If reading stops partway, fields read before the failure keep their new values
                // and the rest keep what was already in memory.
                if (bytes != null) {
                    try {

                        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                        DataInputStream dataStream = new DataInputStream(byteStream);

                        effectsOn = dataStream.readBoolean();
                        musicOn = dataStream.readBoolean();
                        playerName = dataStream.readUTF();

                        dataStream.close();

                    } catch (IOException e) {}
                }
            }
        } catch (RecordStoreException e) {}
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
        try {
            byte[] bytes = serialize();

            // A closed or never-opened store is reopened, written, and closed again. load would read
            // the stored record over the settings in memory.
            if (store == null) {
                store = RecordStore.openRecordStore("TotheMoonPreferences", true);
                // A new store takes the record by addRecord, giving it ID 1, which the setRecord
                // calls then target.
                if (store.getNumRecords() == 0)
                    store.addRecord(bytes, 0, bytes.length);
                else
                    store.setRecord(1, bytes, 0, bytes.length);
                close();
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (RecordStoreException e) {}
    }

    public static void showThanksAlert(Display dpy, long score) {

        Alert alert = new Alert("Thanks for the Help!");
        // With FOREVER the alert stays until the user dismisses it, after which the display
        // returns to the screen that was current.
        alert.setTimeout(Alert.FOREVER);
        alert.setString("You managed to move the boxes but your score of " + score + " is not enough for a highscore. Try again!");

        dpy.setCurrent(alert);
    }

    public static void showInstructions(Display dpy) {

        Alert alert = new Alert("Instructions");
        alert.setTimeout(Alert.FOREVER);
        alert.setString("Help us move our equipment to the new building. Navigate through the tricky traffic of\nAmsterdam. Don't get squashed or splashed");
        
        dpy.setCurrent(alert);
    }


    public static void showAbout(Display dpy) {

        Alert alert = new Alert("About");
        alert.setTimeout(Alert.FOREVER);
        alert.setString("Copyright 2003\nExampleSoft.\nwww.examplesoft.example\n\nGame Elements Engine by Pat Doe");
        
        dpy.setCurrent(alert);
    }
}
