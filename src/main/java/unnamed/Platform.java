/*
 * Declares the platform services the game calls through one object: factories for toggles, element
 * lists, random sources, audio, key-value caches, fonts and canvases; opening, creating and
 * deleting named record stores; opening data streams and loading images and class registries by
 * path; plus exiting, opening URLs, requesting garbage collection and reading the time.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Platform services the game relies on (getInput returns a ConnectionFactory).
 */
public interface Platform
{
    public Toggle 					createToggle();
    
    public ConnectionFactory 		getInput();
    
    public ElementList				createList();
    
    public RandomSource				createRandom();
    
    public AudioFactory				createAudioFactory();

 	public KeyValueStore			createCache();
    
    public RecordStoreAccess 		openOrCreateStore(String name);

    public RecordStoreAccess 		openExistingStore(String name);
    
    public void						deleteStore(String name);
    
    public DataInputStream 			openStream(String path);
    
    public TextFont 				createFont(int face, int style, int size);

   	public void						collectGarbage();
   	
    public void 					exitApp();

    public void						openUrl(String url);

    public ClassRegistry			loadClassRegistry(String path);
    
    public Sized					loadImage(String path);

    public GameView 				createCanvas(Renderable renderable);

    public long 					getTime();
}
