package unnamed;

/**
 * Base of the publisher plug-in (the "publisher" registration): the screen that sells the game's
 * items by text message, and the items it keeps in its record store. Its texts (the address of
 * "more games", the message number and text) come from the string table of /gui/publisher.xma.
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
        // A separate GameState reads the plug-in's string table; the url is taken once, here.
        GameState texts = new GameState();
        texts.loadFromStream("/gui/publisher.xma");
        this.subtitle = texts.getString("url".hashCode());
        // One item, asked for at the first place of the game, bought with two messages.
        this.entries = new SceneObject[] { new SceneObject(this, "smsItem".hashCode(), 2) };
    }

    public abstract void onStart();

    public abstract boolean canEnter(RecordStoreAccess storage);

    public abstract boolean canExit(RecordStoreAccess storage);

    public abstract void drawBackground(Graphics2 graphics, FrameSequence background, SceneObject progress);

    public abstract void updateLevel(SceneObject progress);

    public abstract void drawOverlay(Graphics2 graphics);

    public abstract void close();

    /**
     * An item is complete once all the messages that a purchase takes were sent.
     */
    public static boolean isLevelComplete(SceneObject progress) {
        // With stars 2, the item is complete after the second message: tries 2 >= 2.
        return progress.tries >= progress.stars;
    }

    /**
     * Sends the next message for the item on its own thread; retryTask tells how it went.
     */
    public void retryIfNeeded(SceneObject progress) {
        // Number and text come from the publisher screen's ui, not from the table read in the
        // constructor.
        GameState texts = this.publisher.ui;
        // Each call replaces retryTask; an earlier task runs on but is no longer watched.
        this.retryTask = new SendTask(texts.getString("smsNumber".hashCode()), texts.getString("smsText".hashCode()));
        // The send runs on its own thread, so the screen polls done instead of waiting.
        new Thread(this.retryTask).start();
    }

    /**
     * Sends one text message; done, failed and count (messages that went through) tell the screen
     * how it went.
     */
    public static final class SendTask implements Runnable {
        /**
         * Written by the send thread and read by the screen; done is set last, after failed or
         * count.
         */
        public boolean done;
        public boolean failed;
        public int count;
        private String number;
        private String text;

        public SendTask(String number, String text) {
            this.number = number;
            this.text = text;
        }

        public final void run() {
            // A null sink counts as a failure; a task counts at most one message.
            MessageSink sink = GameLoop.platform.getInput().open(this.number);
            if (sink != null && sink.sendText(this.text)) {
                this.count = 1;
            } else {
                this.failed = true;
            }
            this.done = true;
        }
    }
}
