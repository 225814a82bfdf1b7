package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Maps ids to named meshes and to sprite-animation sections loaded from one stream; an IOException
 * leaves the arrays partly filled.
 */
public final class MeshTable {
    private int[] meshIds;
    int[] sortOrder;
    private int[] sectionIds;
    Sized[] meshes;
    private Sized[] namedMeshes;
    private SpriteAnimation[] sections;

    public final void load(String path) {
        try {
            DataInputStream stream;
            int count = (stream = GameLoop.platform.openStream(path)).readInt();
            int i;
            // With count 0 or less the named arrays stay null, which findMeshById reports as not
            // found.
            if (count > 0) {
                this.namedMeshes = new Sized[count];
                this.meshIds = new int[count];

                for (i = 0; i < count; ++i) {
                    byte hasImage;
                    if ((hasImage = stream.readByte()) == 1) {
                        String imageName = stream.readUTF();
                        this.namedMeshes[i] = GameLoop.platform.loadImage(imageName);
                    }

                    // The int between the name and the id is read and ignored; skipping this read
                    // would misalign every field after it.
                    stream.readInt();
                    this.meshIds[i] = stream.readInt();
                }
            }

            int sectionCount = stream.readInt();
            this.sections = new SpriteAnimation[sectionCount];
            this.sectionIds = new int[sectionCount];

            for (i = 0; i < sectionCount; ++i) {
                this.sections[i] = new SpriteAnimation(this);
                this.sectionIds[i] = stream.readInt();
                this.sections[i].read(stream);
            }

            stream.close();
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
        }
    }

    public final void setMeshes(Sized[] meshes) {
        this.meshes = meshes;
    }

    public final void setSortOrder(int[] sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final Sized getImage(int id) {
        if (this.meshIds == null) {
            return null;
        } else {
            for (int i = 0; i < this.meshIds.length; ++i) {
                if (this.meshIds[i] == id) {
                    return this.namedMeshes[i];
                }
            }

            return null;
        }
    }

    /**
     * Throws if called before loadFromFile has set sectionIds.
     */
    public final SpriteAnimation getSprite(int id) {
        for (int i = 0; i < this.sectionIds.length; ++i) {
            if (this.sectionIds[i] == id) {
                return this.sections[i];
            }
        }

        return null;
    }

    public final void release() {
        int i;
        if (this.sections != null) {
            for (i = 0; i < this.sections.length; ++i) {
                this.sections[i].release();
                this.sections[i] = null;
            }

            this.sections = null;
        }

        this.sectionIds = null;
        if (this.meshes != null) {
            for (i = 0; i < this.meshes.length; ++i) {
                if (this.meshes[i] != null) {
                    this.meshes[i] = null;
                }
            }

            this.meshes = null;
        }

        this.sortOrder = null;
        if (this.namedMeshes != null) {
            for (i = 0; i < this.namedMeshes.length; ++i) {
                this.namedMeshes[i] = null;
            }

            this.namedMeshes = null;
        }

        this.meshIds = null;
    }
}
