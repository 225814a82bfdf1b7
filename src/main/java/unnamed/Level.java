package unnamed;

/**
 * Base of the publisher plug-in (the "publisher" registration): the screen that sells the game's
 * items by text message, and the items with the counters it keeps in its record store.
 */
public abstract class Level {
    /** The publisher screen that created this plug-in. */
    public PublisherScreen publisher;
    /** Name of its record store; null takes the default name. */
    public String name;
    /** Address opened by "more games" and on exit. */
    public String subtitle;
    public SceneObject[] entries;
    /** Screen shown: 1 offer, 2 sending, 3 success, 4 and 5 failure. */
    public int mode;
    public boolean enabled;
    /** The sending of the last confirm. */
    public SendTask retryTask;

    public Level() {
        this.entries = new SceneObject[] { new SceneObject(this) };
    }

    public abstract void onStart();

    public abstract boolean canEnter(RecordStoreAccess storage);

    public abstract boolean canExit(RecordStoreAccess storage);

    public abstract void drawBackground(Graphics2 graphics, FrameSequence background, SceneObject progress);

    public abstract void updateLevel(SceneObject progress);

    public abstract void drawOverlay(Graphics2 graphics);

    public abstract void close();

    /**
     * An item is complete once all the messages it takes were sent.
     */
    public static boolean isLevelComplete(SceneObject progress) {
        return progress.sentCount >= progress.count;
    }

    /**
     * Starts sending the messages that the item still needs.
     */
    public void retryIfNeeded(SceneObject progress) {
        this.retryTask = new SendTask(progress);
        new Thread(this.retryTask).start();
    }

    /**
     * Sends one message for an item on its own thread; done, failed and count tell the screen
     * how it went.
     */
    public static final class SendTask implements Runnable {
        public boolean done;
        public boolean failed;
        public int count;
        private SceneObject progress;

        public SendTask(SceneObject progress) {
            this.progress = progress;
        }

        public final void run() {
            MessageSink sink = GameLoop.midlet.getInput().open("0");
            if (sink != null && sink.sendText("")) {
                this.count = 1;
            } else {
                this.failed = true;
            }
            this.done = true;
        }
    }
}
