package unnamed;

import java.io.DataInputStream;

/**
 * Platform services the game relies on. Note the getter names do not match their return types
 * (getInput returns a ConnectionFactory, getGraphics an AudioFactory).
 */
public interface Platform
{
    public Toggle 					getScreen();
    
    public ConnectionFactory 		getInput();
    
    public ElementList				getRandom();
    
    public RandomSource				getNetwork();
    
    public AudioFactory				getGraphics();

 	public KeyValueStore			getSettings();
    
    public RecordStoreAccess 		openStoreIfExists(String name);

    public RecordStoreAccess 		openStore(String name);
    
    public void						deleteStore(String name);
    
    public DataInputStream 			openStream(String path);
    
    public TextFont 				createSprite(int width, int height, int flags);

   	public void						flushStorage();
   	
    public void 					exitApp();

    public void						showError(String message);

    public ClassRegistry			loadSound(String path);
    
    public Sized					loadImage(String path);

    public GameView 				createSequence(Renderable renderable);

    public long 					getTime();
}
