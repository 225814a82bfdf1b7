/*
 * Loads and saves the player's profile, one record store per group of fields. The store name picks
 * which fields load and save handle, and each group is read in the same order it is written, so
 * the two branches for a name must change together. Fields keep their initial values until a load
 * finds a record; getters and setters change only memory, and nothing lasts until save is called
 * with the matching store name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's saved profile, kept in three record stores of one record each:
 * "VOLLEYBALL_COMMON" (money, hero cloth and attributes, cloth unlocks, replay),
 * "VOLLEYBALL_STORY" (story level and whether a story was started) and
 * "VOLLEYBALL_COCO" (the three best coconut scores). A store that was never saved keeps the
 * defaults.
 */
public final class SaveData {
    private StoryScreen owner;

    private int money;
    private int cloth;
    /**
     * Only the first cloth is open by default. load reads as many bytes as this array holds (four
     * by default), so its length is part of the record layout.
     */
    private byte[] clothUnlocks = new byte[] { 1, 0, 0, 0 };
    /** Open heads, worked out from the story level each time the menu loads. */
    public byte[] headUnlocks = new byte[8];
    /**
     * All four attributes start at 50 until a saved "VOLLEYBALL_COMMON" record replaces them.
     */
    private int firstAttribute = 50;
    private int secondAttribute = 50;
    private int thirdAttribute = 50;
    private int fourthAttribute = 50;
    private boolean replay = true;

    private int level;
    private boolean storyStarted;

    private int bestScore;
    private int secondScore;
    private int thirdScore;

    public SaveData(StoryScreen owner) {
        this.owner = owner;
    }

    /**
     * Reads the record of the named store; a missing store or record leaves the values as they
     * are.
     */
    public final void load(String name) {
        RecordStoreAccess store = GameLoop.platform.openExistingStore(name);
        // A store that was never created, or has no record, returns here and leaves every field as
        // it is, which is how a first run keeps the defaults.
        if (store == null) {
            return;
        }
        RecordEntry record = store.openRecord(name);
        if (record == null) {
            return;
        }
        DataInputStream in = record.openInput();
        if (in == null) {
            return;
        }
        try {
            // With the default four unlock bytes, the common record is 29 bytes: money and cloth
            // take 4 each, the unlocks 4, the attributes 16 and replay 1. A name matching no
            // branch reads nothing.
            if (name.equals("VOLLEYBALL_COMMON")) {
                this.money = in.readInt();
                this.cloth = in.readInt();
                in.readFully(this.clothUnlocks);
                this.firstAttribute = in.readInt();
                this.secondAttribute = in.readInt();
                this.thirdAttribute = in.readInt();
                this.fourthAttribute = in.readInt();
                this.replay = in.readBoolean();
            } else if (name.equals("VOLLEYBALL_STORY")) {
                this.level = in.readInt();
                this.storyStarted = in.readBoolean();
            } else if (name.equals("VOLLEYBALL_COCO")) {
                this.bestScore = in.readInt();
                this.secondScore = in.readInt();
                this.thirdScore = in.readInt();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the values that belong to the named store, creating it when needed.
     */
    public final void save(String name) {
        RecordStoreAccess store = GameLoop.platform.openOrCreateStore(name);
        // Each store holds a single record created under the store's own name, the same name load
        // opens.
        RecordEntry record = store.createRecord(name);
        if (record == null) {
            return;
        }
        DataOutputStream out = record.openOutput();
        try {
            // The writes must follow the order load reads them; moving or adding a field here
            // without the same change in load shifts every later value.
            if (name.equals("VOLLEYBALL_COMMON")) {
                out.writeInt(this.money);
                out.writeInt(this.cloth);
                out.write(this.clothUnlocks);
                out.writeInt(this.firstAttribute);
                out.writeInt(this.secondAttribute);
                out.writeInt(this.thirdAttribute);
                out.writeInt(this.fourthAttribute);
                out.writeBoolean(this.replay);
            } else if (name.equals("VOLLEYBALL_STORY")) {
                out.writeInt(this.level);
                out.writeBoolean(this.storyStarted);
            } else if (name.equals("VOLLEYBALL_COCO")) {
                out.writeInt(this.bestScore);
                out.writeInt(this.secondScore);
                out.writeInt(this.thirdScore);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the story over: level 0, not started.
     */
    public final void resetStory() {
        // Only the in-memory values change; calling save with "VOLLEYBALL_STORY" makes the reset
        // last.
        this.level = 0;
        this.storyStarted = false;
    }

    public final int getMoney() {
        return this.money;
    }

    public final void setMoney(int money) {
        this.money = money;
    }

    public final int getCloth() {
        return this.cloth;
    }

    public final void setCloth(int cloth) {
        this.cloth = cloth;
    }

    public final byte[] getClothUnlocks() {
        // The caller gets the array itself, so changing its bytes changes what the next save
        // writes.
        return this.clothUnlocks;
    }

    public final void setClothUnlocks(byte[] unlocks) {
        // The array is stored as given; its length sets how many bytes the next save writes and
        // the next load reads.
        this.clothUnlocks = unlocks;
    }

    public final byte[] getHeadUnlocks() {
        return this.headUnlocks;
    }

    public final int getFirstAttribute() {
        return this.firstAttribute;
    }

    public final void setFirstAttribute(int value) {
        this.firstAttribute = value;
    }

    public final int getSecondAttribute() {
        return this.secondAttribute;
    }

    public final void setSecondAttribute(int value) {
        this.secondAttribute = value;
    }

    public final int getThirdAttribute() {
        return this.thirdAttribute;
    }

    public final void setThirdAttribute(int value) {
        this.thirdAttribute = value;
    }

    public final int getFourthAttribute() {
        return this.fourthAttribute;
    }

    public final void setFourthAttribute(int value) {
        this.fourthAttribute = value;
    }

    public final boolean isReplayOn() {
        return this.replay;
    }

    public final void setReplay(boolean replay) {
        this.replay = replay;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final boolean isStoryStarted() {
        return this.storyStarted;
    }

    public final void setStoryStarted(boolean started) {
        this.storyStarted = started;
    }

    public final int getBestScore() {
        return this.bestScore;
    }

    public final void setBestScore(int score) {
        this.bestScore = score;
    }

    public final int getSecondScore() {
        return this.secondScore;
    }

    public final void setSecondScore(int score) {
        this.secondScore = score;
    }

    public final int getThirdScore() {
        return this.thirdScore;
    }

    public final void setThirdScore(int score) {
        this.thirdScore = score;
    }
}
