package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Story-mode screen: owns the saved profile, the story level table, background music and the
 * per-match static counters.
 */
public final class StoryScreen extends GameScreen
{
    public FileHeader playerOne;
    public FileHeader playerTwo;
    public FileHeader playerThree;
    public FileHeader currentPlayer;
    public FileHeader[] playerArray;
    
    public static int hitCount = 0;
    public static int serveCount = 0;
    public static int spareCounter = 0;
    public static int setCount = 0;
    public static int rallyCount;
    public static int mapIndex;
    public static int ballsInFlight;
    public static int timerTicks;
    public static int pauseTicks;
    public static boolean needsRedraw;
    public static boolean paused2;
    public static boolean finished;
    
    public static boolean musicOff = false;
    private SaveData profile;
	
	private PartSet storyLevels;
	
    public int[] slotIndices = new int[4];
    public static final int milaiHash = ("milai").hashCode();
    private static int[] playerHashes = { ("mc1_morning").hashCode() , ("s4").hashCode() , ("mc3_morning").hashCode() };
    
    private Lifecycle bgMusicPlayer;

    protected final void build()
    {
        PageRef pageRef;
        
        PageRef pageReft = new PageRef(this, 0);
        PageRef pageRefe = new PageRef(this, 1);
        pageRef = new PageRef(this, 2);
        
        this.addPage(pageReft);
        this.addPage(pageRefe);
        this.addPage(pageRef);
        this.startPage = 0;
        this.startLocation = "lc0".hashCode();
        this.startScene = "mc1_morning".hashCode();
    }
    
    /**
     * Builds the profile once and loads three record sets; later calls return the same object, and
     * refresh() saves the same three names.
     */
    public final SaveData createMainState()
    {
        if (this.profile == null)
        {
            this.profile = new SaveData(this);
            this.profile.load("VOLLEYBALL_COMMON");
            this.profile.load("VOLLEYBALL_STORY");
            this.profile.load("VOLLEYBALL_COCO");
        }
        return this.profile;
    }
    
    /**
     * Copies the saved story values onto the player whose version equals milaiHash; does nothing
     * if no such player exists or no profile has been created yet.
     */
    public final void createClientState()
    {
        FileHeader cli;
        if ((cli = this.findPlayerById(milaiHash)) == null)
        {
            return;
        }
        
        if (this.profile != null)
        {
            cli.count = this.profile.getStoryTime();
            cli.size = this.profile.getStoryGoal();
            cli.offset = this.profile.getStoryRank();
            cli.stride = this.profile.getStoryCombo();
            cli.checksum = this.profile.getStoryBonus();
        }
    }
    
    /**
     * Index 0..2 only; anything else throws ArrayIndexOutOfBoundsException.
     */
    public static int getPlayerHash(int playerIndex)
    {
        return playerHashes[playerIndex];
    }
    
    /**
     * Linear scan returning the first match on flags, or null; playerArray must be set and hold no
     * null slots.
     */
    public final FileHeader findPlayerByTag(int tag)
    {
        for(int i = 0; i < this.playerArray.length; i++) 
        {
	        FileHeader fleHed = this.playerArray[i];
        	if (fleHed.flags == tag)
            {
        		return fleHed;
            }
        }
        return null;
    }
    
    /**
     * Same scan as findPlayerByTag but compares version instead of flags.
     */
    public final FileHeader findPlayerById(int id)
    {
        for(int i = 0; i < this.playerArray.length; i++) 
        {
	        FileHeader fleHed = this.playerArray[i];
        	if (fleHed.version == id)
            {
        		return fleHed;
            }
        }
        return null;
    }
    
    /**
     * Compares flags exactly like findPlayerByTag, so the two return the same header for the same
     * value.
     */
    public final FileHeader findPlayerByCode(int code)
    {
        for(int i = 0; i < this.playerArray.length; i++) 
        {
	        FileHeader fleHed = this.playerArray[i];
        	if (fleHed.flags == code)
            {
        		return fleHed;
            }
        }
        return null;
    }
    
    /**
     * Reads the level table once and caches it. On an IOException the partly filled set is still
     * cached and returned, so a later call does not retry the read.
     */
    public final PartSet loadStoryLevels()
    {
        if (this.storyLevels == null) 
        {
            this.storyLevels = new PartSet();
            PartSet set = this.storyLevels;
            try
            {
	            DataInputStream stream = GameLoop.midlet.openStream("/map/storylevel.xma");
	            // leading header value is not used
	            stream.readInt();
	            int num2 = stream.readInt();
	            set.parts = new ResourceTable[num2];
	            
	            for (int i = 0; i < num2; i++) 
	            {
	                set.parts[i] = new ResourceTable();
	                ResourceTable res = set.parts[i];
	                
	                // Every level is read from the same stream in order, so the field order below
	                // must match the file layout.
	                DataInputStream stream2 = stream;
	                // per-level value that is not used
	                stream2.readInt();
	                res.count = stream2.readInt();
	                res.load(stream2.readUTF());
	            }
	            stream.close();
            }
        	catch (IOException e)
	        {
	        	e.printStackTrace();
	        }
        }
        return this.storyLevels;
    }
    
