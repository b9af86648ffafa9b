import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A class for creating and maintaining high scores table lists.
 */
public final class HighScores
        implements RecordFilter, RecordComparator {

    /**
     * String fields to hold the names corresponding to the scores.
     */
    public String[] names = {"Max", "Maxima", "Hans", "Mary", "Quess"};
    /**
     * Integer fields to hold the saved scores.
     */
    public int[] scores = {25000, 20000, 15000, 10000, 5000};
    /**
     * Static field to hold the name of the player.
     */
    public static String playerName = null;
    /**
     * Private field to hold the open record store.
     */
    private RecordStore store = null;

    /**
     * Creates a new High Scores maintenance object and opens the record store
     * ("HopperHiscores"), creating it if it does not exist yet.
     */
    public HighScores() {

        // If opening fails, store stays null.
        try {
            // Create a new record store "HopperHiscores"
            store = RecordStore.openRecordStore("HopperHiscores", true);
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * Loads the high scores from the record store to the memory structures.
     * @return Returns current value of the 5th score
     */
    public final int loadScores() {
        ByteArrayInputStream bais = null;   //Record read stream
        DataInputStream dais = null;        //Record stream for reading Score data
        // The enumeration sorts by compare(), lowest score first. Slot 4 is filled first and the
        // highest record lands nearest slot 0. Records after the fifth are skipped.
        int i = 4;
        int cs = 0;
        // The buffer is reused across records and only grows, to the record size plus 40 bytes.
        byte[] record = new byte[100];      //Read buffer; initial size 100 bytes

        try {
            // Enumerate through all records in the store
            RecordEnumeration re = store.enumerateRecords(null, this, false);
            while (re.hasNextElement()) {
                // Read one record into buffer data
                cs = re.nextRecordId();
                int rs = store.getRecordSize(cs);

                if (rs > record.length) {
                    record = new byte[rs + 40];
                }
                store.getRecord(cs, record, 0);
                // Open a record input stream to read score data from the buffer array
                bais = new ByteArrayInputStream(record);
                dais = new DataInputStream(bais);

                //Read values of buffer data stream
                int score = dais.readInt();
                // Expects the layout addRecord writes: an int score, then a UTF name.
                String name = dais.readUTF();

                // With fewer than five records, the lower slot indices keep their previous values.
                if (i >= 0) {
                    scores[i] = score;
                    names[i--] = name;
                }
            }
        } catch (Exception rse) {
        }

        // The entry in slot 4.
        return scores[4];
    }

    /**
     * Reads the records from an ascendingly ordered enumeration to fill in the
     * current best five scores.
     * @param re the enumeration of the score records
     */
    private void readRecords(RecordEnumeration re) {
        ByteArrayInputStream bais = null;   //Record read stream
        DataInputStream dais = null;        //Record stream for reading Score data
        int i = 4;
        int cs = 0;
        byte[] record = new byte[100];      //Read buffer; initial size 100 bytes


        try {
            // Enumerate through all records received
            while (re.hasNextElement()) {
                // Read one record into buffer data
                cs = re.nextRecordId();
                int rs = store.getRecordSize(cs);

                if (rs > record.length) {
                    record = new byte[rs + 40];
                }
                store.getRecord(cs, record, 0);
                // Open a record input stream to read score data from the buffer array
                bais = new ByteArrayInputStream(record);
                dais = new DataInputStream(bais);

                //Save values of buffer data stream to local arrays
                int score = dais.readInt();
                String name = dais.readUTF();

                if (i >= 0) {
                    scores[i] = score;
                    names[i--] = name;
                }
            }
        } catch (Exception rse) {
        }

        return;
    }

    /**
     * Adds one score record to the record store.
     * @param score An integer score to save
     * @param name The player who reached that score.
     */
    public final void addRecord(int score, String name) {
     	//Create an output stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Output an integer SCORE
            DataOutputStream dos = new DataOutputStream(baos);
            // Record layout is an int score followed by a UTF name, which compare() and matches()
            // read back.
            dos.writeInt(score);

            // Output a string NAME
            dos.writeUTF(name);
        } catch (IOException io) {
        }

        //output the byte array
        byte[] record = baos.toByteArray();
        try {
            // Every call adds a new record. The old records are removed only by deleteAll.
            store.addRecord(record, 0, record.length);
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * Implements comparison of two byte array arguments by their scores.
     * @param r1 the first record
     * @param r2 the second record
     * @return the ordering of the two records
     */
    public final int compare(byte[] r1, byte[] r2) {
        //Open the input streams
        ByteArrayInputStream b1 = new ByteArrayInputStream(r1);
        DataInputStream d1 = new DataInputStream(b1);

        ByteArrayInputStream b2 = new ByteArrayInputStream(r2);
        DataInputStream d2 = new DataInputStream(b2);

        //Read and compare score Integer for both records.
        int r1Score = 0;
        int r2Score = 0;
        try {
            r1Score = d1.readInt();
            r2Score = d2.readInt();
        } catch (EOFException e) {
        } catch (IOException e) {
        }
        // Ascending by score. If the first read fails, both scores stay 0 and the records compare
        // as equal.
        if (r1Score < r2Score) {
            return PRECEDES;
        } else if (r1Score > r2Score) {
            return FOLLOWS;
        } else {
            return EQUIVALENT;
        }
    }

    /**
     * Deletes all records from the record store.
     */
    public final void deleteAll() {
        int highestId = 0;
        int totalRecords = 0;

        try {
            // Iterate through all records in the store
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                // Read one record ID
                int cs = re.nextRecordId();
                // The enumeration is not kept updated, so deleting while iterating walks the ids
                // captured at creation.
                store.deleteRecord(cs);
            }
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * Implements filtering of player name.
     * @param candidate the record to check
     * @return true if the record belongs to the current player
     * @throws java.lang.IllegalArgumentException
     */
    public final boolean matches(byte[] candidate)
            throws IllegalArgumentException {
        // With no player name set, no record matches.
        if (playerName == null) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
        DataInputStream dais = new DataInputStream(bais);


        int score = 0;
        String name = null;
        try {
            score = dais.readInt();
            name = dais.readUTF();
        } catch (EOFException e) {
        } catch (IOException e) {
        }

        // A record whose name cannot be read yields null here, which never matches.
        return playerName.equals(name);
    }

    /**
     * Re-reads the scores of the current player from the record store.
     */
    public final void refresh() {
        try {
            readRecords(store.enumerateRecords(null, this, false));
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * Inserts a new score into the table of scores and saves the updated table.
     * The new value is inserted into the appropriate location in descending order.
     * The last element is then dropped off the table.
     * Example: previousArray = 50, 40, 30, 20, 10; if the new value
     * is 60, it will be inserted at [0] and the last element will be dropped,
     * causing all elements to be pushed down: 60, 50, 40, 30, 20
     * @param score the score to be added
     * @param name the name of the player
     */
    public final void insertScore(int score, String name) {
        // Reloads the stored table into scores and names before merging, so the insert works on
        // current data.
        refresh();
        //select up to five scores
        int change = score;
        String name2 = name;
        int[] tempScores = new int[5];
        String[] tempNames = new String[5];

        for (int anIndex = 0; anIndex < scores.length; ++anIndex) {
            tempScores[anIndex] = scores[anIndex];
            tempNames[anIndex] = names[anIndex];

            // Strict comparison: a score equal to an existing one goes below it. The displaced
            // entry is then carried down to the later slots.
            if (scores[anIndex] < change) {
                tempScores[anIndex] = change;  // This puts the new score at its new location
                tempNames[anIndex] = name2;
                // Now we need to store the correct (shifted) scores from the old array
                // so we capture the old (pre-insertion) value and then replace it
                change = scores[anIndex];
                name2 = names[anIndex];
            }
            if (tempScores[anIndex] == 0) {
                tempScores[anIndex] = 0;
            }
            if (tempNames[anIndex] == null) {
                // writeUTF cannot take null, so empty names are written as a placeholder.
                tempNames[anIndex] = "-----";
            }
        }

        // The whole table is rewritten: every record is deleted, then five are added in descending
        // order.
        this.deleteAll();
        for (int anIndex = 0; anIndex < scores.length; ++anIndex) {
            addRecord(tempScores[anIndex], tempNames[anIndex]);
        }
    }
}
