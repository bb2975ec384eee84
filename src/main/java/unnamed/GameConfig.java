package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Game state, settings and records. The settings, the player's name, the championship and the
 * records are kept in the record store "config", so they survive a restart.
 */
public final class GameConfig {

    /** 0 quick race, 1 championship, 2 a lost championship. */
    public static int gameMode;
    /** The track chosen or raced, 0 to 2. */
    public static int selection;
    /** Cars in the current race: 1 for the qualifying run, else 4. */
    public static int carSlots = 4;
    public static boolean practiceMode;
    /** Set when the last race made a new record. */
    public static boolean newRecord;
    public static boolean autoDrive;
    public static int[] positionOrder = new int[4];
    public static int[] finishTimes = new int[4];

    /**
     * Points for places 1 to 4.
     */
    private static final int[] PLACE_POINTS = {10, 6, 4, 3};

    private static int volumeSetting = 2;
    private static boolean vibration = true;
    private static String name = "M.Sped";
    private static int state;
    private static int[] points = new int[4];
    /**
     * Empty until recordResult runs: getTime then gives 0 and getBest gives Integer.MAX_VALUE.
     */
    private static int[] lapTimes = new int[0];
    private static int[] order = new int[4];
    private static String[][] recordNames = new String[3][5];
    private static boolean[][] recordAutomatic = new boolean[3][5];
    private static int[][] recordTimes = new int[3][5];
    /** The row of the last record saved. */
    private static int recordRow;

    static {
        for (int track = 0; track < 3; track++) {
            for (int row = 0; row < 5; row++) {
                recordNames[track][row] = "---";
                // Defaults are 90000, 100000 to 130000, so the rows run fastest first.
                recordTimes[track][row] = 90000 + row * 10000;
            }
        }
    }

    public static void setMode(int mode) {
        gameMode = mode;
    }

    /** 0 no championship, 1 qualifying due, 2 to 4 the races on tracks 0 to 2, 5 done. */
    public static int getState() {
        return state;
    }

    public static void advanceStage() {
        state++;
        // Each stage is saved at once, so a restart resumes there.
        saveProgress();
    }

    /** Starts a new championship at its qualifying run. */
    public static void reset() {
        // 1 is the qualifying run due.
        state = 1;
        for (int i = 0; i < 4; i++) {
            points[i] = 0;
        }
        saveProgress();
    }

    /** Back to the menus from a race or the intro: no mode or track is chosen. */
    public static void resetState() {
        gameMode = 0;
        selection = 0;
    }

    /** Clears the last race's results before a race on the chosen track. */
    public static void prepareResults() {
        for (int i = 0; i < 4; i++) {
            positionOrder[i] = i;
            finishTimes[i] = 0;
        }
    }

    /** Adds the points of the last championship race: its places earn 10, 6, 4 and 3. */
    public static void awardPoints() {
        prepareRanking();
        // Only the first carSlots places score: with 1 slot, only the winner gets 10.
        for (int place = 0; place < carSlots; place++) {
            points[order[place]] += PLACE_POINTS[place];
        }
    }

    /** Championship points of a driver. */
    public static int getPoints(int driver) {
        return points[driver];
    }

    /** Keeps the player's lap times of the race just finished. */
    public static void recordResult(int[] laps) {
        lapTimes = new int[laps.length];
        // A copy, so later changes to the caller's array do not touch the result.
        System.arraycopy(laps, 0, lapTimes, 0, laps.length);
    }

    /** The player's race time. */
    public static int getTime() {
        int total = 0;
        for (int i = 0; i < lapTimes.length; i++) {
            total += lapTimes[i];
        }
        return total;
    }

