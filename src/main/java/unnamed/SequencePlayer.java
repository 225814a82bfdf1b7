package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

public final class SequencePlayer implements Component {

    public Vector keyframes;
    public Vector tracks;
    public int id;
    public int position, cursor, loopStart, end;
    private boolean looping;
    private boolean reverse;
    private boolean attached;
    public AnimationSet source;

    public SequencePlayer() {
        this.keyframes = new Vector();
        this.tracks = new Vector();
        this.attached = false;
        this.end = -1;
        this.loopStart = -1;
    }

    /**
     * Shares the source's vectors rather than copying them. end and loopStart keep Java's default
     * of 0 here, not -1.
     */
    public SequencePlayer(AnimationSet source) {
        this.source = source;
        this.keyframes = source.sequences;
        this.tracks = source.tracks;
    }

    private void attachTracks() {
        Object3D target;
        AnimationTrack track;
        int count = this.tracks.size();

        // tracks holds (target, track) pairs at even and odd indices, so its size must be even.
        for (int i = 0; i < count; i += 2) {
            target = (Object3D) tracks.elementAt(i);
            track = (AnimationTrack) tracks.elementAt(i + 1);
            if (target != null) {
                target.addAnimationTrack(track);
            }
        }
    }

    public final void attach(Component player) {
        SequencePlayer existing = (SequencePlayer) player;

        if (this.attached) {
            return;
        }
        if (existing != null) {
            // Only replaces the other player when it is from a different source; with the same
            // source its tracks stay, and this one is marked attached without adding its own.
            if (existing.source == null || existing.source != this.source) {
                existing.detach();
                attachTracks();
            }
        } else {
            attachTracks();
        }
        this.attached = true;
    }

    public final void detach() {
        if (!this.attached) {
            return;
        }

        int count = this.tracks.size();
        // As in attachTracks, a null target (a sequence for no node) is skipped.
        for (int i = 0; i < count; i += 2) {
            if (this.tracks.elementAt(i) != null) {
                ((Object3D) this.tracks.elementAt(i))
                        .removeAnimationTrack((AnimationTrack) this.tracks.elementAt(i + 1));
            }
        }

        this.attached = false;
    }

    public final int getId() {
        return this.id;
    }

    public final void applyFrame(Playable playable, int time) {
        SceneGroup group = (SceneGroup) playable;
        if (this.source != null) {
            this.source.controller.setPosition(position, 0);
        }
        if (this.reverse) {
            // In reverse, time counts back from end, so time 0 samples the last frame.
            time = this.end - time;
        }
        group.animate(time);
    }

    /**
     * Advances the frame tick and packs it as (frameTick << 4) | (status << 2) | incoming status.
     */
    public final int advance(Playable playable, int frameTick, int status, int elapsed) {
        // e.g. elapsed 10000 gives a step of 3; under 2560 gives 0, so the frame tick stays.
        int step = (int) (elapsed * 0.0390625 / 100.0);
        int statusIn = status;

        if (status <= 0) {
            if ((frameTick += step) >= this.end) {
                frameTick = this.end;
                if (this.looping) {
                    status = 1;
                } else {
                    status = 2;
                }
            }
        } else {
            if (this.looping) {
                status = 0;
                frameTick = 0;
            }
        }
        // The frame tick takes bits 4 and up, the new status bits 2-3 and the incoming status bits
        // 0-1, so a status must fit in 2 bits.
        return (frameTick << 4) | (status << 2) | statusIn;
    }

    public static int loadKeyframes(Vector destination, String resourceName) throws IOException {
        Object3D[] data;
        Object cached;
        int count;
        int duration;
        int i;
        // Loaded sequences are cached by resource name, so a second call reuses the same objects.
        cached = Renderer3D.cache.get(resourceName);
        if (cached == null) {
            data = Loader.load(resourceName);
            Renderer3D.cache.put(resourceName, data);
        } else {
            data = (Object3D[]) cached;
        }
        count = data.length;
        if (count <= 0) {
            return 0;
        }
        destination.setSize(data.length);
        // The duration comes from the first sequence only; the others are assumed to match.
        duration = ((KeyframeSequence) data[0]).getDuration();
        for (i = 0; i < count; i++) {
            destination.setElementAt((KeyframeSequence) data[i], i);
        }
        return duration;
    }

    public final void read(DataInputStream stream) throws IOException {
        byte flag;

        // The first and third ints are read and ignored, to keep the stream in step.
        // The second is the motion's id, which getId gives to AnimationSet.findTrackById and
        // to Actor.currentSequence.
        stream.readInt();
        this.id = stream.readInt();
        stream.readInt();
        this.looping = stream.readByte() == 1;
        this.reverse = stream.readByte() == 1;
        flag = stream.readByte();
        if (flag == 0) {
            String filename = stream.readUTF();
            this.end = loadKeyframes(this.keyframes, filename);
            this.position = 0;
            // The cursor starts at the end and the position at 0; for other flag values only
            // loopStart is read.
            this.cursor = this.end;

            return;
        }
        this.loopStart = stream.readInt();
    }

    /**
     * Fills destination with (target node, track) pairs; the low 9 bits of each
     * sequence's user ID are the track property, the rest the node's user ID.
     */
    public static void buildTracks(
            Vector destination,
            Vector sequences,
            Object3D target,
            AnimationController controller) {
        KeyframeSequence sequence;
        AnimationTrack track;
        int i;
        int count;
        int nodeId;
        int trackUserId;

        count = sequences.size();
        destination.setSize(count << 1);
        i = 0;
        for (int c = 0; c < count; c++) {
            sequence = (KeyframeSequence) sequences.elementAt(c);
            nodeId = sequence.getUserID();

            // The upper bits name the target node and the low 9 bits the animated property; e.g.
            // ID 0x1200 | 0x105 gives node 0x1200 and property 0x105.
            nodeId &= 0xFFFFFE00;
            track = new AnimationTrack(
                    sequence,
                    sequence.getUserID() & 0x1FF);

            trackUserId = sequence.getUserID();

            trackUserId &= 0xFFFFFE00;
            track.setUserID(trackUserId);
            track.setController(controller);
            // find may return null for an unknown ID; attachTracks and detach skip such entries.
            destination.setElementAt(target.find(nodeId), i++);
            destination.setElementAt(track, i++);
        }
    }
}
