/*
 * Stand-in for JSR-184 javax.microedition.m3g.Loader: reads a resource in the
 * M3G binary file format (JSR-184 file format, version 1.0) and returns its
 * root objects. This stand-in supports uncompressed sections only and the
 * object types Header (0), AnimationController (1), AnimationTrack (2),
 * Group (9) and KeyframeSequence (19, raw float encoding); any other content
 * makes it throw IOException. Everything returned is built from the bytes.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads M3G files.
 *
 * <p>File layout (all numbers little-endian): the 12-byte identifier
 * AB 4A 53 52 31 38 34 BB 0D 0A 1A 0A, then sections. A section is
 * {Byte compressionScheme (0), UInt32 totalSectionLength (whole section,
 * 13 + objects), UInt32 uncompressedLength (objects), objects, UInt32
 * Adler-32 of every preceding byte of the section}. An object is
 * {Byte objectType, UInt32 length (of the data), data}. Objects are numbered
 * from 1 in file order, the first one being the Header; index 0 means null.
 * A reference must point to an earlier object.</p>
 */
public class Loader {

    /** The M3G file identifier. */
    private static final byte[] IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    /** Placeholder stored at the Header's object index. */
    private static final Object HEADER = new Object();

    /** The whole file. */
    private final byte[] data;

    /** Read position. */
    private int pos;

    /** End of the object being parsed. */
    private int limit;

    /** Loaded objects by index (0: null, 1: HEADER). */
    private final Vector objects = new Vector();

    /** TotalFileSize from the Header. */
    private long declaredFileSize = -1;

    private Loader(byte[] data) {
        this.data = data;
        objects.addElement(null);
    }

