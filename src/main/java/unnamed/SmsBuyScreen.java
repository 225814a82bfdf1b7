/*
 * A Level that runs a purchase message screen through the inherited mode field: 0 start, 1 offer,
 * 2 waiting on retryTask, 3 success, 4 and 5 failure. onStart finds the buyMessage sequence and
 * its sprites in publisher.ui. drawBackground shows the sprite for the current mode, and
 * updateLevel moves between modes on key presses or when retryTask finishes. The per-entry fields
 * status, score, stars, bonus and tries are kept as five bytes each in the "smsgame" record.
 * canEnter and saveProgress write that record, and canExit reads it back. close ends the app, and
 * in one case first opens subtitle as a URL.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SmsBuyScreen extends Level
{
    private FrameSequence menu;
    private SpriteLayer helpButton;
    private SpriteLayer successButton;
    private SpriteLayer waitButton;
    private SpriteLayer failureButton1;
    private SpriteLayer failureButton2;
    private SpriteLayer exitButton;
    private GameState scoreboard;
    private SpriteLayer sendZeroButton;
    private SpriteLayer sendOneButton;
    private SpriteLayer sendTwoButton;
    private SpriteLayer sendThreeButton;
    /**
     * exitMask starts at 0, so no key counts as exit until onStart sets it.
     */
    private int pauseMask = 2;
    private int exitMask = 0;
    private boolean sent = false;
    
    public final void onStart() {
        this.scoreboard = this.publisher.ui;
        if (this.scoreboard == null) {
            return;
        }
        // This is only reached when publisher.ui exists. Otherwise exitMask stays 0 and the
        // sprites stay null, so the offer can then be left only through pauseMask.
        this.exitMask = 4225;
        this.menu = this.scoreboard.getSequence("buyMessage".hashCode());
        // Any findSprite may return null, and every draw below checks before use.
        if (this.menu != null) {
            this.helpButton = GameState.findSprite(this.menu, "help".hashCode());
            this.successButton = GameState.findSprite(this.menu, "success".hashCode());
            this.waitButton = GameState.findSprite(this.menu, "wait".hashCode());
            this.failureButton1 = GameState.findSprite(this.menu, "failure1".hashCode());
            this.failureButton2 = GameState.findSprite(this.menu, "failure2".hashCode());
            this.sendZeroButton = GameState.findSprite(this.menu, "sendZero".hashCode());
            this.sendOneButton = GameState.findSprite(this.menu, "sendOne".hashCode());
            this.sendTwoButton = GameState.findSprite(this.menu, "sendTwo".hashCode());
            this.sendThreeButton = GameState.findSprite(this.menu, "sendThree".hashCode());
            this.exitButton = GameState.findSprite(this.menu, "exit".hashCode());
        }
    }
    
    /**
     * Writes the current entries to a newly created record. Returns false if the record or stream
     * is unavailable or a write fails. write(int) keeps only the low 8 bits, so a score of 300 is
     * stored as 44.
     */
    public final boolean canEnter(final RecordStoreAccess storage) {
        RecordEntry record;
        if ((record = storage.createRecord("smsgame")) == null) {
            return false;
        }
        final DataOutputStream output;
        if ((output = record.openOutput()) == null) {
            return false;
        }
        try {
            for (int i = 0; i < entries.length; ++i) {
                output.write(entries[i].status);
                output.write(entries[i].score);
                output.write(entries[i].stars);
                output.write(entries[i].bonus);
                output.write(entries[i].tries);
            }
            output.close();
            return true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Reads the same five-field layout back, creating the record if it is missing. read returns -1
     * at end of stream, so a short record leaves -1 in the missing fields. The result is true even
     * after an IOException.
     */
    public final boolean canExit(final RecordStoreAccess storage) {
        RecordEntry record;
        if ((record = storage.openRecord("smsgame")) == null) {
            record = storage.createRecord("smsgame");
        }
        final DataInputStream input = record.openInput();
        try {
            for (int j = 0; j < entries.length; ++j) {
                entries[j].status = input.read();
                entries[j].score = input.read();
                entries[j].stars = input.read();
                entries[j].bonus = input.read();
                entries[j].tries = input.read();
            }
            input.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return true;
    }
    
    /**
     * Same byte layout as canEnter, but it uses the publisher's storage and reuses an existing
     * record before creating one.
     */
    private void saveProgress(final PublisherScreen callback) {
        RecordEntry record;
        if ((record = callback.storage.openRecord("smsgame")) == null) {
            record = callback.storage.createRecord("smsgame");
        }
        final DataOutputStream output = record.openOutput();
        try {
            for (int i = 0; i < entries.length; ++i) {
                output.write(entries[i].status);
                output.write(entries[i].score);
                output.write(entries[i].stars);
                output.write(entries[i].bonus);
                output.write(entries[i].tries);
            }
            output.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void drawBackground(final Graphics2 graphics, final FrameSequence background, final SceneObject progress) {
        if (background != null) {
            background.render(graphics);
        }
        // tries chooses which send button to show in mode 1. Only values 0 to 3 have a sprite, and
        // any other value draws none.
        final int i = progress.tries;
        switch (this.mode) {
            case 1: {
                if (this.helpButton != null) {
                    this.helpButton.draw(graphics);
                }
                if (i == 0 && this.sendZeroButton != null) {
                    this.sendZeroButton.draw(graphics);
                    return;
                }
                if (i == 1 && this.sendOneButton != null) {
                    this.sendOneButton.draw(graphics);
                    return;
                }
                if (i == 2 && this.sendTwoButton != null) {
                    this.sendTwoButton.draw(graphics);
                    return;
                }
                if (i == 3 && this.sendThreeButton != null) {
                    this.sendThreeButton.draw(graphics);
                    return;
                }
                break;
            }
            case 3: {
                if (this.successButton != null) {
                    this.successButton.draw(graphics);
                    return;
                }
                break;
            }
            case 4: {
                if (this.failureButton1 != null) {
                    this.failureButton1.draw(graphics);
                    return;
                }
                break;
            }
            case 5: {
                if (this.failureButton2 != null) {
                    this.failureButton2.draw(graphics);
                    return;
                }
                break;
            }
            case 2: {
                if (this.waitButton != null) {
                    this.waitButton.draw(graphics);
                }
                break;
            }
            // Mode 0 advances here and not in updateLevel, so the offer starts only after one
            // frame has been drawn.
            case 0: {
                this.mode = 1;
                break;
            }
        }
    }
    
    public final void updateLevel(final SceneObject progress) {
        switch (this.mode) {
            case 1: {
                // Exit is tested before pause here, so pressing both starts a send, or goes to
                // failure mode 5 if storage failed.
                if ((GameLoop.pressedKeys & this.exitMask) != 0x0) {
                    if (this.publisher.storageFailed) {
                        this.mode = 5;
                        return;
                    }
                    this.enterSend(progress);
                    return;
                }
                else {
                    if ((GameLoop.pressedKeys & this.pauseMask) != 0x0) {
                        ((GameScreen3)this.publisher.game.controller).changeScreen(16);
                        return;
                    }
                    break;
                }
            }
            case 2: {
                // Once the task is done, its count is added to tries and saved before the failure
                // check, so credits survive a failed flag. With tries 1 and count 2, tries becomes
                // 3 and score rises if the level then counts as complete.
                if (this.retryTask.done) {
                    if (this.retryTask.count > 0) {
                        progress.tries += this.retryTask.count;
                        if (Level.isLevelComplete(progress)) {
                            ++progress.score;
                        }
                        this.saveProgress(this.publisher);
                    }
                    if (this.retryTask.failed) {
                        this.mode = 4;
                        return;
                    }
                    if (Level.isLevelComplete(progress)) {
                        this.mode = 3;
                        return;
                    }
                    // Neither failed nor complete, so another send starts at once.
                    this.enterSend(progress);
                    return;
                }
                break;
            }
            case 3: {
                // From success, the exit key makes the publisher load its frame.
                if ((GameLoop.pressedKeys & this.exitMask) != 0x0) {
                    this.publisher.loadFrame();
                    return;
                }
                if ((GameLoop.pressedKeys & this.pauseMask) != 0x0) {
                    ((GameScreen3)this.publisher.game.controller).changeScreen(16);
                    return;
                }
                break;
            }
            case 4:
            case 5: {
                // In the failure modes, pause is tested before exit, the reverse of mode 1.
                if ((GameLoop.pressedKeys & this.pauseMask) != 0x0) {
                    ((GameScreen3)this.publisher.game.controller).changeScreen(16);
                    return;
                }
                if ((GameLoop.pressedKeys & this.exitMask) != 0x0) {
                    if (this.publisher.storageFailed) {
                        ((GameScreen3)this.publisher.game.controller).changeScreen(16);
                        return;
                    }
                    this.enterSend(progress);
                    return;
                }
                else {
                    break;
                }
            }
            case 0: {
                return;
            }
        }
    }
    
    /**
     * The mode is set to waiting before retryIfNeeded runs, so the wait sprite shows from the next
     * draw.
     */
    private void enterSend(final SceneObject progress) {
        this.mode = 2;
        this.retryIfNeeded(progress);
    }
    
    /**
     * The exit button is drawn only while enabled is false, matching the case that close handles
     * specially.
     */
    public final void drawOverlay(final Graphics2 graphics) {
        if (this.exitButton != null && !this.enabled) {
            this.exitButton.draw(graphics);
        }
    }
    
    /**
     * When disabled with an exit button, the exit key opens subtitle as a URL and then quits, the
     * pause key just quits, and no key does nothing. In every other case the app quits at once.
     */
    public final void close() {
        if (!this.enabled && this.exitButton != null) {
            if ((GameLoop.pressedKeys & this.exitMask) != 0x0) {
                GameLoop.platform.openUrl(this.subtitle);
                GameLoop.platform.exitApp();
            }
            else if ((GameLoop.pressedKeys & this.pauseMask) != 0x0) {
                GameLoop.platform.exitApp();
            }
        }
        else {
            GameLoop.platform.exitApp();
        }
    }
}
