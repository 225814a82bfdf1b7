package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.VertexBuffer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The 3D layer, the drawing and the rules of a match, run on the MIDlet's own classes once its
 * start-up has made the renderer: a player model's motion ends after the duration in its keyframe
 * file, a model loads again after its first copy is released, a motion with a track for no node
 * comes off, the painter and a pose draw what they are given, a menu button wiggles alike after a
 * reset, the teams (Wheel) count points, sets and the match, and the ball finds where its flight
 * passes a height.
 */
public class GameplayTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        // One MIDlet start serves every test here; the renderer and the classes it loaded are
        // shared.
        Phone.start(Files.createTempDirectory("phone").toFile());
        // The renderer must exist before any test draws, so start-up is awaited up to this splash
        // state.
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.splashState", 3));
    }

    @Test
    public void aMotionEndsAfterTheDurationInItsFile() throws Throwable {
        // The duration comes from the same keyframe file the actor plays as sequence 21.
        int duration = ((KeyframeSequence) Loader.load("/models/motion_21.m3g")[0]).getDuration();
        // as Driver.initialize builds a player body
        Object girl = create("Actor");
        Phone.call(cls("Actor"), "assignFrameSet", girl, "/models/girl_01.xma");
        Phone.write(girl, "flags", 0x1 | 0x38 | 0x100);
        Phone.call(girl, "loadMotion", 2);
        Phone.call(girl, "playSequence", 21);
        assertEquals(21, Phone.read(girl, "currentSequence"));
        Object renderer = Phone.get("GameLoop", "renderer");
        int steps = 0;
        while (!((Boolean) Phone.call(girl, "isEndFrame")).booleanValue()) {
            // Bounds the wait to 2000 steps of 40 ms, that is 80 s of motion.
            assertTrue("no end after " + steps + " steps", steps++ < 2000);
            int before = ((Integer) Phone.read(girl, "frameTick")).intValue();
            // the motion ends only once the whole duration has been played
            assertTrue(before <= duration);
            // Steps of 40 ms: the tick must land exactly on the duration and never pass it.
            Phone.call(girl, "update", 40);
            Phone.call(girl, "render", renderer);
            Thread.sleep(5);
        }
        assertEquals(duration, Phone.read(girl, "frameTick"));
    }

    @Test
    public void aModelLoadsAgainAfterItsFirstCopyIsReleasedAndTakesEachCulling() throws Throwable {
        // as Actor.releaseReferences releases its group, whose model is the one the cache keeps
        Phone.call(scene(), "release");
        Group group = scene();
        assertTrue(group.getChildCount() > 0);
        // a mesh as a model with art holds (the stand-in's loader reads none); culling bits 3 (with
        // depth write and test): nothing is culled
        Mesh mesh = meshWithOneAppearance();
        ((Group) group.getChild(0)).addChild(mesh);
        // 3 | 4 | 8 is 15. 162 is PolygonMode.CULL_NONE.
        Phone.call(group, "setRenderFlags", 3 | 4 | 8);
        assertEquals(162, Phone.read(mesh.getAppearance(0).getPolygonMode(), "culling"));
    }

    @Test
    public void aMotionWithATrackForNoNodeComesOffWhole() throws Throwable {
        Group model = new Group();
        Group part = new Group();
        part.setUserID(0x400);
        model.addChild(part);
        // translation keyframes for node 0x600, which the model lacks, and for its part
        Vector sequences = new Vector();
        // Both sequences carry the same 275 beside their node id, so only the node differs.
        sequences.addElement(sequence(0x600 | 275));
        sequences.addElement(sequence(0x400 | 275));
        Object player = create("SequencePlayer");
        // Builds tracks for both sequences. The one for 0x600 finds no node and must not stop the
        // other.
        Phone.call(cls("SequencePlayer"), "buildTracks", Phone.read(player, "tracks"), sequences, model, new AnimationController());
        Phone.call(player, "attach", (Object) null);
        // Only the part gets a track.
        assertEquals(1, ((Vector) Phone.read(part, "animationTracks")).size());
        Phone.call(player, "detach");
        // Detach takes the part's track off and leaves the player marked as detached.
        assertEquals(0, ((Vector) Phone.read(part, "animationTracks")).size());
        assertEquals(Boolean.FALSE, Phone.read(player, "attached"));
    }

    @Test
    public void thePainterFillsAndOutlinesRectanglesAndAPosePartTurnsAsItsMatrix() throws Throwable {
        Image image = Image.createImage(24, 24);
        Object painter = create("GraphicsPainter");
        Phone.write(painter, "graphics", image.getGraphics());
        Phone.call(painter, "setColor", 0xFF0000);
        Phone.call(painter, "fillRect", 2, 2, 6, 4);
        Phone.call(painter, "drawRect", 12, 2, 6, 4);
        // fillRect(2, 2, 6, 4) covers x 2 to 7 and y 2 to 5, so 3,5 is inside it.
        assertEquals(0xFF0000, rgb(image, 3, 5));
        // drawRect's outline spans width+1 by height+1, x 12 to 18 and y 2 to 6, so 18,6 is its
        // far corner.
        assertEquals(0xFF0000, rgb(image, 18, 6));
        // a 4x2 region, green at its corner 0,0 and blue elsewhere, drawn at 10,20 by a part whose
        // matrix (0 -1, -1 0) mirrors it about the anti-diagonal: 2 wide, 4 tall, up and left of
        // 10,20, the green corner last
        int[] texels = new int[8];
        Arrays.fill(texels, 0xFF0000FF);
        texels[0] = 0xFF00FF00;
        Object texture = cls("Picture").getConstructor(Image.class).newInstance(Image.createRGBImage(texels, 4, 2, false));
        Object pose = cls("PoseTable").getConstructor(String.class, cls("GameState"), cls("Sized"))
                .newInstance("/gui/loadingspring.xma", create("GameState"), texture);
        Phone.write(pose, "quads", new short[] { 0, 0, 4, 2 });
        Phone.write(pose, "ranges", new short[] { 0, 1 });
        Phone.write(pose, "parts", new short[] { 0, 0, -1, 0, -1, 0, 0 });
        Phone.write(pose, "frames", new short[] { 0, 1 });
        Phone.write(pose, "animRanges", new short[] { 0, 1 });
        Phone.call(pose, "drawFrame", painter, create("FrameEntry"), 10, 20);
        // The mirrored region covers x 8 to 9 and y 16 to 19. The green texel lands at 9,19, next
        // to 10,20.
        assertEquals(0x00FF00, rgb(image, 9, 19));
        // The other three corners are blue.
        assertEquals(0x0000FF, rgb(image, 8, 16));
        assertEquals(0x0000FF, rgb(image, 9, 16));
        assertEquals(0x0000FF, rgb(image, 8, 19));
    }

    @Test
    public void aMenuButtonWigglesAsLongAfterAResetAsAtFirst() throws Throwable {
        // as VolleyMenuScene lines up its buttons, each waiting on a neighbour
        Object neighbour = create("SpriteAnimation");
        // A finished neighbour means the button has nothing to wait for.
        Phone.call(neighbour, "setFinished", true);
        Object button = create("SpriteAnimation");
        Phone.call(button, "setPrevious", neighbour);
        Phone.call(button, "setNext", neighbour);
        Phone.call(button, "setMoveRange", 0, 100, 50);
        Phone.call(button, "setPosition", 0, 50, 0, 10);
        int first = stepsToFinish(button);
        // Runs the first wiggle to phase 3 before the reset, so the reset starts from a used
        // button. The bound is 100 steps.
        for (int steps = 0; ((Byte) Phone.read(button, "phase")).byteValue() != 3; steps++) {
            assertTrue(steps < 100);
            Phone.call(button, "updateIdle");
        }
        // VolleyMenuScene.resetButtons: reset, then the speed
        Phone.call(button, "reset");
        // Same step count as the first time: the reset leaves no progress behind.
        assertEquals(first, stepsToFinish(button));
    }

    @Test
    public void setsGoToSixWithATwoPointLeadOrNineAndTheMatchToTwoSets() throws Throwable {
        // The constructor argument is the team's side: -1 left, 1 right.
        Object left = create("Wheel", -1);
        Object right = create("Wheel", 1);
        Phone.write(left, "opponent", right);
        Phone.write(right, "opponent", left);
        for (int i = 0; i < 2; i++) {
            // Two players per team.
            Phone.call(left, "attach", create("Driver"));
            Phone.call(right, "attach", create("Driver"));
        }
        // 6:4 wins the first set for the left team at its sixth point
        points(left, right, "LLLLLRRRR", 0, 0);
        points(left, right, "L", 1, 0);
        assertFalse(limit(left, right));
        // 6:5 does not win a set, 7:5 does (right team); 7:6 and 8:7 do not, 9:8 does (left team)
        points(left, right, "RRRRRLLLLLR", 1, 0);
        points(left, right, "R", 1, 1);
        // Ends 8:8, passing 6:5 and 7:6 for the left and 7:8 for the right, none of which wins.
        points(left, right, "LLLLLRRRRRLRLRRL", 1, 1);
        // 9:8: at nine one point's lead is enough, and this is the left team's second set.
        points(left, right, "L", 2, 1);
        assertTrue(limit(left, right));
        assertEquals(Boolean.TRUE, Phone.read(left, "wonMatch"));
        assertEquals(Boolean.FALSE, Phone.read(right, "wonMatch"));
    }

    @Test
    public void theBallFindsWhereAnEvenlyRisingFlightPassesAHeight() throws Throwable {
        // launched at height 20, landing 40 on along X at height 60, the peak at 40 between: the
        // height rises evenly, so the flight passes height 30 a quarter of the way, at X 10
        Object ball = cls("BallEntity").getConstructor(cls("GameScene")).newInstance(new Object[] { null });
        ((float[]) Phone.read(Phone.read(ball, "launchPos"), "values"))[1] = 20;
        ((float[]) Phone.read(Phone.read(ball, "peak"), "values"))[1] = 40;
        float[] landing = (float[]) Phone.read(Phone.read(ball, "landing"), "values");
        landing[0] = 40;
        landing[1] = 60;
        Phone.call(ball, "solveArc", 30f);
        // solveArc leaves the crossing point in Vec3Math.scratchA. Height 20 to 60 over X 0 to 40
        // rises 1 per X, so it reaches 30 at X 10.
        assertEquals(10f, ((float[]) Phone.get("Vec3Math", "scratchA.values"))[0], 0.01f);
    }

    /** Plays points (L: the left team scores) the way GameScene does, then checks the sets won. */
    private static void points(Object left, Object right, String winners, int leftSets, int rightSets) throws Throwable {
        for (int i = 0; i < winners.length(); i++) {
            // the ball lands on the loser's side: awardPoint(side of the winner)
            int side = winners.charAt(i) == 'L' ? -1 : 1;
            // Both teams get every point, then both check their score, in the order GameScene
            // uses.
            Phone.call(left, "awardPoint", side);
            Phone.call(right, "awardPoint", side);
            Phone.call(left, "checkScore");
            Phone.call(right, "checkScore");
        }
        assertEquals(leftSets, Phone.read(left, "setsWon"));
        assertEquals(rightSets, Phone.read(right, "setsWon"));
    }

    /** Steps a button at speed 3 until it is finished, the cue its neighbour waits for. */
    private static int stepsToFinish(Object button) throws Throwable {
        // Speed 3 on both runs, so the step counts can be compared.
        Phone.call(button, "setSpeed", 3, 0);
        for (int steps = 1; steps < 100; steps++) {
            Phone.call(button, "updateIdle");
            if (Boolean.TRUE.equals(Phone.read(button, "finished"))) {
                return steps;
            }
        }
        // fail throws; the return is only there to satisfy Java's rule that every path returns a
        // value.
        fail("the button never finishes");
        return 0;
    }

    private static Group scene() throws Exception {
        return (Group) cls("SceneGroup").getConstructor(String.class).newInstance("/models/guangbiao.xma");
    }

    private static Mesh meshWithOneAppearance() throws Exception {
        // setAccessible reaches these constructors whatever their access.
        Constructor<Appearance> appearance = Appearance.class.getDeclaredConstructor();
        appearance.setAccessible(true);
        Appearance look = appearance.newInstance();
        look.setPolygonMode(new PolygonMode());
        Constructor<Mesh> mesh = Mesh.class.getDeclaredConstructor(VertexBuffer.class, Appearance[].class);
        mesh.setAccessible(true);
        // The null vertex buffer gives a mesh that holds only an appearance.
        return mesh.newInstance(null, new Appearance[] { look });
    }

    private static KeyframeSequence sequence(int userID) {
        // One keyframe of three components, a translation; 176 is KeyframeSequence.LINEAR.
        KeyframeSequence sequence = new KeyframeSequence(1, 3, 176);
        sequence.setUserID(userID);
        return sequence;
    }

    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops alpha, so the colours compare as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    private static boolean limit(Object left, Object right) throws Throwable {
        // Both calls always run, left first; a plain || would skip the right team's check.
        boolean l = ((Boolean) Phone.call(left, "checkMatchWon")).booleanValue();
        return ((Boolean) Phone.call(right, "checkMatchWon")).booleanValue() || l;
    }

    private static Class cls(String name) throws Exception {
        // Loaded through the MIDlet's class loader, so these are the running game's classes.
        return Class.forName("unnamed." + name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    private static Object create(String name, Object... args) throws Exception {
        Class c = cls(name);
        // Only no-argument or single-int constructors can be used.
        return args.length == 0 ? c.newInstance() : c.getConstructor(int.class).newInstance(args);
    }
}
