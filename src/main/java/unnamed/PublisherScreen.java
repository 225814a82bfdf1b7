/*
 * Creates the publisher level by name through Scene, links it back to this screen, and opens its
 * record store before loading the publisher GUI and starting the level. An existing store is used
 * as found; otherwise a new one is created and must pass a write and read check, and storageFailed
 * records whether the new store is unusable. loadFrame later drops panel and screen, moves the
 * game to phase 2 while remembering the previous phase, and resumes a match that was in phase 5.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PublisherScreen {
    public SceneObject screen;
    public GameState ui;
    public GameScreen game;
    public RecordStoreAccess storage;
    private boolean loading;
    public boolean storageFailed = false;
    public Level publisher;
    public FrameSequence panel;

    public PublisherScreen(GameScreen game) {
        this.game = game;
        this.loading = false;
        this.publisher = (Level) Scene.createInstance("publisher");
        // Without a publisher level the constructor returns here, leaving storage and ui null and
        // the game label unchanged.
        if (this.publisher == null) {
            return;
        }
        this.publisher.publisher = this;
        this.game.label = this.publisher.subtitle;
        String name;
        if ((name = this.publisher.name) == null) {
            // A level with no name falls back to this fixed store name.
            name = "soditapublisher";
        }

        // When openExistingStore finds no store, openOrCreateStore creates one; a store that fails
        // the write/read check is deleted and storageFailed is set.
        this.storage = GameLoop.platform.openExistingStore(name);
        // A newly created store is verified and then passed to canEnter, while an existing one
        // goes straight to canExit.
        if (this.storage == null) {
            String storeName = name;
            PublisherScreen self = this;
            this.storage = GameLoop.platform.openOrCreateStore(storeName);
            if (self.storage == null) {
                self.storageFailed = true;
            } else {
                if (!verifyStorage(self.storage)) {
                    GameLoop.platform.deleteStore(storeName);
                    self.storageFailed = true;
                } else {
                    self.publisher.canEnter(self.storage);
                    self.storageFailed = false;
                }
            }
        } else {
            this.publisher.canExit(this.storage);
        }

        this.ui = new GameState();
        this.ui.loadFromStream("/gui/publisher.xma");
        this.publisher.onStart();
    }

    // writes a test value to the store and reads it back
    private static boolean verifyStorage(RecordStoreAccess store) {
        RecordEntry record;
        // Any step that returns null fails the check at once.
        if ((record = store.createRecord("test")) == null) {
            return false;
        } else {
            DataOutputStream output;
            if ((output = record.openOutput()) == null) {
                return false;
            } else {
                try {
                    output.writeInt(10);
                    output.close();
                } catch (IOException e) {
                    IOException error = e;
                    e.printStackTrace();
                    return false;
                }

                DataInputStream input;
                if ((input = record.openInput()) == null) {
                    return false;
                } else {
                    int value = 0;

                    try {
                        // If the read throws, value stays 0, so the check returns false once the
                        // test record is deleted.
                        value = input.readInt();
                        input.close();
                    } catch (IOException e) {
                        IOException error = e;
                        e.printStackTrace();
                    }

                    store.deleteRecord("test");
                    return value == 10;
                }
            }
        }
    }

    public final void loadFrame() {
        this.panel = null;
        this.screen = null;
        GameScreen current;
        (current = this.game).savedPhase = current.phase;
        current.phase = 2;
        // Phase 5 with a controller is handled as a match in progress: its HUD resumes the game
        // when present, otherwise the screen itself resumes.
        if (current.savedPhase == 5 && current.controller != null) {
            GameScreen3 matchScreen;
            if ((matchScreen = (GameScreen3) current.controller).hud != null) {
                matchScreen.hud.resumeGame();
            } else {
                matchScreen.resume();
            }
        }

    }
}