    /**
     * Requires loadStoryLevels() to have run first; otherwise storyLevels is null.
     */
    public final int getLevelId(int id)
    {
        return this.storyLevels.parts[id].count;
    }
    
    /**
     * Needs loadStoryLevels() first, and the level must hold at least three records. Records are
     * assigned in reverse, so record 2 becomes playerOne.
     */
    public final void selectStoryLevel(int id)
    {
        this.currentPlayer = this.findPlayerById(StoryScreen.milaiHash);
        ResourceTable res = this.storyLevels.parts[id];
        this.playerOne = res.records[2];
        this.playerTwo = res.records[1];
        this.playerThree = res.records[0];
        
        // shuffle slots 0..3 and hand the ones not used by the current player to the others
        Vec3Math.scratchB.setXyzw(0f, 1f, 2f, 3f);
        MathUtils.shuffle(Vec3Math.scratchB.values);
			
        // Only three of the four shuffled slots are free when the current player's checksum is
        // 0..3, which fills scratchA[0..2] exactly. If it is outside that range all four are
        // copied and the fourth is ignored.
        int slotIndex = 0;
		
        for(int i = 0; i < 4; i++)
        {
        	if (Vec3Math.scratchB.values[i] != this.currentPlayer.checksum)
            {
        		Vec3Math.scratchA.values[slotIndex] = Vec3Math.scratchB.values[i];
            	
            	slotIndex++;
            }
        }
        // Example: a shuffle of 2,0,3,1 with current checksum 3 gives the others 2, 0 and 1.
        this.playerOne.checksum = (int)Vec3Math.scratchA.values[0];
        this.playerTwo.checksum = (int)Vec3Math.scratchA.values[1];
        this.playerThree.checksum = (int)Vec3Math.scratchA.values[2];
    }
    
    /**
     * A redraw is needed while any of the timer, pause or in-flight ball counters is non-zero.
     */
    public static void updateRedrawFlag()
    {
        if (timerTicks != 0)
        {
        	needsRedraw = true;
            return;
        } 
        
        if (pauseTicks != 0)
        {
        	needsRedraw = true;
            return;
        } 
        
        if (ballsInFlight != 0)
        {
        	needsRedraw = true;
            return;
        }
		
        needsRedraw = false;
    }
   
    /**
     * Creates the looping MIDI player only once, and only after the resource loader exists.
     */
    public final void loadMusic()
    {
        if (this.bgMusicPlayer == null && GameScreen.resourceLoader != null)
        {
        	this.bgMusicPlayer = GameScreen.resourceLoader.createMidi("/audio/bg.mid", true);
        }
    }
    
    /**
     * Playback starts only when textureCache reports enabled; a missing player is ignored.
     */
    public final void resumeMusic()
    {
        if (GameScreen.textureCache.isEnabled())
        {
            if (this.bgMusicPlayer != null)
            {
            	this.bgMusicPlayer.start();
            }
        }
    }
    
    public final void pauseMusic()
    {
        if (this.bgMusicPlayer != null)
        {
        	this.bgMusicPlayer.stop();
        }
    }

    /**
     * Saves in a different order from the load in createMainState, and only if a profile was ever
     * created.
     */
    public final void refresh()
    {
        super.refresh();
        
        if (this.profile != null)
 	   	{
            this.profile.save("VOLLEYBALL_STORY");
            this.profile.save("VOLLEYBALL_COMMON");
            this.profile.save("VOLLEYBALL_COCO");
        }
    }
	
    /**
     * Order is kept as listed and is not numeric; callers index by position.
     */
    public static final String[] girlModelPaths =
    {
        "/models/girl_03.xma", 
        "/models/girl_01.xma", 
        "/models/girl_02.xma", 
        "/models/girl_04.xma"
    };
    
    public static final String[] headModelPaths =
    {
        "/models/head_01.xma", 
        "/models/head_08.xma", 
        "/models/head_03.xma", 
        "/models/head_06.xma", 
        "/models/head_05.xma", 
        "/models/head_04.xma", 
        "/models/head_07.xma", 
        "/models/head_02.xma"
    };
	
}
