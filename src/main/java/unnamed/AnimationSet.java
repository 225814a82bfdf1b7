package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.m3g.AnimationController;

/**
 * One animation set of a model, read from its file: the set id, the motion count, then each
 * motion's track record (see SequencePlayer.read), whose second int is the motion id. The motions
 * of a set share its keyframe sequences, its animation tracks and its controller.
 */
public final class AnimationSet {
    /** Id that SceneGroup.findAnimationSet looks for. */
    public int id;
    /** Keyframe sequences, and (target node, animation track) pairs built from them. */
    public Vector sequences;
    public Vector tracks;
    /** The motions. */
    private Vector players;
    public AnimationController controller;

    /**
     * A missing resource throws an IOException naming the path; a short file ends in an
     * EOFException from the reader.
     */
    public AnimationSet(String path) throws IOException {
        this.sequences = new Vector();
        this.tracks = new Vector();
        this.players = new Vector();
        this.controller = new AnimationController();
        InputStream is = getClass().getResourceAsStream(path);
        if (is == null) {
            throw new IOException(path);
        }
        DataInputStream in = new DataInputStream(is);
        this.id = in.readInt();
        // The count is a signed short, so a value above 32767 reads negative and no motion is
        // read.
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            // Each motion is given this set, whose sequences, tracks and controller it shares.
            SequencePlayer player = new SequencePlayer(this);
            player.read(in);
            this.players.addElement(player);
        }
        in.close();
    }

    /**
     * Binds the keyframe sequences to the nodes of the group they animate.
     */
    public final void apply(SceneGroup group) {
        // The built tracks go into this set's tracks vector, all driven by its one controller.
        SequencePlayer.buildTracks(this.tracks, this.sequences, group, this.controller);
    }

    /**
     * Returns the motion with the given id, or null.
     */
    public final Component findTrackById(int id) {
        // Linear search; when ids repeat, the first motion with the id wins.
        for (int i = 0; i < this.players.size(); i++) {
            Component player = (Component)this.players.elementAt(i);
            if (player.getId() == id) {
                return player;
            }
        }
        return null;
    }

    public final void release() {
        // Detaches from the last motion to the first; sequences, tracks and controller are kept.
        for (int i = this.players.size() - 1; i >= 0; i--) {
            ((SequencePlayer)this.players.elementAt(i)).detach();
        }
        this.players.removeAllElements();
    }
}
