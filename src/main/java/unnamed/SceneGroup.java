package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;

/**
 * A loaded 3D model group with animation tracks, registered as its own user object.
 */
public final class SceneGroup extends Group implements Playable {
    
    private Vector frames;
    private Vector layers;
    private int startFrame;
    private int endFrame;
    private int[] indices;
    private String path;
    
    public final AnimationSet findTrack(int id) {
        int size = frames.size();
        // Searches from the end, so the last set with a given id wins.
        for (int i = size - 1; i >= 0; i--) {
            AnimationSet track;
            if ((track = (AnimationSet)frames.elementAt(i)).id == id) return track;
        }
        return null;
    }
    
    /**
     * A model asked for again gets a group of its own, as its motions attach their tracks to the
     * group's nodes.
     */
    public final Playable copy() {
        return new SceneGroup(this.path);
    }
    
    public SceneGroup(String path) {
        this.path = path;
        frames = new Vector();
        startFrame = -1;
        endFrame = -1;
        ((Object3D) this).setUserObject(this);
        layers = new Vector();
        loadScene(path);
    }
    
    private void loadScene(String path) {
        InputStream is;
        if ((is = getClass().getResourceAsStream(path)) == null)
            return;
        DataInputStream input = new DataInputStream(is);
        try {
            input.readInt();
            input.readInt();

            String dataPath = input.readUTF();
            String matPath = input.readUTF();
            String texPath = input.readUTF();
            NameTable table = null;
            // Texture name tables are cached by path in a shared store so each file is parsed
            // once.
            if (texPath != null && texPath.length() != 0) {
                KeyValueStore hashtable;
                if ((table = (NameTable)(hashtable = Renderer3D.frameListener).get(texPath)) == null) {
                    InputStream is2;
                    if ((is2 = getClass().getResourceAsStream(texPath)) == null) {
                        // A missing texture set is only logged; the model loads with a null table.
                        System.out.println("can't find the texture set file!---");
                    } else {
                        table = new NameTable(is2);
                        is2.close();
                        hashtable.put(texPath, table);
                    }
                }
            }
            Model layer = new Model(dataPath, matPath, table, null);
            SceneGroup _this = this;
            layers.addElement(layer);
            if (layer instanceof Model) {
                ((Model)layer).addTo(_this);
            }
            int aniCount;
            if ((aniCount = input.readShort()) > 0) {
                // Size is set first so tracks can be placed by index; an animation count of zero
                // or less leaves the frame range at -1.
                frames.setSize(aniCount);
                for (int i = 0; i < aniCount; i++) {
                    String aniPath = input.readUTF();
                    AnimationSet track = new AnimationSet(aniPath);
                    frames.setElementAt(track, i);
                    track.apply(_this);
                }
                startFrame = input.readInt();
                endFrame = input.readInt();
            }
            input.close();
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the start frame read from the file, -1 when there are no animations.
     */
    public final int getDefaultSequence() {
        return startFrame;
    }
    
    public final int getDefaultAnimationSet() {
        return endFrame;
    }
    
    public final void setRenderFlags(int flags) {
        int n = layers.size();
        for (int i = 0; i < n; i++) {
            Updatable layer;
            (layer = (Updatable)layers.elementAt(i)).setRenderFlags(flags);
        }
    }
    
    /**
     * Releases tracks and layers from last to first, then nulls the lists; later findTrack or
     * setRenderFlags calls will fail.
     */
    public final void release() {
        if (frames != null) {
            for (int i = frames.size(); --i >= 0;) {
                AnimationSet track = (AnimationSet)frames.elementAt(i);
                frames.removeElementAt(i);
                track.release();
            }
            frames = null;
        }
        if (layers != null) {
            for (int i = layers.size(); --i >= 0;) {
                Updatable layer = (Updatable)layers.elementAt(i);
                layers.removeElementAt(i);
                layer.release();
            }
            layers = null;
        }
        if (indices != null) indices = null;
    }
}
