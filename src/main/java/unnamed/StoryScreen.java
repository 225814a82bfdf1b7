package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's screen, the first one run: owns the players, the saved profile, the story level
 * table and background music, and holds as statics the display and mode settings read across the
 * game.
 */
public final class StoryScreen extends GameScreen
{
    public FileHeader player2;
    public FileHeader player3;
    public FileHeader player4;
    public FileHeader player1;
    public FileHeader[] players;
    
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
    public static boolean onePointSets;
    public static boolean onePointMatch;
    
    public static boolean musicOff = false;

    /** 0 story, 1 free or quick match, 2 coconut round. */
    public int gameMode;

    // Display and mode settings, copied from the main layout's "screen" layer.
    public static int screenWidth;
    public static int screenHeight;
    public static int screenCenterX;
    public static int screenCenterY;
    public static int layoutMode;
    public static int demoMode;
    public static int sceneMode;
    public static int sameCloth;
    public static int teamMode;
    public static boolean plainMode;
    public static boolean simpleMenu;
    public static boolean lowDetail;
    public static boolean scoreFlag;
    public static boolean recordFlag;
    public static boolean freePlay;
    private SaveData profile;
	
	private PartSet storyLevels;
	
    public int[] clothIndices = new int[4];
    public static final int milaiHash = ("milai").hashCode();
    private static int[] sceneHashes = { ("mc1_morning").hashCode() , ("s4").hashCode() , ("mc3_morning").hashCode() };
    
    private Lifecycle bgMusicPlayer;

    protected final void build()
    {
        PageRef page0 = new PageRef(this, 0);
        PageRef page1 = new PageRef(this, 1);
        PageRef page2 = new PageRef(this, 2);
        
        this.addPage(page0);
        this.addPage(page1);
        this.addPage(page2);
        this.pageIndex = 0;
        this.locationId = "lc0".hashCode();
        this.sceneId = "mc1_morning".hashCode();
    }
    
    /**
     * Builds the profile once and loads three record sets; later calls return the same object, and
     * onHide() saves the same three names.
     */
    public final SaveData getSaveData()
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
     * Copies the saved story values onto the player whose id equals milaiHash; does nothing
     * if no such player exists or no profile has been created yet.
     */
    public final void applyProfileToHero()
    {
        FileHeader hero;
        if ((hero = this.findPlayerById(milaiHash)) == null)
        {
            return;
        }
        
        if (this.profile != null)
        {
            hero.firstAttribute = this.profile.getFirstAttribute();
            hero.secondAttribute = this.profile.getSecondAttribute();
            hero.fourthAttribute = this.profile.getFourthAttribute();
            hero.thirdAttribute = this.profile.getThirdAttribute();
            hero.clothIndex = this.profile.getCloth();
        }
    }
    
    /**
     * Index 0..2 only; anything else throws ArrayIndexOutOfBoundsException.
     */
    public static int sceneAt(int index)
    {
        return sceneHashes[index];
    }
    
    /**
     * Linear scan returning the first match on headIndex, or null; players must be set and hold no
     * null slots.
     */
    public final FileHeader findPlayerByTag(int headIndex)
    {
        for(int i = 0; i < this.players.length; i++) 
        {
	        FileHeader player = this.players[i];
        	if (player.headIndex == headIndex)
            {
        		return player;
            }
        }
        return null;
    }
    
    /**
     * Same scan as findPlayerByTag but compares id instead of headIndex.
     */
    public final FileHeader findPlayerById(int id)
    {
        for(int i = 0; i < this.players.length; i++) 
        {
	        FileHeader player = this.players[i];
        	if (player.id == id)
            {
        		return player;
            }
        }
        return null;
    }
    
    /**
     * Compares headIndex exactly like findPlayerByTag, so the two return the same header for the same
     * value.
     */
    public final FileHeader choosePlayer(int headIndex)
    {
        for(int i = 0; i < this.players.length; i++) 
        {
	        FileHeader player = this.players[i];
        	if (player.headIndex == headIndex)
            {
        		return player;
            }
        }
        return null;
    }
    
    /**
     * Reads the level table once and caches it. On an IOException the partly filled set is still
     * cached and returned, so a later call does not retry the read.
     */
    public final PartSet loadStory()
    {
        if (this.storyLevels == null) 
        {
            this.storyLevels = new PartSet();
            try
            {
	            DataInputStream stream = GameLoop.platform.openStream("/map/storylevel.xma");
	            // leading header value is not used
	            stream.readInt();
	            int levelCount = stream.readInt();
	            this.storyLevels.levels = new ResourceTable[levelCount];
	            
	            for (int i = 0; i < levelCount; i++) 
	            {
	                this.storyLevels.levels[i] = new ResourceTable();
	                ResourceTable res = this.storyLevels.levels[i];
	                
	                // Every level is read from the same stream in order, so the field order below
	                // must match the file layout.
	                // per-level value that is not used
	                stream.readInt();
	                res.sceneId = stream.readInt();
	                res.load(stream.readUTF());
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
     * Called once the main layout's screen settings are read; the menu derives the screen centre
     * itself right after, so nothing is left to apply here.
     */
    public static void applySettings()
    {
    }

    /**
     * Requires loadStory() to have run first; otherwise storyLevels is null.
     */
    public final int sceneForLevel(int level)
    {
        return this.storyLevels.levels[level].sceneId;
    }
    
    /**
     * Needs loadStory() first, and the level must hold at least three players. Players are
     * assigned in reverse, so players[2] becomes player2.
     */
    public final void setLevel(int level)
    {
        this.player1 = this.findPlayerById(StoryScreen.milaiHash);
        ResourceTable res = this.storyLevels.levels[level];
        this.player2 = res.players[2];
        this.player3 = res.players[1];
        this.player4 = res.players[0];
        
        // shuffle slots 0..3 and hand the ones not used by the current player to the others
        Vec3Math.scratchB.setXyzw(0f, 1f, 2f, 3f);
        MathUtils.shuffle(Vec3Math.scratchB.values);
			
        // Only three of the four shuffled slots are free when the current player's clothIndex is
        // 0..3, which fills scratchA[0..2] exactly. If it is outside that range all four are
        // copied and the fourth is ignored.
        int slotIndex = 0;
		
        for(int i = 0; i < 4; i++)
        {
        	if (Vec3Math.scratchB.values[i] != this.player1.clothIndex)
            {
        		Vec3Math.scratchA.values[slotIndex] = Vec3Math.scratchB.values[i];
            	
            	slotIndex++;
            }
        }
        // Example: a shuffle of 2,0,3,1 with current clothIndex 3 gives the others 2, 0 and 1.
        this.player2.clothIndex = (int)Vec3Math.scratchA.values[0];
        this.player3.clothIndex = (int)Vec3Math.scratchA.values[1];
        this.player4.clothIndex = (int)Vec3Math.scratchA.values[2];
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
     * Creates the looping MIDI player only once, and only after the audio factory exists.
     */
    public final void loadMusic()
    {
        if (this.bgMusicPlayer == null && GameScreen.audioFactory != null)
        {
        	this.bgMusicPlayer = GameScreen.audioFactory.createMidi("/audio/bg.mid", true);
        }
    }
    
    /**
     * Playback starts only when audioToggle reports enabled; a missing player is ignored.
     */
    public final void resumeMusic()
    {
        if (GameScreen.audioToggle.isValue())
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
     * Saves in a different order from the load in getSaveData, and only if a profile was ever
     * created.
     */
    public final void onHide()
    {
        super.onHide();
        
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
