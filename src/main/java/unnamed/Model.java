package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Wraps the objects loaded from an M3G file.
 * Loaded models are cached by path and duplicated on later loads.
 * Textures and their scale are taken from hashtables stored as the
 * appearances' user objects.
 */
public final class Model implements Updatable {

    /** User object key of the texture path bytes */
    public static Integer KEY_TEXTURE = new Integer(0);

    /** Key for the UV scale X (stored as integer, divide by 1000) */
    private static Integer KEY_SCALE_X = new Integer(1);

    /** Key for the UV scale Y (stored as integer, divide by 1000) */
    private static Integer KEY_SCALE_Y = new Integer(2);

    /** The loaded M3G objects */
    private Object3D[] nodes;

    /**
     * Creates a Model, loading the M3G file at the given path.
     * A non-empty texture path overrides the paths stored in the appearances.
     */
    public Model(String modelPath, String texturePath, NameTable nameTable, int[] nameMapping) {
        // A failed load is only printed, leaving nodes null; setRenderFlags() and addTo() check for
        // that.
        try {
            loadModel(modelPath, texturePath, nameTable, nameMapping);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the M3G file, applying appearances to meshes.
     * Caches the base model; duplicates it for subsequent loads.
     */
    private void loadModel(String modelPath, String texturePath, NameTable nameTable, int[] nameMapping) throws IOException {
        KeyValueStore cache = Renderer3D.cache;
        // Cache is keyed by model path and is shared with textures keyed by texture path.
        Model cached = (Model) cache.get(modelPath);

        // A cached model that has been released holds no nodes, so the file is read again.
        if (cached == null || cached.nodes == null) {
            // First load : read the M3G file
            nodes = Loader.load(modelPath);

            // Apply appearances to every top-level node
            for (int i = 0; i < nodes.length; i++) {
                applyAppearances(nodes[i], texturePath, nameTable, nameMapping);
            }

            // Cache the model unless the first node is a skinned mesh
            Node firstNode = (Node) nodes[0];
            // Skinned models are never cached, so each load reads the file again.
            boolean isSkinned = firstNode instanceof SkinnedMesh;
            if (!isSkinned) {
                cache.put(modelPath, this);
            }

            // Set texture blending on all meshes
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] instanceof Node) {
                    // Runs only on the first load; duplicates inherit the blending set here.
                    fixBlending(nodes[i]);
                }
            }
        } else {
            // Duplicate cached model on subsequent loads
            nodes = new Object3D[cached.nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                // Duplicates share no scene nodes with the cached copy, so each can be added to
                // its own group.
                nodes[i] = cached.nodes[i].duplicate();
            }
        }
    }

    /**
     * Sets the blending of each mesh's first texture: modulate when the mesh
     * has vertex colors, replace otherwise.
     */
    private void fixBlending(Object3D node) {
        if (node instanceof Group) {
            Group group = (Group) node;
            int numChildren = group.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                fixBlending(group.getChild(i));
            }
            return;
        }
        if (!(node instanceof Mesh)) {
            return;
        }
        Mesh mesh = (Mesh) node;
        VertexBuffer vb = mesh.getVertexBuffer();
        if (mesh.getAppearance(0) == null) {
            return;
        }
        // Vertex colours decide blending: modulate mixes them with the texture, replace ignores
        // them.
        VertexArray colors = vb.getColors();
        if (colors != null) {
            Appearance app = mesh.getAppearance(0);
            Texture2D tex = app.getTexture(0);
            if (tex != null) {
                tex.setBlending(227); // MODULATE
            }
        } else {
            Appearance app = mesh.getAppearance(0);
            Texture2D tex = app.getTexture(0);
            if (tex != null) {
                tex.setBlending(228); // REPLACE
            }
        }
    }

    /**
     * Adds all loaded M3G nodes to the given group.
     */
    public final void addTo(SceneGroup sg) {
        if (nodes == null) {
            return;
        }
        int count = nodes.length;
        for (int i = 0; i < count; i++) {
            sg.addChild((Node) nodes[i]);
        }
    }

    /**
     * Recursively walks the M3G tree, applying appearances to meshes.
     */
    private void applyAppearances(Object3D node, String texturePath, NameTable nameTable, int[] nameMapping) {
        if (node instanceof Group) {
            Group group = (Group) node;
            int numChildren = group.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                applyAppearances(group.getChild(i), texturePath, nameTable, nameMapping);
            }
            return;
        }
        if (!(node instanceof Mesh)) {
            return;
        }
        Mesh mesh = (Mesh) node;
        int submeshCount = mesh.getSubmeshCount();
        for (int i = 0; i < submeshCount; i++) {
            Appearance appearance = mesh.getAppearance(i);
            if (appearance == null) {
                // A missing appearance stops the remaining submeshes of this mesh too.
                return;
            }
            // Keep the user object across the mode changes; it holds the texture key and scale keys
            // read by applyTexture.
            Hashtable material = (Hashtable) appearance.getUserObject();

            // Create standard polygon and compositing modes
            PolygonMode polyMode = new PolygonMode();
            polyMode.setPerspectiveCorrectionEnable(true);
            CompositingMode compMode = new CompositingMode();
            compMode.setDepthTestEnable(true);
            compMode.setDepthWriteEnable(true);

            appearance.setCompositingMode(compMode);
            appearance.setPolygonMode(polyMode);

            // Store the user object on the appearance again, so applyTexture still finds the
            // material table.
            appearance.setUserObject(material);

            mesh.setAppearance(i, appearance);

            // Apply texture and UV scale based on the user object
            applyTexture(appearance, material, texturePath, nameTable, nameMapping);
        }
    }

    /**
     * Resolves the texture path from the given path or the user object hashtable,
     * loads or duplicates the texture, applies UV scale, and sets it on the appearance.
     */
    private static void applyTexture(Appearance appearance, Hashtable material, String fallbackPath, NameTable nameTable, int[] nameMapping) {
        if (material == null) {
            return;
        }

        // Resolve the texture path: use the given path if non-empty, otherwise read from material
        String texturePath = fallbackPath;
        if (fallbackPath == null || fallbackPath.length() == 0) {
            Object raw = material.get(KEY_TEXTURE);
            if (raw == null) {
                texturePath = null;
            } else {
                byte[] textBytes = (byte[]) raw;
                // Drop the trailing byte
                texturePath = new String(textBytes, 0, textBytes.length - 1);
            }
        }

        if (texturePath == null) {
            return;
        }

        // Read UV scale parameters (stored as integer / 1000)
        float scaleX = Renderer3D.readIntFromMap(material, KEY_SCALE_X) / 1000.0f;
        float scaleY = Renderer3D.readIntFromMap(material, KEY_SCALE_Y) / 1000.0f;

        // Apply name table mapping if available
        if (nameTable != null && nameMapping != null) {
            int nameId = nameTable.findId(texturePath);
            // nameMapping is read as pairs (name id, variant); the first match wins.
            for (int i = 0; i < nameMapping.length; i += 2) {
                if (nameMapping[i] == nameId) {
                    texturePath = nameTable.findName(nameId, nameMapping[i + 1]);
                    break;
                }
            }
        }

        // Look up or load the texture
        KeyValueStore cache = Renderer3D.cache;
        Texture2D texture = (Texture2D) cache.get(texturePath);

        if (texture == null) {
            Image2D image2d = null;
            try {
                int commaIdx;
                // A comma splits the path into two parts given to Picture.
                if ((commaIdx = texturePath.indexOf(',')) != -1) {
                    // Path with a comma: the two parts are passed to Picture
                    Picture pic = new Picture(texturePath.substring(0, commaIdx), texturePath.substring(commaIdx + 1));
                    image2d = new Image2D(100, pic.getImage());
                } else {
                    // Regular texture
                    Image img = Image.createImage(texturePath);
                    image2d = new Image2D(100, img);
                }
            } catch (IOException e) {
                // A missing texture leaves the appearance without one.
                System.out.println("texture " + texturePath + " not exist!!!");
                return;
            }
            texture = new Texture2D(image2d);
            // Textures are cached by the resolved path, so mapped variants are cached apart.
            cache.put(texturePath, texture);
        } else {
            // Duplicate the cached texture
            texture = (Texture2D) texture.duplicate();
        }

        // Apply UV scale to the texture
        texture.setScale(scaleX, scaleY, 1.0f);

        // Set the texture on the appearance
        appearance.setTexture(0, texture);
    }

    /**
     * Recursively sets culling, depth write, and depth test on all
     * appearances in the M3G tree.
     */
    private void applyCulling(Node node, int culling, boolean depthWrite, boolean depthTest) {
        if (node instanceof Group) {
            Group group = (Group) node;
            int numChildren = group.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                applyCulling(group.getChild(i), culling, depthWrite, depthTest);
            }
            return;
        }
        if (!(node instanceof Mesh)) {
            return;
        }
        Mesh mesh = (Mesh) node;
        int submeshCount = mesh.getSubmeshCount();
        for (int i = 0; i < submeshCount; i++) {
            Appearance appearance = mesh.getAppearance(i);
            if (appearance == null) {
                continue;
            }
            PolygonMode polyMode = appearance.getPolygonMode();
            if (polyMode != null) {
                polyMode.setCulling(culling);
            }
            CompositingMode compMode = appearance.getCompositingMode();
            if (compMode != null) {
                compMode.setDepthTestEnable(depthTest);
                compMode.setDepthWriteEnable(depthWrite);
            }
        }
    }

    /**
     * Adjusts the rendering state of all nodes from the flags.
     * Bits 0-1 control face culling (0=back, 1=front, 2 or 3=none).
     * Bit 2 controls depth write.
     * Bit 3 controls depth test.
     */
    public final void setRenderFlags(int flags) {
        if (nodes == null) {
            return;
        }
        // Low two bits select culling; with bit 1 set nothing is culled, whatever bit 0 says.
        int culling = flags & 3;
        boolean depthWrite;
        boolean depthTest;

        switch (culling) {
            case 0:
                culling = 160; // CULL_BACK
                break;
            case 1:
                culling = 161; // CULL_FRONT
                break;
            case 2:
            case 3:
                culling = 162; // CULL_NONE
                break;
            default:
                break;
        }
        // Example: flags 0x0E gives no culling, depth write and depth test.
        if ((flags & 4) != 0) {
            depthWrite = true;
        } else {
            depthWrite = false;
        }
        if ((flags & 8) != 0) {
            depthTest = true;
        } else {
            depthTest = false;
        }

        for (int i = 0; i < nodes.length; i++) {
            applyCulling((Node) nodes[i], culling, depthWrite, depthTest);
        }
    }

    /**
     * Releases the M3G nodes for garbage collection.
     */
    public final void release() {
        nodes = null;
    }

}