    /** The player's best lap. */
    public static int getBest() {
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < lapTimes.length; i++) {
            if (lapTimes[i] < best) {
                best = lapTimes[i];
            }
        }
        return best;
    }

    /** Orders the drivers of the last race by their times, fastest first. */
    public static void prepareRanking() {
        // order holds driver numbers; only its first carSlots entries are set.
        int[] times = new int[carSlots];
        for (int i = 0; i < carSlots; i++) {
            order[i] = positionOrder[i];
            times[i] = finishTimes[order[i]];
        }
        Util.sortIndices(carSlots, false, times, order);
    }

    public static int getOrder(int place) {
        return order[place];
    }

    /** A driver's time in the last race. */
    public static int getFinishTime(int driver) {
        return finishTimes[driver];
    }

    public static String getDriverName(int driver) {
        // Driver 0 is the player; the others are named by the StringTable keys "Driver1" to
        // "Driver3".
        return driver == 0 ? name : StringTable.get("Driver" + driver);
    }

    /** The fifth record of a track: a better time enters the table. */
    public static int getRecordThreshold(int track) {
        return recordTimes[track][4];
    }

    /** Puts a time in its place in the track's records, under the player's name. */
    public static void saveRecord(int track, int time) {
        // Insertion from the bottom; an equal time goes below the one already there, and the old
        // fifth row drops out. With the default records, 105000 moves rows 2 to 4 down and lands
        // in row 2. There is no check against the threshold: a slower time still replaces row 4.
        int row = 4;
        while (row > 0 && recordTimes[track][row - 1] > time) {
            recordNames[track][row] = recordNames[track][row - 1];
            recordAutomatic[track][row] = recordAutomatic[track][row - 1];
            recordTimes[track][row] = recordTimes[track][row - 1];
            row--;
        }
        recordNames[track][row] = name;
        recordAutomatic[track][row] = autoDrive;
        recordTimes[track][row] = time;
        recordRow = row;
        saveProgress();
    }

    public static String getRecordName(int track, int row) {
        return recordNames[track][row];
    }

    public static boolean isAutomatic(int track, int row) {
        return recordAutomatic[track][row];
    }

    public static int getRecordTime(int track, int row) {
        return recordTimes[track][row];
    }

    public static String getName() {
        return name;
    }

    /** The name typed after a quick race's new record also names that record. */
    public static void setName(String newName) {
        name = newName;
        // Only after a quick race that set a record, and only the row of the last saveRecord.
        if (gameMode == 0 && newRecord) {
            recordNames[selection][recordRow] = newName;
        }
        saveProgress();
    }

    /** The volume option, 0 (off) to 3. */
    public static void setVolume(int setting) {
        volumeSetting = setting;
        saveProgress();
    }

    public static int getVolumeSetting() {
        return volumeSetting;
    }

    /** The player's volume level, 0 to 99. */
    public static int getVolume() {
        // Settings 0 to 3 give 0, 33, 66 and 99.
        return volumeSetting * 33;
    }

    public static boolean isVibrationEnabled() {
        return vibration;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibration = enabled;
        SoundPlayer.setVibrationEnabled(enabled);
        saveProgress();
    }

    /** Reads what saveProgress wrote; the defaults stay when nothing was saved. */
    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("config", true);
            // Only record 1 is used.
            if (store.getNumRecords() > 0) {
                // The read order must match saveProgress exactly; a new field goes into both, at
                // the same place.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                volumeSetting = in.readInt();
                vibration = in.readBoolean();
                name = in.readUTF();
                state = in.readInt();
                for (int i = 0; i < 4; i++) {
                    points[i] = in.readInt();
                }
                for (int track = 0; track < 3; track++) {
                    for (int row = 0; row < 5; row++) {
                        recordNames[track][row] = in.readUTF();
                        recordAutomatic[track][row] = in.readBoolean();
                        recordTimes[track][row] = in.readInt();
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Saves the settings, the name, the championship state and points, and the records; the mode,
     * the track and the last race's results are not kept.
     */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(volumeSetting);
            out.writeBoolean(vibration);
            out.writeUTF(name);
            out.writeInt(state);
            for (int i = 0; i < 4; i++) {
                out.writeInt(points[i]);
            }
            for (int track = 0; track < 3; track++) {
                for (int row = 0; row < 5; row++) {
                    out.writeUTF(recordNames[track][row]);
                    out.writeBoolean(recordAutomatic[track][row]);
                    out.writeInt(recordTimes[track][row]);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("config", true);
            if (store.getNumRecords() > 0) {
                // The first save of a new store adds record 1, which later saves overwrite.
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
