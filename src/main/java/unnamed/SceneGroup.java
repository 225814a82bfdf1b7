package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.m3g.Group;

/**
 * A loaded 3D model group with animation tracks, registered as its own user object.
 */
public final class SceneGroup extends Group implements Playable {
    
    private Vector animationSets;
    private Vector models;
    private int defaultSequence;
    private int defaultAnimationSet;
    private int[] indices;
    private String path;
    
    public final AnimationSet findAnimationSet(int id) {
        int size = animationSets.size();
        // Searches from the end, so the last set with a given id wins.
        for (int i = size - 1; i >= 0; i--) {
            AnimationSet set = (AnimationSet) animationSets.elementAt(i);
            if (set.id == id) return set;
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
        animationSets = new Vector();
        defaultSequence = -1;
        defaultAnimationSet = -1;
        setUserObject(this);
        models = new Vector();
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
                KeyValueStore cache = Renderer3D.cache;
                if ((table = (NameTable) cache.get(texPath)) == null) {
                    InputStream is2;
                    if ((is2 = getClass().getResourceAsStream(texPath)) == null) {
                        // A missing texture set is only logged; the model loads with a null table.
                        System.out.println("can't find the texture set file!---");
                    } else {
                        table = new NameTable(is2);
                        is2.close();
                        cache.put(texPath, table);
                    }
                }
            }
            Model model = new Model(dataPath, matPath, table, null);
            models.addElement(model);
            model.addTo(this);
            int aniCount = input.readShort();
            if (aniCount > 0) {
                // Size is set first so sets can be placed by index; an animation count of zero
                // or less leaves both defaults at -1.
                animationSets.setSize(aniCount);
                for (int i = 0; i < aniCount; i++) {
                    String aniPath = input.readUTF();
                    AnimationSet set = new AnimationSet(aniPath);
                    animationSets.setElementAt(set, i);
                    set.apply(this);
                }
                defaultSequence = input.readInt();
                defaultAnimationSet = input.readInt();
            }
            input.close();
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the default sequence id read from the file, -1 when there are no animations.
     */
    public final int getDefaultSequence() {
        return defaultSequence;
    }
    
    public final int getDefaultAnimationSet() {
        return defaultAnimationSet;
    }
    
    public final void setRenderFlags(int flags) {
        int n = models.size();
        for (int i = 0; i < n; i++) {
            ((Updatable) models.elementAt(i)).setRenderFlags(flags);
        }
    }
    
    /**
     * Releases animation sets and models from last to first, then nulls the lists; later
     * findAnimationSet or setRenderFlags calls will fail.
     */
    public final void release() {
        if (animationSets != null) {
            for (int i = animationSets.size(); --i >= 0;) {
                AnimationSet set = (AnimationSet)animationSets.elementAt(i);
                animationSets.removeElementAt(i);
                set.release();
            }
            animationSets = null;
        }
        if (models != null) {
            for (int i = models.size(); --i >= 0;) {
                Updatable model = (Updatable)models.elementAt(i);
                models.removeElementAt(i);
                model.release();
            }
            models = null;
        }
        if (indices != null) indices = null;
    }
}
