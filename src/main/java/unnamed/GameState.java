package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Base UI screen state: loads layout groups, images, quads and strings and
// runs the enter / active / leave cycle.
public class GameState {

    public int state;
    public int pendingState;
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

    public void onSpriteDrawn(SpriteLayer sprite) {}

    /** Called when a group's back key has made it the current one again. */
    public void refreshFrame() {}

    public GameState() {
        resetState(0);
        smallFont = GameLoop.platform.createFont(0, 0, 8);
        mediumFont = GameLoop.platform.createFont(0, 0, 0);
        largeFont = GameLoop.platform.createFont(0, 0, 16);
    }

    // Loads a UI layout file: root group id, groups, images, quads, strings.
    public final void loadFromStream(String path) {
        try {
            DataInputStream in;
            if ((in = GameLoop.platform.openStream(path)) != null) {
                GameState _this = this;
                int rootId = in.readInt();
                int groupCount;
                // A count of zero or less leaves the array null, which the lookups below check
                // for.
                if ((groupCount = in.readInt()) > 0) {
                    _this.groups = new FrameSequence[groupCount];
                    for (int i = 0; i < groupCount; i++) {
                        _this.groups[i] = new FrameSequence(_this);
                        _this.groups[i].load(in);
                    }
                }
                // Groups must be loaded before this lookup; an unknown id gives a null root, which
                // drawRoot tolerates.
                _this.frame = _this.getSequence(rootId);
                int imgCount;
                if ((imgCount = in.readInt()) > 0) {
                    _this.images = new Sized[imgCount];
                    _this.imageIds = new int[imgCount];
                    for (int i = 0; i < imgCount; i++) {
                        byte type;
                        // Only type 1 entries carry a path; others keep a null image but still
                        // read the two ints that follow.
                        if ((type = in.readByte()) == 1) {
                            String imgPath = in.readUTF();
                            _this.images[i] = GameLoop.platform.loadImage(imgPath);
                        }
                        in.readInt();
                        _this.imageIds[i] = in.readInt();
                    }
                }
                int quadCount;
                if ((quadCount = in.readInt()) > 0) {
                    // Five ints per quad, so quad i starts at i * 5.
                    _this.quads = new int[quadCount * 5];
                    for (int i = 0; i < quadCount; i++) {
                        _this.quads[i * 5] = in.readInt();
                        _this.quads[(i * 5) + 1] = in.readInt();
                        _this.quads[(i * 5) + 2] = in.readInt();
                        _this.quads[(i * 5) + 3] = in.readInt();
                        _this.quads[(i * 5) + 4] = in.readInt();
                    }
                }
                int strCount;
                if ((strCount = in.readInt()) > 0) {
                    _this.names = new String[strCount];
                    _this.nameIds = new int[strCount];
                    for (int i = 0; i < strCount; i++) {
                        _this.nameIds[i] = in.readInt();
                        _this.names[i] = in.readUTF();
                    }
                }
                in.close();
            }
        } catch (IOException ex) {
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
                if (groups[i].id == id) return groups[i];
            }
        }
        return null;
    }

    /**
     * Assumes group.frames is non-null; returns the first match, or null.
     */
    public static SpriteLayer findSprite(FrameSequence group, int id) {
        int n = group.frames.length;
        for (int i = 0; i < n; i++) {
            if (group.frames[i].id == id) return group.frames[i];
        }
        return null;
    }

    protected void releaseRoot() {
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
     * code is ignored; the pending state is always 3, applied after the next draw.
     */
    public final void setPending(int code, int arg) {
        int s = 3;
        GameState _this = this;
        _this.pendingState = s;
        _this.stateArg = arg;
    }

    /**
     * The state is 1 while unloading and ends at 3.
     */
    public void suspendState() {
        state = 1;
        unloadResources();
        state = 3;
    }

    /**
     * State 0 moves to 1 before onEnter so a re-entrant tick does not enter twice; state 1 does
     * nothing here.
     */
    public void updateState(int dt) {
        switch (state) {
            case 0: {
                GameState _this = this;
                state = 1;
                _this.onEnter();
                break;
            }
            case 2: {
                GameState _this = this;
                _this.releaseRoot();
                break;
            }
            case 3: {
                GameState _this = this;
                _this.suspendState();
                _this.onLeave();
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

    /**
     * Pending state changes apply only after drawing, so a frame never draws half-switched.
     */
    public void drawAndSync(Graphics2 g) {
        drawIfActive(g);
        applyPending();
    }

    public final void applyPending() {
        if (pendingState != -1) {
            resetState(pendingState);
        }
    }

    /**
     * Returns an empty string for an unknown id; throws if no string table was loaded.
     */
    public final String getString(int id) {
        for (int i = 0; i < nameIds.length; i++) {
            if (nameIds[i] == id) return names[i];
        }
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
