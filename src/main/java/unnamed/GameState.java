/*
 * Menu-style UI screen driven by an integer state. State 0 moves to 1 and calls onEnter, state 2
 * is active and handles keys on the root group, and state 3 unloads resources and calls onLeave.
 * Its owner calls updateState each tick and drawAndSync each frame; drawing happens only in state
 * 2, and a pending state set by setPending takes effect right after the draw. loadFromStream fills
 * the group, image, quad and string tables that layers look up through getSequence, getImage and
 * getString.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Base UI screen state: loads layout groups, images, quads and strings and
// runs the enter / active / leave cycle.
public class GameState {

    public int state;
    /**
     * -1 means no pending change.
     */
    public int pendingState;
    /**
     * Argument stored by setPending; this class does not read it.
     */
    public int stateArg;

    // Loaded sprite groups and the root group.
    private FrameSequence[] groups;
    public FrameSequence frame;

    // Image assets and their ids.
    public Sized[] images;
    public int[] imageIds;

    // Sprite quad (source rectangle) table: 5 ints per entry.
    private int[] quads;

    // String table keyed by its own id.
    private String[] names;
    private int[] nameIds;

    // Three font sizes, cached for reuse.
    public TextFont smallFont;
    public TextFont mediumFont;
    public TextFont largeFont;

    protected void onEnter() {}

    protected void onLeave() {}

    public void onUpdate() {}

    public void onItemSelected(SpriteLayer sprite) {}

    /** Called when a group's back key has made it the current one again. */
    public void refreshFrame() {}

    public GameState() {
        // resetState also clears any pending change.
        resetState(0);
        smallFont = GameLoop.platform.createFont(0, 0, 8);
        mediumFont = GameLoop.platform.createFont(0, 0, 0);
        largeFont = GameLoop.platform.createFont(0, 0, 16);
    }

    // Loads a UI layout file: root group id, groups, images, quads, strings.
    public final void loadFromStream(String path) {
        try {
            DataInputStream in = GameLoop.platform.openStream(path);
            if (in != null) {
                int rootId = in.readInt();
                int groupCount = in.readInt();
                // A count of zero or less leaves that table as it was.
                if (groupCount > 0) {
                    groups = new FrameSequence[groupCount];
                    for (int i = 0; i < groupCount; i++) {
                        groups[i] = new FrameSequence(this);
                        groups[i].load(in);
                    }
                }
                // The root is looked up only after all groups are loaded; an id with no match
                // leaves frame null.
                frame = getSequence(rootId);
                int imgCount = in.readInt();
                if (imgCount > 0) {
                    images = new Sized[imgCount];
                    imageIds = new int[imgCount];
                    for (int i = 0; i < imgCount; i++) {
                        // A flag of 1 means a path follows; otherwise the slot's image stays null,
                        // though its id is still read.
                        if (in.readByte() == 1) {
                            String imgPath = in.readUTF();
                            images[i] = GameLoop.platform.loadImage(imgPath);
                        }
                        // This int is read and discarded.
                        in.readInt();
                        imageIds[i] = in.readInt();
                    }
                }
                int quadCount = in.readInt();
                if (quadCount > 0) {
                    // Five ints per quad, with entry i starting at i * 5: quad 2 occupies indices
                    // 10 to 14.
                    quads = new int[quadCount * 5];
                    for (int i = 0; i < quadCount; i++) {
                        quads[i * 5] = in.readInt();
                        quads[(i * 5) + 1] = in.readInt();
                        quads[(i * 5) + 2] = in.readInt();
                        quads[(i * 5) + 3] = in.readInt();
                        quads[(i * 5) + 4] = in.readInt();
                    }
                }
                int strCount = in.readInt();
                if (strCount > 0) {
                    names = new String[strCount];
                    nameIds = new int[strCount];
                    for (int i = 0; i < strCount; i++) {
                        // Each string is stored as its id followed by the text.
                        nameIds[i] = in.readInt();
                        names[i] = in.readUTF();
                    }
                }
                in.close();
            }
        } catch (IOException ex) {
            // Errors are printed; tables read before the failure stay filled.
            ex.printStackTrace();
        }
    }

    public final void resetState(int state) {
        pendingState = -1;
        this.state = state;
    }

    public final FrameSequence getSequence(int id) {
        if (groups != null) {
            for (int i = 0; i < groups.length; i++) {
                // The first group with the id wins.
                if (groups[i].id == id) return groups[i];
            }
        }
        return null;
    }

    /**
     * Assumes group.layers is non-null; returns the first match, or null.
     */
    public static SpriteLayer findSprite(FrameSequence group, int id) {
        int n = group.layers.length;
        for (int i = 0; i < n; i++) {
            if (group.layers[i].id == id) return group.layers[i];
        }
        return null;
    }

    protected void updateActive() {
        // Called only in state 2, so frame must be loaded by then.
        frame.handleKeys();
    }
    
    public void unloadResources() {
        if (groups != null) {
            for (int i = 0; i < groups.length; i++) {
                groups[i].release();
            }
            groups = null;
        }
        if (frame != null) {
            frame.release();
            frame = null;
        }
        if (images != null) images = null;
        if (imageIds != null) imageIds = null;
        if (quads != null) quads = null;
        if (names != null) names = null;
        if (nameIds != null) nameIds = null;
    }

    /**
     * nextState is ignored; the pending state is always 3, applied after the next draw.
     */
    public final void setPending(int nextState, int arg) {
        pendingState = 3;
        stateArg = arg;
    }

    public void suspendState() {
        state = 1;
        // The state is 1 while unloading and 3 afterwards; neither lets drawIfActive draw.
        unloadResources();
        state = 3;
    }

    public void updateState(int dt) {
        switch (state) {
            // State 1 and any other value match no case here.
            case 0: {
                state = 1;
                onEnter();
                break;
            }
            case 2: {
                updateActive();
                break;
            }
            case 3: {
                suspendState();
                onLeave();
                break;
            }
        }
    }

    protected void drawRoot(Graphics2 g) {
        if (frame != null) {
            frame.render(g);
        }
    }

    public void drawIfActive(Graphics2 g) {
        if (state == 2) {
            drawRoot(g);
        }
    }

    public void drawAndSync(Graphics2 g) {
        drawIfActive(g);
        // The pending change is applied only after drawing, so the current frame still draws in
        // the old state. For example, setPending(x, 7) in state 2 draws once more, then sets state
        // 3 and clears pending.
        applyPending();
    }

    public final void applyPending() {
        if (pendingState != -1) {
            // resetState sets pendingState back to -1, so each request applies once.
            resetState(pendingState);
        }
    }

    public final String getString(int id) {
        for (int i = 0; i < nameIds.length; i++) {
            if (nameIds[i] == id) return names[i];
        }
        // An unknown id yields an empty string rather than null.
        return "";
    }

    public final Sized getImage(int id) {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if (id == imageIds[i]) return images[i];
            }
        }
        return null;
    }
}