    /**
     * Loads the M3G resource with the given name, found with
     * Loader.class.getResourceAsStream(name), and returns its root objects:
     * the loaded objects that no other loaded object references (as a child,
     * animation track, keyframe sequence or controller), in file order,
     * without the Header.
     *
     * @param name the resource name, e.g. "/model.m3g"
     * @return the root objects
     * @throws NullPointerException if name is null
     * @throws IOException if the resource is missing, unreadable, malformed or
     *         uses a feature this stand-in does not support
     */
    public static Object3D[] load(String name) throws IOException {
        if (name == null) {
            throw new NullPointerException("name");
        }
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            bytes = out.toByteArray();
        } finally {
            in.close();
        }
        try {
            return new Loader(bytes).parse();
        } catch (IOException e) {
            throw new IOException(name + ": " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------
    // File and sections

    private Object3D[] parse() throws IOException {
        if (data.length < IDENTIFIER.length) {
            throw new IOException("not an M3G file");
        }
        // Only M3G data is read here; the JSR-184 Loader also accepts a PNG image, which it
        // returns as an Image2D.
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (data[i] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file (bad identifier)");
            }
        }
        pos = IDENTIFIER.length;
        limit = data.length;
        while (pos < data.length) {
            parseSection();
        }
        if (objects.size() < 2) {
            throw new IOException("no Header object");
        }
        if (declaredFileSize != data.length) {
            throw new IOException("Header TotalFileSize " + declaredFileSize
                    + " but the file has " + data.length + " bytes");
        }
        return roots();
    }

    private void parseSection() throws IOException {
        int start = pos;
        limit = data.length;
        if (data.length - start < 13) {
            throw new IOException("truncated section at offset " + start);
        }
        int scheme = readByte();
        long total = readUInt32();
        long uncompressed = readUInt32();
        if (scheme != 0) {
            throw new IOException("compressed sections (scheme " + scheme + ") are not supported");
        }
        if (total < 13 || total > data.length - start) {
            throw new IOException("bad section length " + total + " at offset " + start);
        }
        int checksumAt = start + (int) total - 4;
        if (uncompressed != checksumAt - pos) {
            throw new IOException("bad uncompressed length " + uncompressed + " at offset " + start);
        }
        long expected = adler32(data, start, checksumAt - start);
        pos = checksumAt;
        long stored = readUInt32();
        if (stored != expected) {
            throw new IOException("bad section checksum at offset " + start);
        }
        pos = start + 9;
        while (pos < checksumAt) {
            limit = checksumAt;
            if (checksumAt - pos < 5) {
                throw new IOException("truncated object at offset " + pos);
            }
            int type = readByte();
            long length = readUInt32();
            if (length > checksumAt - pos) {
                throw new IOException("object at offset " + (pos - 5) + " overruns its section");
            }
            limit = pos + (int) length;
            Object obj = parseObject(type);
            if (pos != limit) {
                throw new IOException("object type " + type + " at offset " + (pos - 5)
                        + " has " + (limit - pos) + " unread bytes");
            }
            objects.addElement(obj);
        }
        pos = checksumAt + 4;
        limit = data.length;
    }

    /** Adler-32 checksum of len bytes from off. */
    private static long adler32(byte[] b, int off, int len) {
        long a = 1;
        long s = 0;
        for (int i = 0; i < len; i++) {
            a = (a + (b[off + i] & 0xFF)) % 65521;
            s = (s + a) % 65521;
        }
        return (s << 16) | a;
    }

    /** The objects that no other object references, in file order. */
    private Object3D[] roots() {
        Hashtable referenced = new Hashtable();
        for (int i = 2; i < objects.size(); i++) {
            Vector refs = new Vector();
            ((Object3D) objects.elementAt(i)).addReferences(refs);
            for (int j = 0; j < refs.size(); j++) {
                referenced.put(refs.elementAt(j), Boolean.TRUE);
            }
        }
        Vector roots = new Vector();
        for (int i = 2; i < objects.size(); i++) {
            Object o = objects.elementAt(i);
            if (!referenced.containsKey(o)) {
                roots.addElement(o);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    // ------------------------------------------------------------------
    // Objects

    private Object parseObject(int type) throws IOException {
        if (objects.size() == 1) {
            if (type != 0) {
                throw new IOException("the first object must be the Header, found type " + type);
            }
            parseHeader();
            return HEADER;
        }
        switch (type) {
            case 0:
                throw new IOException("a second Header object");
            case 1:
                return parseAnimationController();
            case 2:
                return parseAnimationTrack();
            case 9:
                return parseGroup();
            case 19:
                return parseKeyframeSequence();
            case 255:
                throw new IOException("external references are not supported");
            default:
                throw new IOException("object type " + type + " is not supported by this stand-in");
        }
    }

    /**
     * Header: Byte[2] version (1, 0); Boolean hasExternalReferences;
     * UInt32 totalFileSize; UInt32 approximateContentSize; String authoringField.
     */
    private void parseHeader() throws IOException {
        int major = readByte();
        int minor = readByte();
        if (major != 1 || minor != 0) {
            throw new IOException("unsupported M3G version " + major + "." + minor);
        }
        if (readBoolean()) {
            throw new IOException("external references are not supported");
        }
        declaredFileSize = readUInt32();
        readUInt32();
        readString();
    }

    /**
     * AnimationController: Object3D; Float32 speed; Float32 weight;
     * Int32 activeIntervalStart; Int32 activeIntervalEnd;
     * Float32 referenceSequenceTime; Int32 referenceWorldTime.
     */
    private Object parseAnimationController() throws IOException {
        BaseData base = readObject3D();
        AnimationController c = new AnimationController();
        c.speed = readFloat();
        c.weight = readFloat();
        c.activeIntervalStart = readInt32();
        c.activeIntervalEnd = readInt32();
        c.referenceSequenceTime = readFloat();
        c.referenceWorldTime = readInt32();
        if (c.weight < 0.0f || c.activeIntervalStart > c.activeIntervalEnd) {
            throw new IOException("bad AnimationController weight or active interval");
        }
        applyObject3D(c, base);
        return c;
    }

    /**
     * AnimationTrack: Object3D; ObjectIndex keyframeSequence;
     * ObjectIndex animationController; UInt32 propertyID.
     */
    private Object parseAnimationTrack() throws IOException {
        BaseData base = readObject3D();
        Object seq = readReference();
        Object controller = readReference();
        long property = readUInt32();
        if (!(seq instanceof KeyframeSequence)) {
            throw new IOException("AnimationTrack without a KeyframeSequence");
        }
        if (controller != null && !(controller instanceof AnimationController)) {
            throw new IOException("AnimationTrack controller is not an AnimationController");
        }
        AnimationTrack track;
        try {
            track = new AnimationTrack((KeyframeSequence) seq, (int) property);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad AnimationTrack: " + e.getMessage());
        }
        track.setController((AnimationController) controller);
        applyObject3D(track, base);
        return track;
    }

    /**
     * Group: Object3D; Transformable; Node; ObjectIndex[] children
     * (UInt32 count, then the indices).
     */
    private Object parseGroup() throws IOException {
        BaseData base = readObject3D();
        Group g = new Group();
        readTransformable(g);
        readNode(g);
        long count = readUInt32();
        if (count > (limit - pos) / 4) {
            throw new IOException("bad Group child count " + count);
        }
        for (int i = 0; i < count; i++) {
            Object child = readReference();
            if (!(child instanceof Node)) {
                throw new IOException("Group child " + i + " is not a Node");
            }
            try {
                g.addChild((Node) child);
            } catch (IllegalArgumentException e) {
                throw new IOException("bad Group child " + i + ": " + e.getMessage());
            }
        }
        applyObject3D(g, base);
        return g;
    }

    /**
     * KeyframeSequence: Object3D; Byte interpolation; Byte repeatMode;
     * Byte encoding; UInt32 duration; UInt32 validRangeFirst;
     * UInt32 validRangeLast; UInt32 componentCount; UInt32 keyframeCount;
     * with encoding 0, for each keyframe: UInt32 time, Float32[componentCount] value.
     */
    private Object parseKeyframeSequence() throws IOException {
        BaseData base = readObject3D();
        int interpolation = readByte();
        int repeatMode = readByte();
        int encoding = readByte();
        long duration = readUInt32();
        long validFirst = readUInt32();
        long validLast = readUInt32();
        long components = readUInt32();
        long keyframes = readUInt32();
        if (repeatMode != KeyframeSequence.CONSTANT && repeatMode != KeyframeSequence.LOOP) {
            throw new IOException("bad KeyframeSequence repeat mode " + repeatMode);
        }
        if (encoding != 0) {
            throw new IOException("KeyframeSequence encoding " + encoding + " is not supported");
        }
        if (components < 1 || keyframes < 1 || components > limit - pos || keyframes > limit - pos
                || (4 + 4 * components) * keyframes > limit - pos) {
            throw new IOException("bad KeyframeSequence size");
        }
        if (validFirst >= keyframes || validLast >= keyframes || duration > Integer.MAX_VALUE) {
            throw new IOException("bad KeyframeSequence valid range or duration");
        }
        KeyframeSequence seq;
        try {
            seq = new KeyframeSequence((int) keyframes, (int) components, interpolation);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad KeyframeSequence: " + e.getMessage());
        }
        seq.repeatMode = repeatMode;
        seq.duration = (int) duration;
        seq.validFirst = (int) validFirst;
        seq.validLast = (int) validLast;
        float[] value = new float[(int) components];
        for (int k = 0; k < keyframes; k++) {
            long time = readUInt32();
            if (time > Integer.MAX_VALUE) {
                throw new IOException("bad keyframe time " + time);
            }
            for (int c = 0; c < components; c++) {
                value[c] = readFloat();
            }
            seq.setKeyframe(k, (int) time, value);
        }
        applyObject3D(seq, base);
        return seq;
    }

    // ------------------------------------------------------------------
    // Base class sections

    /** The Object3D section of an object, kept until the object exists. */
    private static final class BaseData {
        int userID;
        Vector tracks = new Vector();
        Hashtable parameters;
    }

    /**
     * Object3D: UInt32 userID; ObjectIndex[] animationTracks (UInt32 count,
     * indices); UInt32 userParameterCount; for each: UInt32 parameterID,
     * Byte[] parameterValue (UInt32 length, bytes).
     */
    private BaseData readObject3D() throws IOException {
        BaseData base = new BaseData();
        base.userID = readInt32();
        long trackCount = readUInt32();
        if (trackCount > (limit - pos) / 4) {
            throw new IOException("bad animation track count " + trackCount);
        }
        for (int i = 0; i < trackCount; i++) {
            Object t = readReference();
            if (!(t instanceof AnimationTrack)) {
                throw new IOException("animation track " + i + " is not an AnimationTrack");
            }
            base.tracks.addElement(t);
        }
        long paramCount = readUInt32();
        if (paramCount > (limit - pos) / 8) {
            throw new IOException("bad user parameter count " + paramCount);
        }
        if (paramCount > 0) {
            base.parameters = new Hashtable();
            for (int i = 0; i < paramCount; i++) {
                Integer id = new Integer(readInt32());
                long length = readUInt32();
                if (length > limit - pos) {
                    throw new IOException("user parameter overruns its object");
                }
                byte[] value = new byte[(int) length];
                System.arraycopy(data, pos, value, 0, value.length);
                pos += value.length;
                if (base.parameters.containsKey(id)) {
                    throw new IOException("duplicate user parameter ID " + id);
                }
                base.parameters.put(id, value);
            }
        }
        return base;
    }

    private void applyObject3D(Object3D obj, BaseData base) throws IOException {
        obj.userID = base.userID;
        obj.userObject = base.parameters;
        for (int i = 0; i < base.tracks.size(); i++) {
            try {
                obj.addAnimationTrack((AnimationTrack) base.tracks.elementAt(i));
            } catch (RuntimeException e) {
                throw new IOException("bad animation track for " + obj.getClass().getName()
                        + ": " + e.getMessage());
            }
        }
    }

    /**
     * Transformable: Boolean hasComponentTransform; if so Vector3D translation,
     * Vector3D scale, Float32 orientationAngle, Vector3D orientationAxis;
     * Boolean hasGeneralTransform; if so Matrix (16 Float32, row-major).
     */
    private void readTransformable(Transformable t) throws IOException {
        if (readBoolean()) {
            float x = readFloat();
            float y = readFloat();
            float z = readFloat();
            t.setTranslation(x, y, z);
            x = readFloat();
            y = readFloat();
            z = readFloat();
            t.setScale(x, y, z);
            float angle = readFloat();
            x = readFloat();
            y = readFloat();
            z = readFloat();
            try {
                t.setOrientation(angle, x, y, z);
            } catch (IllegalArgumentException e) {
                throw new IOException("bad orientation: " + e.getMessage());
            }
        }
        if (readBoolean()) {
            float[] m = new float[16];
            for (int i = 0; i < 16; i++) {
                m[i] = readFloat();
            }
            if (t instanceof Node && (m[12] != 0.0f || m[13] != 0.0f || m[14] != 0.0f || m[15] != 1.0f)) {
                throw new IOException("the general transform of a Node must have 0 0 0 1 as last row");
            }
            System.arraycopy(m, 0, t.matrix.m, 0, 16);
        }
    }

    /**
     * Node: Boolean enableRendering; Boolean enablePicking; Byte alphaFactor;
     * UInt32 scope; Boolean hasAlignment; if so Byte zTarget, Byte yTarget,
     * ObjectIndex zReference, ObjectIndex yReference.
     */
    private void readNode(Node n) throws IOException {
        n.renderingEnabled = readBoolean();
        n.pickingEnabled = readBoolean();
        n.alphaFactor = readByte() / 255.0f;
        n.scope = readInt32();
        if (readBoolean()) {
            int zTarget = readByte();
            int yTarget = readByte();
            Object zRef = readReference();
            Object yRef = readReference();
            if (zTarget < Node.NONE || zTarget > Node.NONE + 4
                    || yTarget < Node.NONE || yTarget > Node.NONE + 4) {
                throw new IOException("bad alignment target");
            }
            if ((zRef != null && !(zRef instanceof Node)) || (yRef != null && !(yRef instanceof Node))) {
                throw new IOException("alignment reference is not a Node");
            }
            n.zTarget = zTarget;
            n.yTarget = yTarget;
            n.zReference = (Node) zRef;
            n.yReference = (Node) yRef;
        }
    }

    // ------------------------------------------------------------------
    // Primitive reads, bounded by the current object

    private void need(int n) throws IOException {
        if (limit - pos < n) {
            throw new IOException("unexpected end of data at offset " + pos);
        }
    }

    private int readByte() throws IOException {
        need(1);
        return data[pos++] & 0xFF;
    }

    private boolean readBoolean() throws IOException {
        int b = readByte();
        if (b > 1) {
            throw new IOException("bad Boolean value " + b + " at offset " + (pos - 1));
        }
        return b == 1;
    }

    private int readInt32() throws IOException {
        need(4);
        int v = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8
                | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
        pos += 4;
        return v;
    }

    private long readUInt32() throws IOException {
        return readInt32() & 0xFFFFFFFFL;
    }

    private float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt32());
    }

    /** A NUL-terminated UTF-8 string; only skipped. */
    private void readString() throws IOException {
        while (readByte() != 0) {
            // skip
        }
    }

    /** An ObjectIndex: 0 is null; otherwise an earlier object, not the Header. */
    private Object readReference() throws IOException {
        long index = readUInt32();
        if (index == 0) {
            return null;
        }
        if (index >= objects.size()) {
            throw new IOException("reference to object " + index + " which is not loaded yet");
        }
        Object o = objects.elementAt((int) index);
        if (o == HEADER) {
            throw new IOException("reference to the Header object");
        }
        return o;
    }
}
