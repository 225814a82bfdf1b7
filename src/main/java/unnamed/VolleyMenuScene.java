/*
 * Runs the menu front end of a volleyball game as a set of scenes that share one sprite kit. Entry
 * loads layout numbers from named frame sequences, whose layers carry integer values arrays, and
 * builds the main menu sprites. Each scene's sprites are built once on first entry, guarded by a
 * loaded flag, and every entry restarts their slide and zoom animations. On every tick
 * updateActive copies frame.id into currentScene and runs that scene's state machine, moving
 * between scenes by replacing frame and calling the matching enter method. drawRoot paints the
 * same scene afterwards. Choices and the SaveData profile flow into the StoryScreen player slots,
 * cloth indices and scene id before the superclass starts a game.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Relies on inherited members used here without qualification: frame, the active FrameSequence
 * with id, selectedIndex, itemCount and state, plus getSequence, getImage, getString, images and
 * imageIds.
 */
public class VolleyMenuScene extends MenuScreen {
    /**
     * Taken from GameLoop.currentScreen on the first onEnter and cleared by unloadResources; holds
     * the four players, cloth indices, scene id and game mode that this menu fills in before a
     * game starts.
     */
    private StoryScreen storyScreen;
    /**
     * Built in loadMainMenu with one entry per layer of the frame current at that time. The mode,
     * story, help and setup lists reuse the first modeCount, storyOptionCount, helpOptionCount or
     * mainSetupCount entries as their own button column. Stays null under StoryScreen.simpleMenu.
     */
    private SpriteAnimation[] menuButtons;
    private Sized headImage;
    /**
     * Main menu ball: bounceY starts at bounceStartY and falls by bounceSpeed to bounceMaxY, then
     * bounces with bounceVelocity, which is reloaded from bounceInitVelocity. bounceState is -2
     * before the first step, 0 while falling, 2 and 1 in turn while bouncing, and -1 once at rest.
     */
    private int bounceStartY;
    private int bounceY;
    private int bounceState;
    private int bounceSpeed;
    private int bounceVelocity;
    private int bounceInitVelocity;
    private int bounceMaxY;
    /**
     * Becomes true once every main menu button reports direction 0, and only resetMainMenu clears
     * it; the ball does not move before it is true.
     */
    private boolean buttonsReady;
    /**
     * Word images drawn over the main buttons, index-matched to menuButtons so that label i
     * follows button i; five entries when the main menu has no moregame layer, six otherwise.
     */
    private SpriteAnimation[] buttonLabels;
    private SpriteAnimation[] birds;
    /**
     * Both offsets come from the quikgame layer alone and serve every label row in every list
     * scene: a label sits labelOffset from its button's resting x, or focusLabelOffset from the
     * focus button's.
     */
    private int labelOffset;
    private int focusLabelOffset;
    /**
     * Wave position swinging between waveMinX and waveMaxX by waveSpeed per drawn frame;
     * waveDirection 0 moves right, 1 moves left.
     */
    private int waveX;
    private int waveDirection;
    private int waveMinX;
    private int waveMaxX;
    private int waveSpeed;
    /**
     * Boat position swinging between boatMinX and boatMaxX. boatDirection picks the way as for the
     * wave, boatTick counts drawn frames, and boatStep is the 0 or 1 pixel move for the current
     * frame.
     */
    private int boatX;
    private int boatY;
    private int boatMaxX;
    private int boatMinX;
    private byte boatDirection;
    private byte boatTick;
    private int boatStep;
    /**
     * Size of the box the three birds bounce in, from bird layer values 37 and 38; both bird
     * speeds start at 1.
     */
    private int birdRangeX;
    private int birdRangeY;
    private int birdSpeedX = 1;
    private int birdSpeedY = 1;
    /**
     * Step values from modezoom layer entries 13 and 14, kept for modeZoom; messageZoom is built
     * from the same layer but uses entries 11 and 12.
     */
    private int zoomStepX;
    private int zoomStepY;
    /**
     * Text panel zoom shown on the help, about and setup pages: a pause-image zoom under
     * simpleMenu, an empty sprite under plainMode, or the menu-image zoom built by createZooms.
     */
    private AnimatedSprite textZoom;
    /**
     * Index of the focused main button counted from the top. frame.selectedIndex counts the other
     * way, so the two stay related by selectedIndex = count - 1 - index; e.g. six buttons with
     * index 1 give selectedIndex 4.
     */
    private int mainMenuIndex = 0;
    /**
     * 0 while the main buttons are still sliding in, 1 once the menu accepts input; quick game
     * only starts in state 1.
     */
    private byte mainMenuState;
    /**
     * focusJumpSpeed replaces the focus button's speed once a selection jump starts. The two
     * offsets are added to the selected button's startX to give the focus button's left and right
     * movement bounds.
     */
    private int focusJumpSpeed;
    private int focusRightOffset;
    private int focusLeftOffset;
    /**
     * Speed given to every list button when focusMainButton or selectButton starts a selection
     * jump.
     */
    private int buttonJumpSpeed = 1;
    /**
     * Cleared when the screen layer's value 7 is 0, which stops the idle updates of the button
     * columns in every list scene.
     */
    private boolean animateButtons = true;
    private boolean idleFlag = false;
    /**
     * Single sprite drawn in place of whichever list button is focused; resetButtons,
     * focusMainButton and selectButton move it onto that button and give it the button's image.
     */
    private SpriteAnimation focusButton;
    /**
     * Hashes of the scene names, compared with frame.id, layer.target and layer.action to tell
     * which scene is active or was chosen.
     */
    private static final int MAIN_MENU = "mainMenu".hashCode();
    private static final int MODE_SELECT = "modeSelect".hashCode();
    private static final int STORY_SELECT = "storySelect".hashCode();
    private static final int MAIN_HELP = "mainhelp".hashCode();
    private static final int MAIN_SETUP = "mainsetup".hashCode();
    private static final int BUY_CLOTH = "buycloth".hashCode();
    private static final int EDIT_PROPERTY = "editproperty".hashCode();
    private static final int SETUP = "setup".hashCode();
    private static final int HELP = "help".hashCode();
    private static final int ABOUT = "about".hashCode();
    private static final int HERO_EDIT = "heroEdit".hashCode();
    private static final int PLAYER_EDIT = "playerEdit".hashCode();
    private static final int SCENE_SELECT = "sceneSelect".hashCode();
    private static final int STORY_BACKGROUND = "storyBackground".hashCode();
    /**
     * Copy of frame.id taken at the top of updateActive; drawRoot dispatches on it, so the drawing
     * follows the scene of the most recent update.
     */
    private int currentScene;
    private SpriteAnimation letterBoardTop;
    private SpriteAnimation letterBoardBottom;
    private int helpIndex;
    private int helpState;
    private SpriteAnimation playerHeadBar;
    private SpriteAnimation playerBottomBar;
    private AnimatedSprite playerZoom;
    private AnimatedSprite propertyZoom;
    /**
     * 4 means no attribute is chosen, and then the star and highlight are neither drawn nor
     * animated; enterEditProperty sets 0 and the keys keep it within 0..3 afterwards.
     */
    private int selectedAttribute = 4;
    private AnimationPlayer starAnim;
    private int starX;
    private int starY;
    private int starStep;
    private AnimatedSprite sceneSelectZoom;
    private SpriteAnimation sceneLetter;
    private SpriteAnimation helpLetter;
    private SpriteAnimation aboutLetter;
    private SpriteAnimation[] modeLabels;
    private SpriteAnimation modeTitle;
    private SpriteAnimation[] storyLabels;
    private SpriteAnimation littleHead;
    private SpriteLayer storyText;
    /**
     * Intro text: storyText holds storyLineCount records from entry 12, storyScroll is how far the
     * lines have risen, and storyScrollSpeed is the rise per update.
     */
    private int storyLineCount;
    private int storyScroll;
    private int storyScrollSpeed;
    private Sized attrBarImage;
    private Sized letterImage;
    /**
     * Attribute bar geometry from the playerEditAttr layer. Bars start at attrBarX, attrBarY and
     * stack attrBarStep apart; image rows start at attrBarClipY and sit attrBarClipStep apart;
     * caps are attrBarCapWidth wide and the fill is cut at attrBarFillX.
     */
    private int attrBarX;
    private int attrBarY;
    private int attrBarStep;
    private int attrBarClipX;
    private int attrBarCapWidth;
    private int attrBarHeight;
    private int attrBarClipY;
    private int attrBarClipStep;
    private int attrBarFillX;
    /**
     * Fill length for 100 percent on the player edit screens; editAttrLength plays the same part
     * on the edit property screen.
     */
    private int attrBarLength;
    private int attrWordClipX;
    private int attrWordClipY;
    private int attrWordWidth;
    private int attrWordHeight;
    private int attrWordStep;
    private int attrWordX;
    private int attrWordY;
    private int attrWordLineGap;
    /**
     * 0 while the edit property panels open, 1 once they are open and input is read; drawRoot adds
     * the superclass drawing in state 1.
     */
    private byte editPropState;
    /**
     * One flag per attribute, true while the working value is above the saved profile value;
     * drawRoot shows the matching sign for each true flag.
     */
    private boolean[] attributeRaised;
    /**
     * 0 while the mode buttons slide in, 1 while modeZoom opens, 2 once input is read and the
     * photo for the focused mode is shown.
     */
    private byte modeState;
    /**
     * Number of entries in the mode list, matching the story, free and coco labels;
     * storyOptionCount plays the same part in the story list.
     */
    private int modeCount = 3;
    private int modeIndex;
    private int storyOptionCount = 2;
    private int storyOptionIndex;
    private SpriteAnimation mainHead;
    private SpriteAnimation sideHead;
    private SpriteAnimation bouncingBall;
    private SpriteAnimation okLetter;
    private SpriteAnimation cancelLetter;
    private SpriteAnimation okBack;
    private SpriteAnimation[] sceneNames;
    private SpriteAnimation[] scenePhotos;
    /**
     * Scene chosen on the scene select screen, wrapped within 0..2; in free play startGame maps it
     * to a scene id.
     */
    private int sceneIndex;
    private SpriteAnimation[] girlHeads;
    private int girlHeadStep;
    private int headBarSpeed;
    private int bottomBarSpeed;
    private SpriteAnimation[] editHeads;
    private SpriteAnimation[] editCloths;
    private SpriteAnimation girlBody;
    private int clothStep;
    private int girlHeadY;
    private int girlHeadX;
    private int clothY;
    private int clothX;
    private SpriteAnimation[] clothes;
    private SpriteAnimation defaultFocus;
    private SpriteAnimation playerFocus;
    /**
     * Wrap bounds passed to scroll for the head and cloth rings; an item that reaches a bound is
     * moved to the other end of the row.
     */
    private int girlHeadMaxX;
    private int girlHeadMinX;
    private int clothMaxX;
    private int clothMinX;
    private int defaultFocusX;
    private int defaultFocusY;
    private int focusX;
    private int focusY;
    private int screenCenterX;
    private int screenCenterY;
    private int screenWidth;
    private int screenHeight;
    private int focusSpeed;
    private int buttonSpeed;
    private SpriteAnimation sceneSelectButton;
    /**
     * 0 while the scene zoom opens, 1 for input, 2 while the locked-scene box opens, and 3 while
     * that box is shown until any key is pressed.
     */
    private byte sceneState;
    /**
     * 0 while the text zoom opens, 1 once it is open, when drawRoot finishes with the superclass
     * drawing. Under plainMode they are set to 1 at once.
     */
    private byte helpPageState;
    private byte aboutPageState;
    /**
     * 0 for the audio row and 1 for the replay row on the setup page; being static it is shared by
     * every instance, and enterSetup resets it to 0.
     */
    private static byte setupIndex = 0;
    private byte setupState;
    /**
     * playerEditState is 4 while the player edit screen slides in, 2 on the head row, 5 on the
     * cloth row, 6 while moving between players and 7 while a locked message shows.
     * previousEditState keeps 2 or 5 to return to after state 7.
     */
    private byte previousEditState;
    private byte playerEditState;
    /**
     * Index 0..3 of the player whose title letters are shown; handlePlayerKeys moves it forward on
     * confirm and back on the mask 2 key.
     */
    private byte editingPlayer;
    private int headScrollSpeed;
    private int clothScrollSpeed;
    private boolean showBody;
    private boolean showAttributes;
    private int scenePhotoX;
    private int scenePhotoY;
    private int scenePhotoW;
    private int scenePhotoH;
    private int headClipX;
    private int headClipY;
    private int headClipHeight;
    private int headClipWidth;
    private int clipStartX;
    private int clothClipX;
    private int clothClipY;
    private int clothClipWidth;
    private int clothClipHeight;
    private int modePhotoX;
    private int modePhotoY;
    private int modePhotoW;
    private int modePhotoH;
    private SpriteAnimation[] modePhotos;
    private AnimatedSprite modeZoom;
    private int headIndex;
    private int clothIndex;
    private SpriteLayer disableHead;
    private SpriteLayer disableCloth;
    /**
     * Chooses the state 7 message: the head text when the head under the cursor is locked,
     * otherwise the cloth text.
     */
    private boolean headLocked;
    /**
     * 0 while the story buttons slide in, 1 while modeZoom opens, 2 for input, 3 while the
     * new-story prompt shows, and 4 for one update before state 3.
     */
    private byte storyState;
    private AnimationPlayer arrowAnim;
    private Slider[] talkers;
    ElapsedClock stringTimer;
    private int headLockX;
    private int headLockY;
    private int clothLockX;
    private int clothLockY;
    private SpriteAnimation lockIcon;
    private SpriteAnimation[] titleLetters;
    private SpriteAnimation titleOne;
    private SpriteAnimation titleTwo;
    private SpriteAnimation setupLetter;
    private AnimatedSprite editBackZoom;
    private AnimatedSprite editInfoZoom;
    private SpriteAnimation editTitle;
    private SpriteAnimation[] editClips;
    private SpriteAnimation[] editSigns;
    private SpriteAnimation[] buyClothes;
    private SpriteAnimation buyBody;
    private SpriteAnimation buyHead;
    private SpriteLayer sureBuyInfo;
    private SpriteLayer noMoneyInfo;
    private int editHeroHeadY;
    private int editHeroPointY;
    private int editMoneyY;
    private int heroHeadY;
    private int heroPointY;
    private int heroMoneyY;
    private int editAttrX;
    private int editAttrY;
    private int editAttrStep;
    private int editAttrLength;
    private int editWordClipX;
    private int editWordClipY;
    private int editWordWidth;
    private int editWordHeight;
    private int editWordStep;
    private int editWordX;
    private int editWordY;
    private int editWordLineGap;
    private AnimatedSprite buyZoom;
    private SpriteAnimation buyTitle;
    private AnimatedSprite messageZoom;
    private AnimatedSprite sceneMessageZoom;
    /**
     * Shade tile of shadeWidth by shadeHeight pixels, drawn shadeCols by shadeRows times by
     * drawShade; only loadPlayerEdit allocates it.
     */
    private int[] shadePixels;
    private int shadeCols;
    private int shadeRows;
    private int shadeWidth;
    private int shadeHeight;
    private int helpOptionCount;
    private SpriteAnimation[] helpLabels;
    private int mainSetupIndex;
    private int mainSetupCount;
    private SpriteAnimation[] mainSetupLabels;
    private SpriteAnimation mainSetupTitle;
    private SpriteAnimation boat;
    private SpriteAnimation wave;
    private SpriteAnimation heroHead;
    private SpriteAnimation heroPoint;
    /**
     * Six-entry buffer that drawNumber fills with decimal digits, least significant first.
     */
    private byte[] digits;
    private Sized numberImage;
    private int moneyClipX;
    private int moneyClipY;
    private int moneyDigitWidth;
    private int moneyDigitHeight;
    private int moneyX;
    private int moneyY;
    private int moneySpacing;
    /**
     * Money shown on screen. Edit property and cloth buying change it and write it back to the
     * profile at their own commit points.
     */
    private int money;
    private int moneyDrawX;
    private int attrNumClipX;
    private int attrNumClipY;
    private int attrNumDigitWidth;
    private int attrNumDigitHeight;
    private int attrNumX;
    private int attrNumY;
    private int attrNumSpacing;
    private int attrNumLineGap;
    private SaveData profile;
    /**
     * Working attribute values on the edit property screen. They start from the profile and are
     * written back by refreshFrame when the frame returns to the main setup list from edit
     * property.
     */
    private int firstAttribute;
    private int secondAttribute;
    private int thirdAttribute;
    private int fourthAttribute;
    /**
     * 3 while the buy box opens, 1 for the purchase prompt, 2 for the not-enough-money notice.
     */
    private byte buyMessageState;
    /**
     * Price of one cloth, compared with money once the buy box is open and taken off when a
     * purchase is confirmed.
     */
    private int clothPrice = 300;
    private SpriteAnimation audioLetter1;
    private SpriteAnimation audioLetter2;
    private SpriteAnimation replayLetter1;
    private SpriteAnimation replayLetter2;
    private SpriteAnimation audioOnLetter;
    private SpriteAnimation audioOffLetter;
    private SpriteAnimation replayOnLetter;
    private SpriteAnimation replayOffLetter;
    private SpriteAnimation audioBack;
    private SpriteAnimation replayBack;
    private SpriteAnimation audioOnBack;
    private SpriteAnimation replayOnBack;
    private SpriteAnimation audioArrowLeft;
    private SpriteAnimation audioArrowRight;
    private SpriteAnimation replayArrowLeft;
    private SpriteAnimation replayArrowRight;
    private FrameSequence mainSetupInfo;
    private byte mainSetupState;
    private AnimatedSprite mainSetupZoom;
    private AnimatedSprite helpZoom;
    /**
     * 0 while the hero edit screen slides in, 1 for input, 2 while the locked-cloth message shows.
     */
    private byte heroEditState;
    /**
     * 0 while the buy cloth screen slides in, 1 for input, 2 while the buy message runs.
     */
    private byte buyClothState;
    /**
     * Player whose picks the next confirm commits in handlePlayerKeys. It is copied from
     * editingPlayer only when a state 6 move between players finishes.
     */
    private byte editingSlot;
    /**
     * Read in enterStory from initposition2 value 14; public, so code outside this class can read
     * it.
     */
    public int storyOffset;
    /**
     * 3 right after enterStory, which the next update turns into 0 with the scroll reset; 0
     * scrolls the text, 1 runs the talkers, and 2 leaves for hero edit.
     */
    private byte storyPhase;
    private SpriteLayer disableInfo;
    private MeshTable imageBank;
    /**
     * Last unlocked cloth and head the cursor reached. They differ from clothIndex and headIndex
     * while the cursor rests on a locked item, and they are what the body preview and the commits
     * use.
     */
    private int selectedCloth;
    private int selectedHead;
    private FrameSequence newStoryInfo;
    /**
     * Talker box and screenGap values read from the story sequence in enterStory; package visible.
     */
    int talkerX;
    int talkerY;
    int talkerW;
    int talkerH;
    int talkerRowGap;
    int talkerIndex;
    int talkerBoxX;
    int talkerBoxY;
    int talkerBoxW;
    int talkerBoxH;
    int talkerDx;
    int talkerDy;
    int screenGapX;
    int screenGapY;
    int screenGapW;
    int screenGapH;
    int screenGapRow;
    int screenGapCol;
    int screenGapLeft;
    int screenGapRight;
    int screenGapTop;
    int screenGapBottom;
    int screenGapOffset;
    /**
     * Ten values from initposition3 entries 5..14. Entries 0 and 1 place titles relative to the
     * top bar, 2 and 3 place the ok and cancel words relative to the bottom bar, and 7, 8 and 9
     * place the player edit title letters relative to littleHead.
     */
    private int[] layoutOffsets = new int[10];
    /**
     * Each flag is set once the matching scene's sprites are built, so that re-entering the scene
     * only resets them.
     */
    private boolean buyClothLoaded;
    private boolean mainHelpLoaded;
    private boolean editPropLoaded;
    private boolean setupLoaded;
    private boolean modeSelectLoaded;
    private boolean storySelectLoaded;
    private boolean storyLoaded;
    private boolean playerEditInit;
    private boolean sceneSelectLoaded;
    private boolean helpLoaded;
    private boolean aboutLoaded;
    private boolean storyDataLoaded;
    private boolean profileLoaded;
    /**
     * headSequence is null when the head sequence is missing, which skips the ball and head
     * drawing and makes the main menu interactive at once; otherPositions holds the layout layers.
     */
    private FrameSequence headSequence;
    private FrameSequence otherPositions;
    private FrameSequence background;

    /**
     * Only delegates to the superclass; declared final, so no further subclass can override it.
     */
    public final void computeHashes() {
        super.computeHashes();
    }

    /**
     * Reads the player records once: an int count followed by that many FileHeader records from
     * /map/playermanager.xma. Nothing happens when players are already loaded or the stream cannot
     * be opened.
     */
    private void loadPlayers() {
        DataInputStream stream;
        if (storyScreen.players == null && (stream = GameLoop.platform.openStream("/map/playermanager.xma")) != null) {
            try {
                int count;
                // A count of 0 leaves storyScreen.players null, so the next call reads the file
                // again.
                if ((count = stream.readInt()) != 0) {
                    storyScreen.players = new FileHeader[count];
                    for (int i = 0; i < count; i++) {
                        storyScreen.players[i] = new FileHeader();
                        storyScreen.players[i].read(stream);
                    }
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies the saved cloth and the four attributes from the profile onto the player found by
     * StoryScreen.milaiHash, and reloads money. profile must already be set, which loadMainMenu
     * does outside simpleMenu.
     */
    private void loadProfilePlayer() {
        storyScreen.player1 = storyScreen.findPlayerById(StoryScreen.milaiHash);
        storyScreen.player1.clothIndex = profile.getCloth();
        storyScreen.player1.firstAttribute = profile.getFirstAttribute();
        storyScreen.player1.secondAttribute = profile.getSecondAttribute();
        storyScreen.player1.fourthAttribute = profile.getFourthAttribute();
        storyScreen.player1.thirdAttribute = profile.getThirdAttribute();
        money = profile.getMoney();
    }

    /**
     * Builds everything the main menu needs, in an order later steps depend on. Screen settings
     * come first because every layout uses the sizes; then buttons, labels, heads, layout offsets,
     * background, zooms and bars; the profile is loaded on the first call only.
     */
    public final void loadMainMenu() {
        super.loadMainMenu();
        FrameSequence screen;
        // Screen layer entries 5..12 hold the screen size and mode switches, which are copied into
        // StoryScreen statics; applySettings runs only after all of them are set.
        if ((screen = getSequence("screen".hashCode())) != null) {
            SpriteLayer screenLayer = screen.getLayer("screen".hashCode());
            StoryScreen.screenWidth = screenLayer.values[5];
            StoryScreen.screenHeight = screenLayer.values[6];
            StoryScreen.layoutMode = screenLayer.values[8];
            StoryScreen.demoMode = screenLayer.values[9];
            StoryScreen.sceneMode = screenLayer.values[10];
            StoryScreen.sameCloth = screenLayer.values[11];
            StoryScreen.teamMode = screenLayer.values[12];
            StoryScreen.applySettings();
            // Value 13 equal to 1 turns plain mode on; this method never turns it off.
            if (screenLayer.values[13] == 1) {
                StoryScreen.plainMode = true;
            }
            // Halving by shift, e.g. a 240 by 320 screen gives the centre 120, 160, cached both in
            // StoryScreen and in this scene.
            StoryScreen.screenCenterX = StoryScreen.screenWidth >> 1;
            StoryScreen.screenCenterY = StoryScreen.screenHeight >> 1;
            screenWidth = StoryScreen.screenWidth;
            screenHeight = StoryScreen.screenHeight;
            screenCenterX = StoryScreen.screenCenterX;
            screenCenterY = StoryScreen.screenCenterY;
            if (screenLayer.values[7] == 0) {
                animateButtons = false;
            }
            SpriteLayer scoreLayer;
            // The score layer is optional; when it is present, nonzero entries 5 and 6 set the
            // score and record flags.
            if ((scoreLayer = screen.getLayer("score".hashCode())) != null) {
                StoryScreen.scoreFlag = scoreLayer.values[5] != 0;
                StoryScreen.recordFlag = scoreLayer.values[6] != 0;
            }
        }
        background = getSequence("background".hashCode());
        // Under simpleMenu no buttons, focus or labels are made; drawRoot then renders the frame
        // directly, and the update paths read frame.itemCount.
        if (!StoryScreen.simpleMenu) {
            FrameSequence mainButtons = getSequence("mainbuttons".hashCode());
            SpriteLayer clip = mainButtons.getLayer("btnclip".hashCode());
            int clipX = clip.values[5];
            int clipY = clip.values[6];
            int clipWidth = clip.values[7];
            int clipHeight = clip.values[8];
            int buttonX = clip.values[9];
            int buttonY = clip.values[10];
            int buttonGap = clip.values[11];
            int startSpeed = clip.values[12];
            int imageId = clip.values[16];
            buttonSpeed = startSpeed;
            Sized buttonImage = getImage(imageId);
            // One button per layer of the current frame, all sharing one clip and stacked
            // buttonGap apart, e.g. buttonY 80 with gap 30 gives y 80, 110, 140 and so on.
            menuButtons = new SpriteAnimation[frame.layers.length];
            for (int i = 0; i < menuButtons.length; i++) {
                menuButtons[i] = new SpriteAnimation();
                menuButtons[i].setImage(buttonImage);
                menuButtons[i].setClip(clipX, clipY, clipWidth, clipHeight);
                menuButtons[i].setPosition(0, buttonX, buttonY + i * buttonGap, 10);
            }
            Sized menuImage = getImage("mainmenu2".hashCode());
            // link the buttons into a vertical chain
            for (int i = 0; i < menuButtons.length; i++) {
                if (i == 0) {
                    menuButtons[i].setPrevious(null);
                } else {
                    menuButtons[i].setPrevious(menuButtons[i - 1]);
                }
                if (i == menuButtons.length - 1) {
                    menuButtons[i].setNext(null);
                } else {
                    menuButtons[i].setNext(menuButtons[i + 1]);
                }
            }
            // Each button's move range sits in the buttons layer 13 entries before the previous
            // button's: entries 74 and 76 for button 0, down to 9 and 11 for button 5. All share
            // the start value at entry 70. Buttons 0..4 are set unconditionally, so at least five
            // are needed.
            SpriteLayer buttons = mainButtons.getLayer("buttons".hashCode());
            int rangeStart = buttons.values[70];
            int range0From = buttons.values[74];
            int range0To = buttons.values[76];
            int range1From = buttons.values[61];
            int range1To = buttons.values[63];
            int range2From = buttons.values[48];
            int range2To = buttons.values[50];
            int range3From = buttons.values[35];
            int range3To = buttons.values[37];
            int range4From = buttons.values[22];
            int range4To = buttons.values[24];
            int range5From = buttons.values[9];
            int range5To = buttons.values[11];
            menuButtons[0].setMoveRange(rangeStart, range0From, range0To);
            menuButtons[1].setMoveRange(rangeStart, range1From, range1To);
            menuButtons[2].setMoveRange(rangeStart, range2From, range2To);
            menuButtons[3].setMoveRange(rangeStart, range3From, range3To);
            menuButtons[4].setMoveRange(rangeStart, range4From, range4To);
            if (menuButtons.length >= 6) {
                menuButtons[5].setMoveRange(rangeStart, range5From, range5To);
            }
            // Focus sprite clip from entries 5..8, its bound offsets from 11 and 12, and its start
            // and jump speeds from 13 and 14.
            SpriteLayer focusLayer = mainButtons.getLayer("btnfocus".hashCode());
            int focusClipX = focusLayer.values[5];
            int focusClipY = focusLayer.values[6];
            int focusClipWidth = focusLayer.values[7];
            int focusClipHeight = focusLayer.values[8];
            focusRightOffset = focusLayer.values[11];
            focusLeftOffset = focusLayer.values[12];
            int focusStartSpeed = focusLayer.values[13];
            focusJumpSpeed = focusLayer.values[14];
            focusSpeed = focusStartSpeed;
            focusButton = new SpriteAnimation();
            focusButton.setImage(menuImage);
            focusButton.setClip(focusClipX, focusClipY, focusClipWidth, focusClipHeight);
            focusButton.setPosition(0, 0, 0, 10);
            focusButton.setSpeed(focusStartSpeed, 0);
            focusButton.setImage(menuImage);
            // Placed after the focus button exists, because resetButtons positions it over the
            // selected button.
            resetMainMenu();
            Sized letters = getImage("mainletter2".hashCode());
            SpriteAnimation quickGame = null;
            SpriteAnimation startGame = null;
            SpriteAnimation moreGame = null;
            SpriteAnimation setup = null;
            SpriteAnimation help = null;
            SpriteAnimation exit = null;
            // Each label layer is optional and gives its clip in entries 5..8 and its position in
            // 9..10; only the quikgame layer also carries the label offsets shared by every list.
            FrameSequence mainMenu = getSequence(MAIN_MENU);
            SpriteLayer layer;
            if ((layer = mainMenu.getLayer("quikgame".hashCode())) != null) {
                quickGame = new SpriteAnimation();
                int x = layer.values[5];
                int y = layer.values[6];
                int width = layer.values[7];
                int height = layer.values[8];
                int posX = layer.values[9];
                int posY = layer.values[10];
                labelOffset = layer.values[11];
                focusLabelOffset = layer.values[12];
                quickGame.setClip(x, y, width, height);
                quickGame.setPosition(0, posX, posY, 3);
                quickGame.setImage(letters);
            }
            if ((layer = mainMenu.getLayer("startgame".hashCode())) != null) {
                startGame = new SpriteAnimation();
                int x = layer.values[5];
                int y = layer.values[6];
                int width = layer.values[7];
                int height = layer.values[8];
                int posX = layer.values[9];
                int posY = layer.values[10];
                startGame.setClip(x, y, width, height);
                startGame.setPosition(0, posX, posY, 3);
                startGame.setImage(letters);
            }
            if ((layer = mainMenu.getLayer("moregame".hashCode())) != null) {
                moreGame = new SpriteAnimation();
                int x = layer.values[5];
                int y = layer.values[6];
                int width = layer.values[7];
                int height = layer.values[8];
                int posX = layer.values[9];
                int posY = layer.values[10];
                moreGame.setClip(x, y, width, height);
                moreGame.setPosition(0, posX, posY, 3);
                moreGame.setImage(letters);
            }
            if ((layer = mainMenu.getLayer("setup".hashCode())) != null) {
                setup = new SpriteAnimation();
                int x = layer.values[5];
                int y = layer.values[6];
                int width = layer.values[7];
                int height = layer.values[8];
                int posX = layer.values[9];
                int posY = layer.values[10];
                // The setup label takes its image from entry 16 instead of the shared letter
                // image.
                setup.setImage(getImage(layer.values[16]));
                setup.setClip(x, y, width, height);
                setup.setPosition(0, posX, posY, 3);
            }
            if ((layer = mainMenu.getLayer("help".hashCode())) != null) {
                help = new SpriteAnimation();
                int x = layer.values[5];
                int y = layer.values[6];
                int width = layer.values[7];
                int height = layer.values[8];
                int posX = layer.values[9];
                int posY = layer.values[10];
                help.setImage(letters);
                help.setClip(x, y, width, height);
                help.setPosition(0, posX, posY, 3);
            }
            if ((layer = mainMenu.getLayer("exit".hashCode())) != null) {
                exit = new SpriteAnimation();
                int x = layer.values[5];
                int y = layer.values[6];
                int width = layer.values[7];
                int height = layer.values[8];
                int posX = layer.values[9];
                int posY = layer.values[10];
                exit.setImage(letters);
                exit.setClip(x, y, width, height);
                exit.setPosition(0, posX, posY, 3);
            }
            // Label order matches the buttons top to bottom, so a menu without moregame has five
            // labels, with setup, help and exit in rows 2 to 4.
            if (moreGame != null) {
                buttonLabels = new SpriteAnimation[]{quickGame, startGame, moreGame, setup, help, exit};
            } else {
                buttonLabels = new SpriteAnimation[]{quickGame, startGame, setup, help, exit};
            }
        }
        loadHeads();
        otherPositions = getSequence("otherposition".hashCode());
        if (otherPositions != null) {
            // Copies entries 5..14 of initposition3 into layoutOffsets, e.g. values[5] becomes
            // layoutOffsets[0].
            SpriteLayer initPos3 = otherPositions.getLayer("initposition3".hashCode());
            for (int i = 0; i < 10; i++) {
                layoutOffsets[i] = initPos3.values[i + 5];
            }
        }
        loadBackground();
        mainMenuState = 0;
        // The full menu gets messageZoom, sceneMessageZoom and textZoom; simpleMenu only gets the
        // pause textZoom, so the message zooms exist only in the full menu.
        if (!StoryScreen.simpleMenu) {
            createZooms();
        } else {
            createPauseZoom();
        }
        if (!StoryScreen.plainMode) {
            createBars();
        }
        // Players and profile load once per instance. Under simpleMenu profile stays null, which
        // is why startQuickGame checks it.
        if (!profileLoaded) {
            loadPlayers();
            if (!StoryScreen.simpleMenu) {
                // unlockHeads needs the profile; it writes the head unlock table from the saved
                // level.
                profile = storyScreen.getSaveData();
                unlockHeads();
            }
            profileLoaded = true;
        }
    }

    /**
     * Under plainMode textZoom is an empty sprite, so later reset and draw calls still have an
     * object. Otherwise it shows the pause image centred on screen, spanning its full width and
     * height, and starts paused.
     */
    private void createPauseZoom() {
        if (StoryScreen.plainMode) {
            textZoom = new AnimatedSprite();
            return;
        }
        Sized pauseImage = getImage("pauseback".hashCode());
        textZoom = new AnimatedSprite();
        textZoom.image = pauseImage;
        textZoom.setPosition(screenCenterX, screenCenterY, 0, 3);
        textZoom.setSpanX(0, pauseImage.getWidth());
        textZoom.setMiddleY(0, pauseImage.getHeight());
        textZoom.setStep(5, 5);
        textZoom.setDuration(1000);
        textZoom.paused = true;
    }

    /**
     * Message zoom size, steps and centre come from the modezoom layer. sceneMessageZoom copies
     * it, so the scene select box opens and closes apart from the buy and story boxes. The text
     * zoom uses the textzoom layer and starts reset.
     */
    private void createZooms() {
        SpriteLayer modeZoomLayer = getSequence("modeZoom".hashCode()).getLayer("modezoom".hashCode());
        Sized menuImage = getImage("mainmenu2".hashCode());
        int minX = modeZoomLayer.values[5];
        int minY = modeZoomLayer.values[6];
        int maxX = modeZoomLayer.values[7];
        int maxY = modeZoomLayer.values[8];
        int stepX = modeZoomLayer.values[11];
        int stepY = modeZoomLayer.values[12];
        messageZoom = new AnimatedSprite();
        messageZoom.image = menuImage;
        messageZoom.setWidthRange(minX, maxX);
        messageZoom.setHeightRange(minY, maxY);
        messageZoom.setStep(stepX, stepY);
        messageZoom.setPosition(screenCenterX, screenCenterY, 3, 3);
        sceneMessageZoom = new AnimatedSprite();
        sceneMessageZoom.copyFrom(messageZoom);
        SpriteLayer textZoomLayer = getSequence("textZoom".hashCode()).getLayer("textzoom".hashCode());
        int textMinX = textZoomLayer.values[5];
        int textMinY = textZoomLayer.values[6];
        int textMaxX = textZoomLayer.values[7];
        int textMaxY = textZoomLayer.values[8];
        int textX = textZoomLayer.values[9];
        int textY = textZoomLayer.values[10];
        int textStepX = textZoomLayer.values[11];
        int textStepY = textZoomLayer.values[12];
        textZoom = new AnimatedSprite();
        textZoom.image = menuImage;
        textZoom.setCentredX(textMinX, textMaxX);
        textZoom.setCentredY(textMinY, textMaxY);
        textZoom.setStep(textStepX, textStepY);
        textZoom.setPosition(textX, textY, 3, 20);
        textZoom.reset();
    }

    /**
     * storyScreen must be set first, because loadMainMenu reads and fills its players;
     * pendingState 2 is set only after loading.
     */
    public final void onEnter() {
        if (storyScreen == null) {
            storyScreen = (StoryScreen) GameLoop.currentScreen;
        }
        storyScreen.loadMusic();
        storyScreen.resumeMusic();
        loadMainMenu();
        pendingState = 2;
    }

    /**
     * Builds the sprite bank once from the shared image arrays and /gui/mainbuttons.xma. Every
     * imageBank.getSprite call needs it first. The mode, help and setup list entries call this
     * method, and the player edit, scene select and setup paths are reached through one of them.
     */
    private void loadImageBank() {
        if (imageBank == null) {
            imageBank = new MeshTable();
            imageBank.setImages(images);
            imageBank.setImageIds(imageIds);
            imageBank.load("/gui/mainbuttons.xma");
        }
    }

    /**
     * Builds the scene select sprites once from the bank. Each entry then restarts the top and
     * bottom bars and the scene zoom and returns to state 0, so the zoom opens again.
     */
    private void enterSceneSelect() {
        if (!sceneSelectLoaded) {
            sceneSelectZoom = new AnimatedSprite();
            SpriteAnimation zoomInfo = imageBank.getSprite("sceneSelectZoom".hashCode());
            sceneSelectZoom.image = zoomInfo.image;
            sceneSelectZoom.setCentredX(zoomInfo.srcX, zoomInfo.srcWidth);
            sceneSelectZoom.setCentredY(zoomInfo.srcY, zoomInfo.srcHeight);
            sceneSelectZoom.setStep(zoomInfo.speed, zoomInfo.speed);
            sceneSelectZoom.setPosition(zoomInfo.x, zoomInfo.y, zoomInfo.transform, zoomInfo.anchor);
            sceneLetter = imageBank.getSprite("sceneselectletter".hashCode());
            arrowAnim = new AnimationPlayer();
            arrowAnim.load("/gui/arrow.xma", this, imageBank.getImage("playeredit".hashCode()));
            arrowAnim.play("arrow".hashCode());
            SpriteAnimation arrowInfo = imageBank.getSprite("sceneSelectArrow".hashCode());
            arrowAnim.setPosition(arrowInfo.srcX, arrowInfo.srcY);
            scenePhotos = new SpriteAnimation[3];
            scenePhotos[0] = imageBank.getSprite("scenesPhotos1".hashCode());
            scenePhotos[1] = imageBank.getSprite("scenesPhotos2".hashCode());
            scenePhotos[2] = imageBank.getSprite("scenesPhotos3".hashCode());
            // The photo clip rectangle takes its x from photo 0's restValue, its width from photo
            // 1's restValue, and its y and height from photo 0.
            scenePhotoX = scenePhotos[0].restValue;
            scenePhotoY = scenePhotos[0].y;
            scenePhotoW = scenePhotos[1].restValue;
            scenePhotoH = scenePhotos[0].srcHeight;
            sceneNames = new SpriteAnimation[3];
            sceneNames[0] = imageBank.getSprite("sceneNames1".hashCode());
            sceneNames[1] = imageBank.getSprite("sceneNames2".hashCode());
            sceneNames[2] = imageBank.getSprite("sceneNames3".hashCode());
            disableInfo = getSequence(SCENE_SELECT).getLayer("disableinfo".hashCode());
            sceneSelectButton = imageBank.getSprite("sceneSelectButton".hashCode());
            sceneSelectLoaded = true;
        }
        letterBoardTop.reset();
        letterBoardBottom.reset();
        sceneSelectZoom.reset();
        sceneState = 0;
    }

    /**
     * Covers the screen with the shade tile in a grid, e.g. 4 columns and 5 rows of 60 by 64
     * pixels cover 240 by 320. drawRgb is told the data has alpha, so the scene shows through.
     */
    private void drawShade(Graphics2 g) {
        for (int row = 0; row < shadeRows; row++) {
            for (int col = 0; col < shadeCols; col++) {
                int x = col * shadeWidth;
                int y = row * shadeHeight;
                g.drawRgb(shadePixels, 0, shadeWidth, x, y, shadeWidth, shadeHeight, true);
            }
        }
    }

    /**
     * Builds once the sprites and values shared by player edit, hero edit, buy cloth and edit
     * property: the head and cloth rings, zooms, bar and word geometry, focus markers, lock icon,
     * titles, money digits and the shade tile. Later calls return at once.
     */
    private void loadPlayerEdit() {
        if (playerEditInit) {
            return;
        }
        playerHeadBar = imageBank.getSprite("playerEditHeadBar".hashCode());
        playerBottomBar = imageBank.getSprite("playerEditBottom".hashCode());
        headBarSpeed = playerHeadBar.speed;
        bottomBarSpeed = playerBottomBar.speed;
        FrameSequence playerEdit = getSequence(PLAYER_EDIT);
        SpriteLayer playerZoomLayer = playerEdit.getLayer("playerzoom".hashCode());
        int minX = playerZoomLayer.values[5];
        int minY = playerZoomLayer.values[6];
        int maxX = playerZoomLayer.values[7];
        int maxY = playerZoomLayer.values[8];
        int zoomX = playerZoomLayer.values[9];
        int zoomY = playerZoomLayer.values[10];
        int stepX = playerZoomLayer.values[11];
        int stepY = playerZoomLayer.values[12];
        Sized menuImage = getImage("mainmenu2".hashCode());
        playerZoom = new AnimatedSprite();
        playerZoom.setImage(menuImage);
        playerZoom.setWidthRange(minX, maxX);
        playerZoom.setHeightRange(minY, maxY);
        playerZoom.setStep(stepX, stepY);
        playerZoom.setPosition(zoomX, zoomY, 3, 20);
        SpriteLayer propertyZoomLayer = playerEdit.getLayer("playerEditPropertyZoom".hashCode());
        int propMinX = propertyZoomLayer.values[5];
        int propMinY = propertyZoomLayer.values[6];
        int propMaxX = propertyZoomLayer.values[7];
        int propMaxY = propertyZoomLayer.values[8];
        int propX = propertyZoomLayer.values[9];
        int propY = propertyZoomLayer.values[10];
        int propStepX = propertyZoomLayer.values[11];
        int propStepY = propertyZoomLayer.values[12];
        Sized propertyImage = getImage("mainmenu2".hashCode());
        propertyZoom = new AnimatedSprite();
        propertyZoom.setImage(propertyImage);
        propertyZoom.setWidthRange(propMinX, propMaxX);
        propertyZoom.setHeightRange(propMinY, propMaxY);
        propertyZoom.setStep(propStepX, propStepY);
        propertyZoom.setPosition(propX, propY, 3, 20);
        SpriteLayer headsPos = playerEdit.getLayer("girlHeadsSomePos".hashCode());
        girlHeadX = headsPos.values[5];
        girlHeadY = headsPos.values[6];
        girlHeadStep = headsPos.values[7];
        Sized headsImage = imageBank.getImage("girlhead3".hashCode());
        // The head strip holds eight equal frames side by side, e.g. 320 pixels wide gives 40 per
        // head.
        int headWidth = headsImage.getWidth() / 8;
        int headHeight = headsImage.getHeight();
        girlHeads = new SpriteAnimation[8];
        for (int i = 0; i < girlHeads.length; i++) {
            girlHeads[i] = new SpriteAnimation();
            girlHeads[i].setImage(headsImage);
            girlHeads[i].setClip(i * headWidth, 0, headWidth, headHeight);
            int targetX = girlHeadX + i * girlHeadStep;
            // Heads start one screen width right of their slot and slide left into it; e.g.
            // girlHeadX 20, step 40 and width 240 take head 2 from 340 to 100.
            int startX = screenWidth + targetX;
            girlHeads[i].setPosition(0, startX, girlHeadY, 20);
            girlHeads[i].setMoveRange(startX, targetX, targetX);
            girlHeads[i].setDirection((byte) -1, (byte) 0);
            girlHeads[i].setSpeed(headBarSpeed, 0);
        }
        SpriteLayer clothesPos = playerEdit.getLayer("girlClothesSomePos".hashCode());
        clothX = clothesPos.values[5];
        clothY = clothesPos.values[6];
        clothStep = clothesPos.values[7];
        Sized clothImage = imageBank.getImage("cloth".hashCode());
        clothes = new SpriteAnimation[4];
        int clothWidth = clothImage.getWidth() / 4;
        int clothHeight = clothImage.getHeight();
        for (int i = 0; i < clothes.length; i++) {
            clothes[i] = new SpriteAnimation();
            clothes[i].setImage(clothImage);
            clothes[i].setClip(i * clothWidth, 0, clothWidth, clothHeight);
            int targetX = clothX + i * clothStep;
            // Clothes enter the other way: they start one screen width left of their slot and
            // slide right.
            int startX = targetX - screenWidth;
            clothes[i].setPosition(0, startX, clothY, 20);
            clothes[i].setMoveRange(startX, targetX, targetX);
            clothes[i].setDirection((byte) 1, (byte) 0);
            clothes[i].setSpeed(bottomBarSpeed, 0);
        }
        SpriteLayer attrLayer = playerEdit.getLayer("playerEditAttr".hashCode());
        attrBarX = attrLayer.values[5];
        attrBarY = attrLayer.values[6];
        attrBarStep = attrLayer.values[7];
        attrBarClipX = attrLayer.values[8];
        attrBarCapWidth = attrLayer.values[9];
        attrBarHeight = attrLayer.values[10];
        attrBarClipY = attrLayer.values[11];
        attrBarClipStep = attrLayer.values[12];
        attrBarFillX = attrLayer.values[13];
        attrBarLength = attrLayer.values[14];
        SpriteLayer attrWordLayer = playerEdit.getLayer("playerEditAttrWord".hashCode());
        attrWordStep = attrWordLayer.values[5];
        attrWordLineGap = attrWordLayer.values[6];
        attrWordX = attrWordLayer.values[7];
        attrWordY = attrWordLayer.values[8];
        SpriteLayer editWordLayer = getSequence(EDIT_PROPERTY).getLayer("editPropAttrWord".hashCode());
        editWordClipX = editWordLayer.values[5];
        editWordClipY = editWordLayer.values[6];
        editWordWidth = editWordLayer.values[7];
        editWordHeight = editWordLayer.values[8];
        // The player edit word strip reuses the edit property clip values, so both screens take
        // the same words from the letter image.
        attrWordClipX = editWordClipX;
        attrWordClipY = editWordClipY;
        attrWordWidth = editWordWidth;
        attrWordHeight = editWordHeight;
        letterImage = getImage("mainletter2".hashCode());
        playerFocus = imageBank.getSprite("playerEditFocus".hashCode());
        focusX = playerFocus.startX;
        focusY = playerFocus.y;
        defaultFocus = imageBank.getSprite("playerEditFocusDefault".hashCode());
        defaultFocusX = defaultFocus.startX;
        defaultFocusY = defaultFocus.y;
        // Ring wrap bounds, e.g. girlHeadX 20 and step 40 give minX -20 and maxX 260 for eight
        // heads; with four clothes the cloth bounds are clothX and clothX plus three steps.
        girlHeadMinX = girlHeadX - girlHeadStep;
        girlHeadMaxX = girlHeadX + (girlHeads.length - 2) * girlHeadStep;
        clothMaxX = clothX + clothStep * 3;
        clothMinX = clothX - (clothes.length - 4) * clothStep;
        girlBody = imageBank.getSprite("girlbody".hashCode());
        editHeads = new SpriteAnimation[8];
        editHeads[0] = imageBank.getSprite("editHead1".hashCode());
        editHeads[1] = imageBank.getSprite("editHead2".hashCode());
        editHeads[2] = imageBank.getSprite("editHead3".hashCode());
        editHeads[3] = imageBank.getSprite("editHead4".hashCode());
        editHeads[4] = imageBank.getSprite("editHead5".hashCode());
        editHeads[5] = imageBank.getSprite("editHead6".hashCode());
        editHeads[6] = imageBank.getSprite("editHead7".hashCode());
        editHeads[7] = imageBank.getSprite("editHead8".hashCode());
        editCloths = new SpriteAnimation[4];
        editCloths[0] = imageBank.getSprite("editcloth1".hashCode());
        editCloths[1] = imageBank.getSprite("editcloth2".hashCode());
        editCloths[2] = imageBank.getSprite("editcloth3".hashCode());
        editCloths[3] = imageBank.getSprite("editcloth4".hashCode());
        littleHead = imageBank.getSprite("playeredit_littlehead".hashCode());
        lockIcon = new SpriteAnimation();
        Sized lockImage = imageBank.getImage("lock".hashCode());
        lockIcon.setImage(lockImage);
        lockIcon.setClip(0, 0, lockImage.getWidth(), lockImage.getHeight());
        lockIcon.setPosition(0, 0, 0, 3);
        // Half of a head or cloth size, added to an item's position to place the lock icon on it.
        headLockX = girlHeads[0].srcWidth >> 1;
        headLockY = girlHeads[0].srcHeight >> 1;
        clothLockX = clothes[0].srcWidth >> 1;
        clothLockY = clothes[0].srcHeight >> 1;
        titleLetters = new SpriteAnimation[4];
        titleLetters[0] = imageBank.getSprite("playerEditTitleLetters1".hashCode());
        titleLetters[1] = imageBank.getSprite("playerEditTitleLetters2".hashCode());
        titleLetters[2] = imageBank.getSprite("playerEditTitleLetters3".hashCode());
        titleLetters[3] = imageBank.getSprite("playerEditTitleLetters4".hashCode());
        titleOne = imageBank.getSprite("playerEditTitleOne".hashCode());
        titleTwo = imageBank.getSprite("playerEditTitleTwo".hashCode());
        attrBarImage = imageBank.getImage("playeredit".hashCode());
        FrameSequence disableEditInfo = getSequence("disableplayereditinfo".hashCode());
        disableHead = disableEditInfo.getLayer("disablehead".hashCode());
        disableCloth = disableEditInfo.getLayer("disablecloth".hashCode());
        heroHead = imageBank.getSprite("herohead".hashCode());
        heroPoint = imageBank.getSprite("heroPoint".hashCode());
        digits = new byte[6];
        numberImage = imageBank.getImage("cocotext2".hashCode());
        SpriteLayer editHero = getSequence(EDIT_PROPERTY).getLayer("editPropHero".hashCode());
        editHeroHeadY = editHero.values[5];
        editHeroPointY = editHero.values[6];
        editMoneyY = editHero.values[7];
        FrameSequence mainButtons = getSequence("mainbuttons".hashCode());
        SpriteLayer heroPointLayer = mainButtons.getLayer("heropoint".hashCode());
        moneyClipX = heroPointLayer.values[5];
        moneyClipY = heroPointLayer.values[6];
        moneyDigitWidth = heroPointLayer.values[7];
        moneyDigitHeight = heroPointLayer.values[8];
        moneyX = heroPointLayer.values[9];
        moneyY = heroPointLayer.values[10];
        moneySpacing = heroPointLayer.values[11];
        // Money starts one screen width right of moneyX, and updateMoneyPosition slides it back.
        moneyDrawX = moneyX + screenWidth;
        playerEditInit = true;
        SpriteLayer attrNumLayer = mainButtons.getLayer("heroattributenum".hashCode());
        attrNumClipX = attrNumLayer.values[5];
        attrNumClipY = attrNumLayer.values[6];
        attrNumDigitWidth = attrNumLayer.values[7];
        attrNumDigitHeight = attrNumLayer.values[8];
        attrNumX = attrNumLayer.values[9];
        attrNumY = attrNumLayer.values[10];
        attrNumSpacing = attrNumLayer.values[11];
        attrNumLineGap = attrNumLayer.values[12];
        FrameSequence positions = getSequence("otherposition".hashCode());
        SpriteLayer initPos1 = positions.getLayer("initposition1".hashCode());
        clothClipWidth = initPos1.values[5];
        headClipWidth = initPos1.values[5];
        SpriteLayer initPos2 = positions.getLayer("initposition2".hashCode());
        headScrollSpeed = initPos2.values[13];
        clothScrollSpeed = initPos2.values[13];
        clipStartX = getSequence("otherposition".hashCode()).getLayer("initposition4".hashCode()).values[5];
        SpriteLayer shadeLayer = getSequence("otherposition".hashCode()).getLayer("initposition2".hashCode());
        shadeCols = shadeLayer.values[9];
        shadeRows = shadeLayer.values[10];
        shadeWidth = shadeLayer.values[11];
        shadeHeight = shadeLayer.values[12];
        // drawShade reads these values, so it draws correctly only after this method has run.
        shadePixels = new int[shadeWidth * shadeHeight];
        // translucent ARGB tile used to dim the screen behind message boxes
        for (int i = 0; i < shadePixels.length; i++) {
            shadePixels[i] = 0x70555555;
        }
    }

    /**
     * Lays the cloth ring out around clothIndex: the chosen cloth at slot 2, then one and two
     * steps right, then one and two steps left, each starting one screen width to the left. With
     * four clothes both loops reach the cloth two steps away, and the left loop wins because it
     * runs last; e.g. clothIndex 1 puts 2 and 0 beside it and 3 two steps left.
     */
    private void layoutClothes() {
        clothClipHeight = clothes[0].srcHeight;
        // The clip starts one screen width left of clipStartX and slideClothesIn moves it back, so
        // clothes show as they arrive.
        clothClipX = clipStartX - screenWidth;
        clothClipY = clothY;
        int targetX = clothX + 2 * clothStep;
        int startX = targetX - screenWidth;
        clothes[clothIndex].setPosition(0, startX, clothY, 20);
        clothes[clothIndex].setMoveRange(startX, targetX, targetX);
        clothes[clothIndex].setDirection((byte) 1, (byte) 0);
        clothes[clothIndex].setSpeed(bottomBarSpeed, 0);
        for (int step = 1; step < 3; step++) {
            int index;
            if ((index = clothIndex + step) >= clothes.length) {
                index -= clothes.length;
            }
            // Offsets are taken from the chosen cloth's restValue so the neighbours line up with it,
            // e.g. restValue 40 with clothStep 30 puts +1 at 70 and +2 at 100.
            int target = clothes[clothIndex].restValue + step * clothStep;
            int start = target - screenWidth;
            clothes[index].setPosition(0, start, clothY, 20);
            clothes[index].setMoveRange(start, target, target);
            clothes[index].setDirection((byte) 1, (byte) 0);
            clothes[index].setSpeed(bottomBarSpeed, 0);
        }
        int index = clothIndex;
        for (int step = 1; step < 3; step++) {
            // Walks backwards with wrap, e.g. clothIndex 0 gives 3, then 2.
            if (--index < 0) {
                index += clothes.length;
            }
            int target = clothes[clothIndex].restValue - step * clothStep;
            int start = target - screenWidth;
            clothes[index].setPosition(0, start, clothY, 20);
            clothes[index].setMoveRange(start, target, target);
            clothes[index].setDirection((byte) 1, (byte) 0);
            clothes[index].setSpeed(bottomBarSpeed, 0);
        }
    }

    /**
     * Lays the head ring out around headIndex at slot 1: two heads to its left and five to its
     * right, so all eight heads get a place. E.g. headIndex 0 puts 7 and 6 to the left and 1..5 to
     * the right. Each head starts one screen width right of its target.
     */
    private void layoutHeads() {
        headClipHeight = girlHeads[0].srcHeight;
        headClipX = clipStartX + screenWidth;
        headClipY = girlHeadY;
        int targetX = girlHeadX + girlHeadStep;
        int startX = screenWidth + targetX;
        girlHeads[headIndex].setPosition(0, startX, girlHeadY, 20);
        girlHeads[headIndex].setMoveRange(startX, targetX, targetX);
        girlHeads[headIndex].setDirection((byte) -1, (byte) 0);
        girlHeads[headIndex].setSpeed(headBarSpeed, 0);
        for (int step = 1; step < 3; step++) {
            int index;
            // Wraps below zero, e.g. headIndex 1 with step 2 gives 7.
            if ((index = headIndex - step) < 0) {
                index = girlHeads.length + index;
            }
            int target = girlHeads[headIndex].restValue - step * girlHeadStep;
            int start = screenWidth + target;
            girlHeads[index].setPosition(0, start, girlHeadY, 20);
            girlHeads[index].setMoveRange(start, target, target);
            girlHeads[index].setDirection((byte) -1, (byte) 0);
            girlHeads[index].setSpeed(headBarSpeed, 0);
        }
        int index = headIndex;
        for (int step = 1; step < 6; step++) {
            index++;
            if (index >= girlHeads.length) {
                index = 0;
            }
            int target = girlHeads[headIndex].restValue + step * girlHeadStep;
            int start = screenWidth + target;
            girlHeads[index].setPosition(0, start, girlHeadY, 20);
            girlHeads[index].setMoveRange(start, target, target);
            girlHeads[index].setDirection((byte) -1, (byte) 0);
            girlHeads[index].setSpeed(headBarSpeed, 0);
        }
    }

    /**
     * Opens the player edit flow. It loads the shared sprites, refreshes money through
     * loadProfilePlayer, and fills the four slots with players 0..3 in cloth 0. Player 1 is then
     * shown with every slide and zoom restarted in state 4.
     */
    private void enterPlayerEdit() {
        loadPlayerEdit();
        loadProfilePlayer();
        storyScreen.player1 = storyScreen.choosePlayer(0);
        storyScreen.player2 = storyScreen.choosePlayer(1);
        storyScreen.player3 = storyScreen.choosePlayer(2);
        storyScreen.player4 = storyScreen.choosePlayer(3);
        storyScreen.player1.clothIndex = 0;
        storyScreen.player2.clothIndex = 0;
        storyScreen.player3.clothIndex = 0;
        storyScreen.player4.clothIndex = 0;
        // In demo mode the four players get clothes 0..3 instead of all wearing 0.
        if (StoryScreen.demoMode == 1) {
            storyScreen.player1.clothIndex = 0;
            storyScreen.player2.clothIndex = 1;
            storyScreen.player3.clothIndex = 2;
            storyScreen.player4.clothIndex = 3;
        }
        playerEditState = 4;
        editingSlot = 0;
        // The rings show player 1's head and cloth, which are also the committed choice until the
        // cursor moves.
        headIndex = storyScreen.player1.headIndex;
        clothIndex = storyScreen.player1.clothIndex;
        selectedHead = headIndex;
        selectedCloth = clothIndex;
        layoutHeads();
        layoutClothes();
        letterBoardBottom.reset();
        playerBottomBar.reset();
        playerHeadBar.reset();
        playerZoom.reset();
        propertyZoom.reset();
        littleHead.reset();
        editingPlayer = 0;
        resetFocus();
        showAttributes = false;
        showBody = false;
        messageZoom.reset();
    }

    /**
     * Builds the top bar, the bottom bar and the ok and cancel words from the mainbuttons layers,
     * and builds nothing when that sequence is missing. The words are placed each frame by
     * updateBottomBar or updateCancelBar.
     */
    private void createBars() {
        FrameSequence mainButtons;
        if ((mainButtons = getSequence("mainbuttons".hashCode())) == null) {
            return;
        }
        Sized menuImage = getImage("mainmenu2".hashCode());
        SpriteLayer topBar = mainButtons.getLayer("topbar".hashCode());
        int x = topBar.values[5];
        int y = topBar.values[6];
        int width = topBar.values[7];
        int height = topBar.values[8];
        int posX = topBar.values[9];
        int posY = topBar.values[10];
        int speed = topBar.values[11];
        letterBoardTop = new SpriteAnimation();
        letterBoardTop.setImage(menuImage);
        letterBoardTop.setClip(x, y, width, height);
        letterBoardTop.setPosition(0, posX, posY, 0);
        // The top bar slides left from x screenWidth to 0; the bottom bar below slides right from
        // 0 to screenWidth.
        letterBoardTop.setMoveRange(screenWidth, 0, 0);
        letterBoardTop.setSpeed(speed, 0);
        letterBoardTop.setDirection((byte) -1, (byte) 0);
        SpriteLayer bottomBar = mainButtons.getLayer("bottombar".hashCode());
        int bottomX = bottomBar.values[5];
        int bottomY = bottomBar.values[6];
        int bottomWidth = bottomBar.values[7];
        int bottomHeight = bottomBar.values[8];
        int bottomPosX = bottomBar.values[9];
        int bottomPosY = bottomBar.values[10];
        int bottomSpeed = bottomBar.values[11];
        letterBoardBottom = new SpriteAnimation();
        letterBoardBottom.setImage(menuImage);
        letterBoardBottom.setClip(bottomX, bottomY, bottomWidth, bottomHeight);
        letterBoardBottom.setPosition(0, bottomPosX, bottomPosY, 40);
        letterBoardBottom.setMoveRange(0, screenWidth, screenWidth);
        letterBoardBottom.setSpeed(bottomSpeed, 0);
        letterBoardBottom.setDirection((byte) 1, (byte) 0);
        SpriteLayer okBackLayer = mainButtons.getLayer("bottombarokback".hashCode());
        int okBackX = okBackLayer.values[5];
        int okBackY = okBackLayer.values[6];
        int okBackWidth = okBackLayer.values[7];
        int okBackHeight = okBackLayer.values[8];
        okBack = new SpriteAnimation();
        okBack.setImage(menuImage);
        okBack.setClip(okBackX, okBackY, okBackWidth, okBackHeight);
        okBack.setPosition(0, 0, 0, 36);
        SpriteLayer okLayer = mainButtons.getLayer("barokletter".hashCode());
        Sized okImage = getImage(okLayer.values[16]);
        int okX = okLayer.values[5];
        int okY = okLayer.values[6];
        int okWidth = okLayer.values[7];
        int okHeight = okLayer.values[8];
        okLetter = new SpriteAnimation();
        okLetter.setImage(okImage);
        okLetter.setClip(okX, okY, okWidth, okHeight);
        okLetter.setPosition(0, 0, 0, 36);
        SpriteLayer cancelLayer = mainButtons.getLayer("barcancleletter".hashCode());
        Sized cancelImage = getImage(cancelLayer.values[16]);
        int cancelX = cancelLayer.values[5];
        int cancelY = cancelLayer.values[6];
        int cancelWidth = cancelLayer.values[7];
        int cancelHeight = cancelLayer.values[8];
        cancelLetter = new SpriteAnimation();
        cancelLetter.setImage(cancelImage);
        cancelLetter.setClip(cancelX, cancelY, cancelWidth, cancelHeight);
        cancelLetter.setPosition(0, 0, 0, 40);
    }

    /**
     * Builds the boat, wave and birds from the background sequence, each layer being optional. The
     * boat's image from entry 16 is reused for the wave and birds.
     */
    private void loadBackground() {
        background = getSequence("background".hashCode());
        if (background == null) {
            return;
        }
        Sized backgroundImage = null;
        SpriteLayer boatLayer;
        if ((boatLayer = background.getLayer("boat".hashCode())) != null) {
            int clipX = boatLayer.values[5];
            int clipY = boatLayer.values[6];
            int clipWidth = boatLayer.values[7];
            int clipHeight = boatLayer.values[8];
            int posX = boatLayer.values[9];
            int posY = boatLayer.values[10];
            boatMinX = boatLayer.values[11];
            boatMaxX = boatLayer.values[12];
            boatX = boatLayer.values[13];
            boatY = boatLayer.values[14];
            backgroundImage = getImage(boatLayer.values[16]);
            boat = new SpriteAnimation();
            boat.setImage(backgroundImage);
            boat.setClip(clipX, clipY, clipWidth, clipHeight);
            boat.setPosition(0, posX, posY, 33);
        }
        SpriteLayer waveLayer;
        if ((waveLayer = background.getLayer("wave".hashCode())) != null) {
            wave = new SpriteAnimation();
            // backgroundImage is still null here when the boat layer is absent.
            wave.setImage(backgroundImage);
            int clipY = waveLayer.values[6];
            int clipWidth = waveLayer.values[7];
            int clipHeight = waveLayer.values[8];
            int posX = waveLayer.values[9];
            int posY = waveLayer.values[10];
            waveMinX = waveLayer.values[11];
            waveMaxX = waveLayer.values[12];
            waveX = waveLayer.values[13];
            waveSpeed = waveLayer.values[14];
            wave.setClip(0, clipY, clipWidth, clipHeight);
            wave.setPosition(0, posX, posY, 0);
        }
        SpriteLayer birdLayer;
        if ((birdLayer = background.getLayer("bird".hashCode())) != null) {
            // The three birds share the bounce box and speed; their clips come from three 13-entry
            // records starting at 31, 18 and 5.
            birds = new SpriteAnimation[3];
            birdRangeX = birdLayer.values[37];
            birdRangeY = birdLayer.values[38];
            for (int i = 0; i < birds.length; i++) {
                birds[i] = new SpriteAnimation();
                birds[i].setImage(backgroundImage);
                birds[i].setMoveRange(0, birdRangeX, 0);
                birds[i].setVerticalRange(0, birdRangeY, 0);
                birds[i].setSpeed(birdSpeedX, birdSpeedY);
                birds[i].setDirection((byte) 1, (byte) 3);
            }
            int clipX0 = birdLayer.values[31];
            int clipY0 = birdLayer.values[32];
            int width0 = birdLayer.values[33];
            int height0 = birdLayer.values[34];
            int posX0 = birdLayer.values[35];
            int posY0 = birdLayer.values[36];
            birds[0].setClip(clipX0, clipY0, width0, height0);
            birds[0].setPosition(0, posX0, posY0, 0);
            int clipX1 = birdLayer.values[18];
            int clipY1 = birdLayer.values[19];
            int width1 = birdLayer.values[20];
            int height1 = birdLayer.values[21];
            int posX1 = birdLayer.values[22];
            int posY1 = birdLayer.values[23];
            birds[1].setClip(clipX1, clipY1, width1, height1);
            birds[1].setPosition(0, posX1, posY1, 0);
            int clipX2 = birdLayer.values[5];
            int clipY2 = birdLayer.values[6];
            int width2 = birdLayer.values[7];
            int height2 = birdLayer.values[8];
            int posX2 = birdLayer.values[9];
            int posY2 = birdLayer.values[10];
            birds[2].setClip(clipX2, clipY2, width2, height2);
            birds[2].setPosition(0, posX2, posY2, 0);
        }
    }

    /**
     * Reads three 13-entry records from the volley layer: the main head at 31, the ball at 18
     * followed by its bounce values at 24..27, and the side head at 5. Without the head sequence
     * nothing is built and headSequence stays null.
     */
    private void loadHeads() {
        headImage = getImage("mainhead".hashCode());
        headSequence = getSequence("head".hashCode());
        if (headSequence == null) {
            return;
        }
        SpriteLayer volley = headSequence.getLayer("volley".hashCode());
        int mainClipX = volley.values[31];
        int mainClipY = volley.values[32];
        int mainClipW = volley.values[33];
        int mainClipH = volley.values[34];
        int mainX = volley.values[35];
        int mainY = volley.values[36];
        int ballClipX = volley.values[18];
        int ballClipY = volley.values[19];
        int ballClipW = volley.values[20];
        int ballClipH = volley.values[21];
        int ballX = volley.values[22];
        int ballY = volley.values[23];
        bounceSpeed = volley.values[24];
        bounceVelocity = volley.values[25];
        // Keeps the starting velocity, because the bounce counts bounceVelocity down and reloads
        // it from this value when the fall reaches bounceMaxY.
        bounceInitVelocity = bounceVelocity;
        bounceMaxY = volley.values[26];
        bounceStartY = volley.values[27];
        int sideClipX = volley.values[5];
        int sideClipY = volley.values[6];
        int sideClipW = volley.values[7];
        int sideClipH = volley.values[8];
        int sideX = volley.values[9];
        int sideY = volley.values[10];
        mainHead = new SpriteAnimation();
        mainHead.setImage(headImage);
        mainHead.setClip(mainClipX, mainClipY, mainClipW, mainClipH);
        mainHead.setPosition(0, mainX, mainY, 3);
        bouncingBall = new SpriteAnimation();
        bouncingBall.setImage(headImage);
        bouncingBall.setClip(ballClipX, ballClipY, ballClipW, ballClipH);
        bouncingBall.setPosition(0, ballX, ballY, 3);
        sideHead = new SpriteAnimation();
        sideHead.setImage(headImage);
        sideHead.setClip(sideClipX, sideClipY, sideClipW, sideClipH);
        sideHead.setPosition(0, sideX, sideY, 3);
    }

    /**
     * Draws the background, then the active scene, then the superclass drawing on top for some
     * pages. The wave, boat and bird movement is advanced here rather than in updateActive, so it
     * moves once per draw.
     */
    public final void drawRoot(Graphics2 g) {
        if (background != null) {
            background.render(g);
            if (wave != null) {
                // Ping-pong, e.g. min 0, max 20, speed 3: 0, 3 ... 18, then 21 clamped to 20, then
                // back down.
                if (waveDirection == 0) {
                    waveX += waveSpeed;
                    if (waveX >= waveMaxX) {
                        waveX = waveMaxX;
                        waveDirection = 1;
                    }
                } else if (waveDirection == 1) {
                    waveX -= waveSpeed;
                    if (waveX <= waveMinX) {
                        waveX = waveMinX;
                        waveDirection = 0;
                    }
                }
                wave.setX(waveX);
                wave.draw(g);
            }
            if (boat != null) {
                // the boat moves one pixel every second frame
                boatTick++;
                boatStep = 0;
                if (boatTick >= 2) {
                    boatTick = 0;
                    boatStep = 1;
                }
                if (boatDirection == 0) {
                    boatX += boatStep;
                    if (boatX >= boatMaxX) {
                        boatDirection = 1;
                        boatX = boatMaxX;
                    }
                } else if (boatDirection == 1) {
                    boatX -= boatStep;
                    if (boatX <= boatMinX) {
                        boatDirection = 0;
                        boatX = boatMinX;
                    }
                }
                boat.setX(boatX);
                boat.setY(boatY);
                boat.draw(g);
            }
            if (birds != null) {
                for (int i = 0; i < birds.length; i++) {
                    if (birds[i] != null) {
                        birds[i].stepBounce();
                        birds[i].draw(g);
                    }
                }
            }
        }
        if (currentScene == MAIN_MENU) {
            // The heads and ball are hidden in demo mode.
            if (headSequence != null) {
                if (StoryScreen.demoMode != 1) {
                    mainHead.draw(g);
                    sideHead.draw(g);
                    bouncingBall.draw(g);
                }
            }
            if (!StoryScreen.simpleMenu) {
                // The focused button is drawn as focusButton instead, so each row shows one button
                // sprite.
                for (int i = 0; i < menuButtons.length; i++) {
                    if (i != mainMenuIndex) {
                        menuButtons[i].draw(g);
                    } else {
                        focusButton.draw(g);
                    }
                }
                for (int i = 0; i < buttonLabels.length; i++) {
                    buttonLabels[i].draw(g);
                }
            } else {
                // Under simpleMenu the frame draws its own items.
                frame.render(g);
            }
        } else if (currentScene == MODE_SELECT) {
            letterBoardTop.draw(g);
            drawBottomBar(g);
            // The mode zoom is drawn while opening (1) and open (2), not while the buttons slide
            // in.
            switch (modeState) {
                case 1:
                    modeZoom.draw(g);
                    break;
                case 2:
                    modeZoom.draw(g);
                    break;
                default:
                    break;
            }
            for (int i = 0; i < modeCount; i++) {
                if (i != modeIndex) {
                    menuButtons[i].draw(g);
                } else {
                    focusButton.draw(g);
                }
            }
            modeTitle.draw(g);
            for (int i = 0; i < modeLabels.length; i++) {
                modeLabels[i].draw(g);
            }
            if (modeState == 2) {
                // The photo is clipped to its frame, and the clip goes back to the full screen so
                // later sprites are not cut.
                g.setClip(modePhotoX, modePhotoY, modePhotoW, modePhotoH);
                modePhotos[modeIndex].draw(g);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        } else if (currentScene == MAIN_HELP) {
            letterBoardTop.draw(g);
            drawBottomBar(g);
            for (int i = 0; i < helpOptionCount; i++) {
                if (i != helpIndex) {
                    menuButtons[i].draw(g);
                } else {
                    focusButton.draw(g);
                }
            }
            helpLetter.draw(g);
            for (int i = 0; i < helpOptionCount; i++) {
                helpLabels[i].draw(g);
            }
            helpZoom.draw(g);
            // The frame's items appear only once the help zoom is fully open; the setup info below
            // works the same way.
            if (helpZoom.isOpen()) {
                frame.render(g);
            }
        } else if (currentScene == MAIN_SETUP) {
            letterBoardTop.draw(g);
            drawBottomBar(g);
            for (int i = 0; i < mainSetupCount; i++) {
                if (i != mainSetupIndex) {
                    menuButtons[i].draw(g);
                } else {
                    focusButton.draw(g);
                }
            }
            mainSetupTitle.draw(g);
            for (int i = 0; i < mainSetupCount; i++) {
                mainSetupLabels[i].draw(g);
            }
            mainSetupZoom.draw(g);
            if (mainSetupZoom.isOpen()) {
                mainSetupInfo.render(g);
            }
        } else if (currentScene == BUY_CLOTH) {
            letterBoardTop.draw(g);
            drawBottomBar(g);
            playerBottomBar.drawBar(g);
            buyZoom.draw(g);
            heroHead.draw(g);
            heroPoint.draw(g);
            drawMoney(g);
            playerFocus.draw(g);
            drawClothes(g);
            if (showBody) {
                buyBody.draw(g);
                buyHead.draw(g);
                buyClothes[selectedCloth].draw(g);
            }
            buyTitle.draw(g);
            // In state 2 the screen is shaded and the box drawn; the purchase or no-money text is
            // added once buyMessageState leaves 3.
            if (buyClothState == 2) {
                drawShade(g);
                switch (buyMessageState) {
                    case 1:
                        messageZoom.draw(g);
                        sureBuyInfo.draw(g);
                        break;
                    case 2:
                        messageZoom.draw(g);
                        noMoneyInfo.draw(g);
                        break;
                    case 3:
                        messageZoom.draw(g);
                        break;
                    default:
                        break;
                }
            }
        } else if (currentScene == EDIT_PROPERTY) {
            letterBoardTop.draw(g);
            drawCancelBar(g);
            editBackZoom.draw(g);
            editInfoZoom.draw(g);
            heroHead.draw(g);
            heroPoint.draw(g);
            drawMoney(g);
            if (showAttributes) {
                // The highlight and star are skipped while selectedAttribute is 4.
                if (selectedAttribute != 4) {
                    editClips[selectedAttribute].draw(g);
                    starAnim.draw(g);
                }
                drawEditAttributes(g);
            }
            for (int i = 0; i < 4; i++) {
                if (attributeRaised[i]) {
                    editSigns[i].draw(g);
                }
            }
            editTitle.draw(g);
        } else if (currentScene == SETUP) {
            letterBoardTop.draw(g);
            drawCancelBar(g);
            setupLetter.draw(g);
            textZoom.drawZoomed(g);
            if (setupState == 1) {
                audioBack.draw(g);
                replayBack.draw(g);
                audioLetter1.draw(g);
                audioLetter2.draw(g);
                replayLetter1.draw(g);
                replayLetter2.draw(g);
                // The back plate and arrows mark the row picked by setupIndex; each row's on or
                // off word follows the audio toggle or the saved replay flag.
                if (setupIndex == 0) {
                    audioOnBack.draw(g);
                    audioArrowLeft.draw(g);
                    audioArrowRight.draw(g);
                } else {
                    replayOnBack.draw(g);
                    replayArrowLeft.draw(g);
                    replayArrowRight.draw(g);
                }
                if (GameScreen.audioToggle.isValue()) {
                    audioOnLetter.draw(g);
                } else {
                    audioOffLetter.draw(g);
                }
                if (storyScreen.getSaveData().isReplayOn()) {
                    replayOnLetter.draw(g);
                } else {
                    replayOffLetter.draw(g);
                }
            }
        } else if (currentScene == STORY_SELECT) {
            drawStorySelect(g);
        } else if (currentScene == HELP) {
            // plainMode draws only a white screen here; the page content comes from the superclass
            // drawing below.
            if (StoryScreen.plainMode) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
            } else {
                letterBoardTop.draw(g);
                drawCancelBar(g);
                helpLetter.draw(g);
                if (StoryScreen.simpleMenu) {
                    textZoom.draw(g);
                } else {
                    textZoom.drawZoomed(g);
                }
            }
        } else if (currentScene == ABOUT) {
            if (StoryScreen.plainMode) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
            } else {
                drawAbout(g);
            }
        } else if (currentScene == PLAYER_EDIT) {
            drawPlayerEdit(g);
        } else if (currentScene == HERO_EDIT) {
            drawHeroEdit(g);
        } else if (currentScene == SCENE_SELECT) {
            drawSceneSelect(g);
        } else if (currentScene == STORY_BACKGROUND) {
            drawStory(g);
        }
        // The help and about pages add the superclass drawing once their text zoom is open, and
        // edit property does so in state 1. In demo mode the about page instead draws a fixed
        // string centred at (120, 120).
        if (currentScene == HELP) {
            if (helpPageState == 1) {
                super.drawRoot(g);
                return;
            }
        } else if (currentScene == ABOUT) {
            if (aboutPageState == 1) {
                if (StoryScreen.demoMode != 1) {
                    super.drawRoot(g);
                    return;
                }
                g.setColor(33773);
                g.setFont(mediumFont);
                g.drawString("\u7248\u672c\uff041\ufffd70", 120, 120, Graphics.TOP | Graphics.HCENTER);
                return;
            }
        } else if (currentScene == EDIT_PROPERTY && editPropState == 1) {
            super.drawRoot(g);
        }
    }

    /**
     * Phase 0 draws the scrolling text and phase 1 the talker boxes; other phases draw nothing.
     */
    private void drawStory(Graphics2 g) {
        switch (storyPhase) {
            case 0:
                {
                    g.setFont(mediumFont);
                    g.setColor(2162795);
                    // Each line is a record of string id, x and y starting at entry 12, drawn
                    // storyScroll above its y, e.g. y 400 with scroll 150 is drawn at 250.
                    int index = 12;
                    for (int i = 0; i < storyLineCount; i++) {
                        g.drawString(getString(storyText.values[index++]), storyText.values[index++], storyText.values[index++] - storyScroll, Graphics.TOP | Graphics.HCENTER);
                    }
                    return;
                }
            case 1:
                for (int i = 0; i < talkers.length; i++) {
                    talkers[i].draw(g);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the story choice list like the mode list; in state 3 the screen is shaded and the
     * new-story prompt shows once the box is open.
     */
    private void drawStorySelect(Graphics2 g) {
        letterBoardTop.draw(g);
        drawBottomBar(g);
        switch (storyState) {
            case 1:
                modeZoom.draw(g);
                break;
            case 2:
                modeZoom.draw(g);
                break;
            default:
                break;
        }
        for (int i = 0; i < storyOptionCount; i++) {
            if (i != storyOptionIndex) {
                menuButtons[i].draw(g);
            } else {
                focusButton.draw(g);
            }
        }
        modeTitle.draw(g);
        for (int i = 0; i < storyLabels.length; i++) {
            storyLabels[i].draw(g);
        }
        if (storyState == 2) {
            g.setClip(modePhotoX, modePhotoY, modePhotoW, modePhotoH);
            modePhotos[modeIndex].draw(g);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        if (storyState == 3) {
            drawShade(g);
            messageZoom.draw(g);
            if (messageZoom.isOpen()) {
                newStoryInfo.render(g);
            }
        }
    }

    /**
     * Draws a bar as a left cap, a fill of value percent of the bar length, then the cap mirrored
     * (Sprite.TRANS_MIRROR) after the fill. Type 1 uses attrBarLength and type 2 uses editAttrLength; e.g.
     * value 60 with length 50 gives a fill 30 wide. Rows are picked by index * attrBarClipStep in
     * the image.
     */
    private void drawAttributeBar(Graphics2 g, int x, int y, int index, int value, int type) {
        // Integer division truncates the fill, e.g. value 33 with length 50 gives 16.
        if (type == 1) {
            int fill = value * attrBarLength / 100;
            g.drawRegion(attrBarImage, attrBarClipX, attrBarClipY + index * attrBarClipStep, attrBarCapWidth, attrBarHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(attrBarImage, attrBarFillX, attrBarClipY + index * attrBarClipStep, fill, attrBarHeight, Sprite.TRANS_NONE, x + attrBarCapWidth, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(attrBarImage, attrBarClipX, attrBarClipY + index * attrBarClipStep, attrBarCapWidth, attrBarHeight, Sprite.TRANS_MIRROR, x + attrBarCapWidth + fill, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (type == 2) {
            int fill = value * editAttrLength / 100;
            g.drawRegion(attrBarImage, attrBarClipX, attrBarClipY + index * attrBarClipStep, attrBarCapWidth, attrBarHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(attrBarImage, attrBarFillX, attrBarClipY + index * attrBarClipStep, fill, attrBarHeight, Sprite.TRANS_NONE, x + attrBarCapWidth, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(attrBarImage, attrBarClipX, attrBarClipY + index * attrBarClipStep, attrBarCapWidth, attrBarHeight, Sprite.TRANS_MIRROR, x + attrBarCapWidth + fill, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draw order sets the layering: bars and zooms first, then the head row, cloth row, body
     * preview, titles and attributes, and last the shade and message of state 7, which covers
     * everything.
     */
    private void drawPlayerEdit(Graphics2 g) {
        drawBottomBar(g);
        playerBottomBar.drawBar(g);
        playerZoom.draw(g);
        propertyZoom.draw(g);
        playerHeadBar.drawHeaderBar(g);
        littleHead.draw(g);
        titleLetters[editingPlayer].draw(g);
        playerFocus.draw(g);
        defaultFocus.draw(g);
        // Heads are drawn inside the head clip window, which slideHeadsIn moves in from the right,
        // so a head shows only once the window has reached it.
        g.setClip(headClipX, headClipY, headClipWidth, headClipHeight);
        for (int i = 0; i < girlHeads.length; i++) {
            girlHeads[i].draw(g);
        }
        // A 0 in the head unlock table marks a locked head, which gets the lock icon at its
        // centre.
        byte[] headUnlocks = profile.getHeadUnlocks();
        for (int i = 0; i < girlHeads.length; i++) {
            if (headUnlocks[i] == 0) {
                lockIcon.setX(girlHeads[i].x + headLockX);
                lockIcon.setY(girlHeads[i].y + headLockY);
                lockIcon.draw(g);
            }
        }
        drawClothes(g);
        // The body preview uses selectedHead and selectedCloth, the last unlocked picks, not the
        // cursor position.
        if (showBody) {
            girlBody.draw(g);
            editHeads[selectedHead].draw(g);
            editCloths[selectedCloth].draw(g);
        }
        // Players 3 and 4 (editingPlayer 2 and 3) also get titleOne or titleTwo.
        if (editingPlayer == 2) {
            titleOne.draw(g);
        } else if (editingPlayer == 3) {
            titleTwo.draw(g);
        }
        if (showAttributes) {
            drawPlayerAttributes(g);
        }
        if (playerEditState == 7) {
            drawShade(g);
            messageZoom.draw(g);
            if (messageZoom.isOpen()) {
                if (headLocked) {
                    disableHead.draw(g);
                    return;
                }
                disableCloth.draw(g);
            }
        }
    }

    /**
     * Draws the cloth row inside the cloth clip window, with lock icons on locked clothes, then
     * restores the full-screen clip.
     */
    private void drawClothes(Graphics2 g) {
        g.setClip(clothClipX, clothClipY, clothClipWidth, clothClipHeight);
        for (int i = 0; i < clothes.length; i++) {
            clothes[i].draw(g);
        }
        byte[] clothUnlocks = profile.getClothUnlocks();
        for (int i = 0; i < clothes.length; i++) {
            if (clothUnlocks[i] == 0) {
                lockIcon.setX(clothes[i].x + clothLockX);
                lockIcon.setY(clothes[i].y + clothLockY);
                lockIcon.draw(g);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws four word images stacked attrWordLineGap apart and taken attrWordStep apart from the
     * letter image. Four bars follow for the player at headIndex, so the bars show the head under
     * the cursor even when it is locked.
     */
    private void drawPlayerAttributes(Graphics2 g) {
        g.drawRegion(letterImage, attrWordClipX, attrWordClipY, attrWordWidth, attrWordHeight, Sprite.TRANS_NONE, attrWordX, attrWordY, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(letterImage, attrWordClipX + attrWordStep, attrWordClipY, attrWordWidth, attrWordHeight, Sprite.TRANS_NONE, attrWordX, attrWordY + attrWordLineGap, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(letterImage, attrWordClipX + 2 * attrWordStep, attrWordClipY, attrWordWidth, attrWordHeight, Sprite.TRANS_NONE, attrWordX, attrWordY + 2 * attrWordLineGap, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(letterImage, attrWordClipX + 3 * attrWordStep, attrWordClipY, attrWordWidth, attrWordHeight, Sprite.TRANS_NONE, attrWordX, attrWordY + 3 * attrWordLineGap, Graphics.TOP | Graphics.LEFT);
        FileHeader player = storyScreen.choosePlayer(headIndex);
        drawAttributeBar(g, attrBarX, attrBarY, 0, player.firstAttribute, 1);
        drawAttributeBar(g, attrBarX, attrBarY + attrBarStep, 1, player.secondAttribute, 1);
        drawAttributeBar(g, attrBarX, attrBarY + 2 * attrBarStep, 2, player.thirdAttribute, 1);
        drawAttributeBar(g, attrBarX, attrBarY + 3 * attrBarStep, 3, player.fourthAttribute, 1);
    }

    /**
     * Same layout as drawPlayerAttributes but with the edit property geometry and working values,
     * plus each value as digits; anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void drawEditAttributes(Graphics2 g) {
        g.drawRegion(letterImage, editWordClipX, editWordClipY, editWordWidth, editWordHeight, Sprite.TRANS_NONE, editWordX, editWordY, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(letterImage, editWordClipX + editWordStep, editWordClipY, editWordWidth, editWordHeight, Sprite.TRANS_NONE, editWordX, editWordY + editWordLineGap, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(letterImage, editWordClipX + 2 * editWordStep, editWordClipY, editWordWidth, editWordHeight, Sprite.TRANS_NONE, editWordX, editWordY + 2 * editWordLineGap, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(letterImage, editWordClipX + 3 * editWordStep, editWordClipY, editWordWidth, editWordHeight, Sprite.TRANS_NONE, editWordX, editWordY + 3 * editWordLineGap, Graphics.TOP | Graphics.LEFT);
        drawAttributeBar(g, editAttrX, editAttrY, 0, firstAttribute, 2);
        drawAttributeBar(g, editAttrX, editAttrY + editAttrStep, 1, secondAttribute, 2);
        drawAttributeBar(g, editAttrX, editAttrY + 2 * editAttrStep, 2, thirdAttribute, 2);
        drawAttributeBar(g, editAttrX, editAttrY + 3 * editAttrStep, 3, fourthAttribute, 2);
        drawNumber(g, firstAttribute, attrNumX, attrNumY, numberImage, attrNumClipX, attrNumClipY, attrNumDigitWidth, attrNumDigitHeight, attrNumSpacing, 20);
        drawNumber(g, secondAttribute, attrNumX, attrNumY + attrNumLineGap, numberImage, attrNumClipX, attrNumClipY, attrNumDigitWidth, attrNumDigitHeight, attrNumSpacing, 20);
        drawNumber(g, thirdAttribute, attrNumX, attrNumY + (attrNumLineGap << 1), numberImage, attrNumClipX, attrNumClipY, attrNumDigitWidth, attrNumDigitHeight, attrNumSpacing, 20);
        drawNumber(g, fourthAttribute, attrNumX, attrNumY + attrNumLineGap * 3, numberImage, attrNumClipX, attrNumClipY, attrNumDigitWidth, attrNumDigitHeight, attrNumSpacing, 20);
    }

    /**
     * States 1 to 3 show the scene picker; states 2 and 3 shade it and show the message box, and
     * state 3 adds the locked-scene text.
     */
    private void drawSceneSelect(Graphics2 g) {
        letterBoardTop.draw(g);
        drawBottomBar(g);
        sceneSelectZoom.drawZoomed(g);
        sceneLetter.draw(g);
        if (sceneState == 1 || sceneState == 3 || sceneState == 2) {
            sceneSelectButton.draw(g);
            arrowAnim.draw(g);
            g.setClip(scenePhotoX, scenePhotoY, scenePhotoW, scenePhotoH);
            scenePhotos[sceneIndex].draw(g);
            g.setClip(0, 0, screenWidth, screenHeight);
            sceneNames[sceneIndex].draw(g);
        }
        if (sceneState == 2 || sceneState == 3) {
            drawShade(g);
            sceneMessageZoom.draw(g);
        }
        if (sceneState == 3) {
            disableInfo.draw(g);
        }
    }

    /**
     * simpleMenu draws the text zoom plainly; otherwise drawZoomed is used.
     */
    private void drawAbout(Graphics2 g) {
        letterBoardTop.draw(g);
        drawCancelBar(g);
        aboutLetter.draw(g);
        if (StoryScreen.simpleMenu) {
            textZoom.draw(g);
            return;
        }
        textZoom.drawZoomed(g);
    }

    private void drawCancelBar(Graphics2 g) {
        letterBoardBottom.draw(g);
        cancelLetter.draw(g);
    }

    /**
     * Bottom bar with both ok and cancel words; drawCancelBar draws only cancel, for pages with
     * nothing to confirm.
     */
    private void drawBottomBar(Graphics2 g) {
        letterBoardBottom.draw(g);
        okBack.draw(g);
        okLetter.draw(g);
        cancelLetter.draw(g);
    }

    /**
     * Advances the bottom bar, then pins the words to it. Ok and its back go to bar.x -
     * screenWidth, which is 0 once the bar reaches screenWidth; cancel goes to bar.x -
     * layoutOffsets[2], e.g. 240 - 40 = 200. All of them are raised by layoutOffsets[3].
     */
    private void updateBottomBar() {
        letterBoardBottom.update();
        okLetter.setX(letterBoardBottom.x - screenWidth);
        okLetter.setY(letterBoardBottom.y - layoutOffsets[3]);
        okBack.setX(letterBoardBottom.x - screenWidth);
        okBack.setY(letterBoardBottom.y - layoutOffsets[3]);
        cancelLetter.setX(letterBoardBottom.x - layoutOffsets[2]);
        cancelLetter.setY(letterBoardBottom.y - layoutOffsets[3]);
    }

    /**
     * Same as updateBottomBar, for the cancel word only.
     */
    private void updateCancelBar() {
        letterBoardBottom.update();
        cancelLetter.setX(letterBoardBottom.x - layoutOffsets[2]);
        cancelLetter.setY(letterBoardBottom.y - layoutOffsets[3]);
    }

    /**
     * Puts the ball back at its start and the main menu into its slide-in state; bounceState -2
     * spends the first active update just moving to 0.
     */
    private void resetMainMenu() {
        bounceY = bounceStartY;
        buttonsReady = false;
        mainMenuState = 0;
        bounceState = -2;
        resetButtons();
    }

    /**
     * Restarts the button slide-in: every button goes back to x 0, moving right at buttonSpeed.
     * The focus button is then put over the selected button of whichever list frame is current,
     * with selectedIndex matched to it; frames outside these five use button 0.
     */
    private void resetButtons() {
        if (menuButtons == null) {
            return;
        }
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i].reset();
            menuButtons[i].setSpeed(buttonSpeed, 0);
            menuButtons[i].setPosition(0, 0, menuButtons[i].y, 10);
            menuButtons[i].setDirection((byte) 1, (byte) 0);
        }
        focusButton.reset();
        focusButton.setSpeed(focusSpeed, 0);
        int index = 0;
        if (frame.id == MAIN_MENU) {
            index = mainMenuIndex;
            // E.g. six buttons with mainMenuIndex 1 give selectedIndex 4.
            frame.selectedIndex = menuButtons.length - 1 - mainMenuIndex;
        } else if (frame.id == MODE_SELECT) {
            index = modeIndex;
            frame.selectedIndex = modeCount - 1 - modeIndex;
        } else if (frame.id == STORY_SELECT) {
            index = storyOptionIndex;
            frame.selectedIndex = storyOptionCount - 1 - storyOptionIndex;
        } else if (frame.id == MAIN_HELP) {
            index = helpIndex;
            frame.selectedIndex = helpOptionCount - 1 - helpIndex;
        } else if (frame.id == MAIN_SETUP) {
            index = mainSetupIndex;
            frame.selectedIndex = mainSetupCount - 1 - mainSetupIndex;
        }
        focusButton.setPosition(0, menuButtons[index].x, menuButtons[index].y, 10);
        focusButton.setImage(menuButtons[index].image);
        focusButton.setLeftBound(menuButtons[index].startX + focusLeftOffset);
        focusButton.setRightBound(menuButtons[index].startX + focusRightOffset);
        focusButton.setDirection((byte) 1, (byte) 0);
    }

    /**
     * Fills the four player slots by team mode: modes 0 and 4 take players 0..3, mode 1 takes
     * player 0 four times, and other modes keep the slots as they are. Cloths are then all 0 when
     * sameCloth is 1, and 0..3 otherwise, on the players and in clothIndices alike.
     */
    private void setupPlayers() {
        if (StoryScreen.teamMode != 0 && StoryScreen.teamMode != 4) {
            if (StoryScreen.teamMode == 1) {
                storyScreen.player1 = storyScreen.choosePlayer(0);
                storyScreen.player2 = storyScreen.choosePlayer(0);
                storyScreen.player3 = storyScreen.choosePlayer(0);
                storyScreen.player4 = storyScreen.choosePlayer(0);
            }
        } else {
            storyScreen.player1 = storyScreen.choosePlayer(0);
            storyScreen.player2 = storyScreen.choosePlayer(1);
            storyScreen.player3 = storyScreen.choosePlayer(2);
            storyScreen.player4 = storyScreen.choosePlayer(3);
        }
        if (StoryScreen.sameCloth == 1) {
            storyScreen.player1.clothIndex = 0;
            storyScreen.player2.clothIndex = 0;
            storyScreen.player3.clothIndex = 0;
            storyScreen.player4.clothIndex = 0;
            storyScreen.clothIndices[0] = 0;
            storyScreen.clothIndices[1] = 0;
            storyScreen.clothIndices[2] = 0;
            storyScreen.clothIndices[3] = 0;
            return;
        }
        storyScreen.player1.clothIndex = 0;
        storyScreen.player2.clothIndex = 1;
        storyScreen.player3.clothIndex = 2;
        storyScreen.player4.clothIndex = 3;
        storyScreen.clothIndices[0] = 0;
        storyScreen.clothIndices[1] = 1;
        storyScreen.clothIndices[2] = 2;
        storyScreen.clothIndices[3] = 3;
    }

    /**
     * Starts a free game from the main menu. It fills the players, sets game mode 1, picks the
     * scene by sceneMode, saves the profile when there is one, and hands over to the superclass.
     */
    public final void startQuickGame() {
        setupPlayers();
        storyScreen.gameMode = 1;
        // Modes 0 and 1 both use scene 0; any mode other than 0, 1 or 2 leaves sceneId unchanged.
        if (StoryScreen.sceneMode == 0) {
            storyScreen.sceneId = StoryScreen.sceneAt(0);
        } else if (StoryScreen.sceneMode == 1) {
            storyScreen.sceneId = StoryScreen.sceneAt(0);
        } else if (StoryScreen.sceneMode == 2) {
            // Scene mode 2 picks between the first two scenes by MathUtils.randomPercent(): above
            // 50 gives scene 0, otherwise scene 1.
            if (MathUtils.randomPercent() > 50) {
                storyScreen.sceneId = StoryScreen.sceneAt(0);
            } else {
                storyScreen.sceneId = StoryScreen.sceneAt(1);
            }
        }
        if (profile != null) {
            profile.save("VOLLEYBALL_COMMON");
            profile.save("VOLLEYBALL_STORY");
        }
        super.startQuickGame();
    }

    /**
     * Story mode (0) starts at the saved level and its scene; free mode (1) uses the scene picked
     * on the scene select screen. The profile is saved before the superclass starts the game, so
     * it must be set.
     */
    public final void startGame() {
        if (storyScreen.gameMode == 0) {
            int level = profile.getLevel();
            storyScreen.setLevel(level);
            storyScreen.sceneId = storyScreen.sceneForLevel(level);
        } else if (storyScreen.gameMode == 1) {
            storyScreen.sceneId = StoryScreen.sceneAt(sceneIndex);
        }
        profile.save("VOLLEYBALL_COMMON");
        profile.save("VOLLEYBALL_STORY");
        super.startGame();
    }

    /**
     * In the full menu the three profile records are saved before leaving; setPending(3, 3)
     * follows in both cases.
     */
    public final void exitGame() {
        if (!StoryScreen.simpleMenu) {
            profile.save("VOLLEYBALL_STORY");
            profile.save("VOLLEYBALL_COMMON");
            profile.save("VOLLEYBALL_COCO");
        }
        setPending(3, 3);
    }

    /**
     * Quick game is handled before the superclass sees the item. Every other item goes to the
     * superclass first, and then its target, action or id picks the scene to enter here.
     */
    public final void onItemSelected(SpriteLayer layer) {
        // The quick game button only starts the game once the main menu has become interactive
        // (state 1).
        if (layer.action == MenuScreen.quickGameHash) {
            if (mainMenuState != 1) {
                return;
            }
            startQuickGame();
            return;
        }
        super.onItemSelected(layer);
        if (layer.target == MODE_SELECT) {
            enterModeSelect();
            return;
        }
        if (layer.target == MAIN_HELP) {
            enterMainHelp();
            return;
        }
        if (layer.target == MAIN_SETUP) {
            enterMainSetup();
            return;
        }
        if (layer.target == BUY_CLOTH) {
            enterBuyCloth();
            return;
        }
        if (layer.target == EDIT_PROPERTY) {
            enterEditProperty();
            return;
        }
        if (layer.target == SETUP) {
            enterSetup();
            return;
        }
        if (layer.target == HELP) {
            // Outside plainMode the help page builds its title once, restarts the bars and text
            // zoom, and waits in page state 0. In plainMode page state 1 is set at once, so the
            // superclass drawing shows immediately.
            if (!StoryScreen.plainMode) {
                if (!helpLoaded) {
                    if (helpLetter == null) {
                        SpriteLayer helpLayer = getSequence(HELP).getLayer("helpletter".hashCode());
                        Sized helpImage = getImage(helpLayer.values[16]);
                        int x = helpLayer.values[5];
                        int y = helpLayer.values[6];
                        int width = helpLayer.values[7];
                        int height = helpLayer.values[8];
                        helpLetter = new SpriteAnimation();
                        helpLetter.setImage(helpImage);
                        helpLetter.setClip(x, y, width, height);
                        helpLetter.setPosition(0, 0, 0, 20);
                    }
                    helpLoaded = true;
                }
                letterBoardTop.reset();
                letterBoardBottom.reset();
                cancelLetter.reset();
                helpLetter.reset();
                textZoom.reset();
                helpPageState = 0;
                return;
            }
            helpPageState = 1;
        } else if (layer.target == ABOUT) {
            if (!StoryScreen.plainMode) {
                if (!aboutLoaded) {
                    SpriteLayer aboutLayer = getSequence(ABOUT).getLayer("aboutletter".hashCode());
                    Sized aboutImage = getImage(aboutLayer.values[16]);
                    aboutLetter = new SpriteAnimation();
                    aboutLetter.setImage(aboutImage);
                    int x = aboutLayer.values[5];
                    int y = aboutLayer.values[6];
                    int width = aboutLayer.values[7];
                    int height = aboutLayer.values[8];
                    aboutLetter.setClip(x, y, width, height);
                    aboutLetter.setPosition(0, 0, 0, 20);
                    aboutLoaded = true;
                }
                letterBoardTop.reset();
                letterBoardTop.reset();
                letterBoardBottom.reset();
                aboutLetter.reset();
                textZoom.reset();
                aboutPageState = 0;
                return;
            }
            aboutPageState = 1;
        } else {
            if (layer.target == PLAYER_EDIT) {
                storyScreen.gameMode = 1;
                enterPlayerEdit();
                return;
            }
            if (layer.target == SCENE_SELECT) {
                enterSceneSelect();
                return;
            }
            // Coco mode is matched by layer id, uses fixed location and scene hashes, and calls
            // super.startGame directly, so the profile is not saved on this path.
            if (layer.id == "cocomode".hashCode()) {
                storyScreen.gameMode = 2;
                storyScreen.locationId = "lc0".hashCode();
                storyScreen.sceneId = "mc1_morning".hashCode();
                setupPlayers();
                super.startGame();
                return;
            }
            if (layer.target == STORY_SELECT) {
                storyScreen.gameMode = 0;
                enterStorySelect();
                return;
            }
            // With a story already started, state 4 leads to the new-story prompt; otherwise the
            // story is marked started and the intro begins. While the prompt is open (state 3) the
            // item does nothing.
            if (layer.action == STORY_BACKGROUND) {
                if (storyState != 3) {
                    if (profile.isStoryStarted()) {
                        storyState = 4;
                        messageZoom.reset();
                        return;
                    }
                    profile.setStoryStarted(true);
                    frame = getSequence(STORY_BACKGROUND);
                    enterStory();
                }
                return;
            }
            // Hero edit on a profile with no story yet plays the intro first and marks the story
            // started; later the same item opens hero edit directly.
            if (layer.target == HERO_EDIT) {
                if (!profile.isStoryStarted()) {
                    frame = getSequence(STORY_BACKGROUND);
                    enterStory();
                    profile.setStoryStarted(true);
                    return;
                }
                frame = getSequence(HERO_EDIT);
                enterHeroEdit();
            }
        }
    }

    /**
     * Builds the intro once: layout values, the text layer and the talker boxes. storyPhase 3 then
     * makes the next update restart the scroll.
     */
    private void enterStory() {
        if (!storyLoaded) {
            FrameSequence story = getSequence("story".hashCode());
            SpriteLayer talkerPic = story.getLayer("talkerPic".hashCode());
            talkerX = talkerPic.values[5];
            talkerY = talkerPic.values[6];
            talkerW = talkerPic.values[7];
            talkerH = talkerPic.values[8];
            talkerRowGap = talkerPic.values[9];
            talkerIndex = talkerPic.values[10];
            talkerBoxX = talkerPic.values[11];
            talkerBoxY = talkerPic.values[12];
            talkerBoxW = talkerPic.values[13];
            talkerBoxH = talkerPic.values[14];
            talkerDx = talkerPic.values[18];
            talkerDy = talkerPic.values[19];
            SpriteLayer screenGap = story.getLayer("screenGap".hashCode());
            screenGapX = screenGap.values[5];
            screenGapY = screenGap.values[6];
            screenGapW = screenGap.values[7];
            screenGapH = screenGap.values[8];
            screenGapRow = screenGap.values[9];
            screenGapCol = screenGap.values[10];
            screenGapLeft = screenGap.values[11];
            screenGapRight = screenGap.values[12];
            screenGapTop = screenGap.values[13];
            screenGapBottom = screenGap.values[14];
            screenGapOffset = screenGap.values[18];
            FrameSequence storyData = getSequence("story".hashCode());
            storyText = storyData.getLayer("level1".hashCode());
            storyLineCount = storyText.values[11];
            stringTimer = new ElapsedClock();
            storyScrollSpeed = storyData.getLayer("screenGap".hashCode()).values[19];
            storyOffset = getSequence("otherposition".hashCode()).getLayer("initposition2".hashCode()).values[14];
            SpriteLayer talkerLayer = storyData.getLayer("newStoryTalker".hashCode());
            Sized headsImage = imageBank.getImage("girlhead2".hashCode());
            Sized talkerImage1 = imageBank.getImage("talker1".hashCode());
            Sized talkerImage2 = imageBank.getImage("talker2".hashCode());
            Sized namesImage = imageBank.getImage("girlnames".hashCode());
            SpriteLayer namePicX = storyData.getLayer("girlnamepicx".hashCode());
            SpriteLayer namePicWidth = storyData.getLayer("girlnamepicwidth".hashCode());
            int headWidth = headsImage.getWidth() / 8;
            int headHeight = headsImage.getHeight();
            int talkerHeight = talkerImage1.getHeight();
            // The newStoryTalker layer holds a count at entry 11, then three values per talker
            // from entry 12: string id, side and girl frame.
            int count = talkerLayer.values[11];
            int index = 12;
            talkers = new Slider[count];
            for (int i = 0; i < count; i++) {
                talkers[i] = new Slider(this);
                String text = getString(talkerLayer.values[index++]);
                int side = talkerLayer.values[index++];
                int girl = talkerLayer.values[index++];
                // Side 1 boxes sit at the top (y 0) and side 2 boxes at the bottom, e.g. screen
                // height 320 and box height 80 give y 237; other side values leave the box without
                // setup.
                if (side == 1) {
                    talkers[i].setup(talkerImage1, talkerImage2, headsImage, girl * headWidth, 0, headWidth, headHeight, text, 0, side, screenWidth, screenHeight);
                } else if (side == 2) {
                    talkers[i].setup(talkerImage1, talkerImage2, headsImage, girl * headWidth, 0, headWidth, headHeight, text, screenHeight - talkerHeight - 3, side, screenWidth, screenHeight);
                }
                // The name is cut from the name strip using entry girl + 5 of girlnamepicx and
                // girlnamepicwidth.
                talkers[i].setNameImage(namesImage, namePicX.values[girl + 5], 0, namePicWidth.values[girl + 5], namesImage.getHeight());
            }
            // Links each talker to the next so they play in order; the last keeps next unset.
            for (int i = 0; i < talkers.length; i++) {
                if (i != talkers.length - 1) {
                    talkers[i].next = talkers[i + 1];
                }
            }
            storyLoaded = true;
        }
        storyPhase = 3;
    }

    /**
     * Loads the story data once through the StoryScreen and builds the two labels once. It then
     * restarts the bars, the mode zoom and the buttons in state 0. modeZoom must already exist,
     * which enterModeSelect provides on the way here.
     */
    private void enterStorySelect() {
        if (!storyDataLoaded) {
            storyScreen.loadStory();
            storyDataLoaded = true;
        }
        if (!storySelectLoaded) {
            storyLabels = new SpriteAnimation[2];
            Sized letters = getImage("mainletter2".hashCode());
            FrameSequence storySelect = getSequence(STORY_SELECT);
            SpriteLayer continueLayer = storySelect.getLayer("continueStory".hashCode());
            int x = continueLayer.values[5];
            int y = continueLayer.values[6];
            int width = continueLayer.values[7];
            int height = continueLayer.values[8];
            int posX = continueLayer.values[9];
            int posY = continueLayer.values[10];
            SpriteLayer newLayer = storySelect.getLayer("newStory".hashCode());
            int x2 = newLayer.values[5];
            int y2 = newLayer.values[6];
            int width2 = newLayer.values[7];
            int height2 = newLayer.values[8];
            int posX2 = newLayer.values[9];
            int posY2 = newLayer.values[10];
            for (int i = 0; i < storyLabels.length; i++) {
                storyLabels[i] = new SpriteAnimation();
                storyLabels[i].setImage(letters);
            }
            storyLabels[0].setClip(x, y, width, height);
            storyLabels[1].setClip(x2, y2, width2, height2);
            storyLabels[0].setPosition(0, posX, posY, 3);
            storyLabels[1].setPosition(0, posX2, posY2, 3);
            newStoryInfo = getSequence("newstoryInfo".hashCode());
            storySelectLoaded = true;
        }
        storyState = 0;
        modeZoom.reset();
        letterBoardTop.reset();
        letterBoardBottom.reset();
        resetButtons();
    }

    /**
     * Builds the three setup-list labels and the title on every entry, and borrows modeZoom's
     * settings for mainSetupZoom on first use. It then restarts the bars, buttons and zoom in
     * state 0.
     */
    private void enterMainSetup() {
        loadImageBank();
        Sized plusLetters = getImage("plusletter".hashCode());
        mainSetupCount = 3;
        mainSetupLabels = new SpriteAnimation[mainSetupCount];
        for (int i = 0; i < mainSetupCount; i++) {
            mainSetupLabels[i] = new SpriteAnimation();
            mainSetupLabels[i].setImage(plusLetters);
        }
        FrameSequence mainSetup = getSequence(MAIN_SETUP);
        SpriteLayer buyLayer = mainSetup.getLayer("buycloth".hashCode());
        int x = buyLayer.values[5];
        int y = buyLayer.values[6];
        int width = buyLayer.values[7];
        int height = buyLayer.values[8];
        int posX = buyLayer.values[9];
        int posY = buyLayer.values[10];
        mainSetupLabels[0].setClip(x, y, width, height);
        mainSetupLabels[0].setPosition(0, posX, posY, 3);
        SpriteLayer editLayer = mainSetup.getLayer("editproperty".hashCode());
        int x2 = editLayer.values[5];
        int y2 = editLayer.values[6];
        int width2 = editLayer.values[7];
        int height2 = editLayer.values[8];
        int posX2 = editLayer.values[9];
        int posY2 = editLayer.values[10];
        mainSetupLabels[1].setClip(x2, y2, width2, height2);
        mainSetupLabels[1].setPosition(0, posX2, posY2, 3);
        SpriteLayer setupLayer = mainSetup.getLayer("setup".hashCode());
        int x3 = setupLayer.values[5];
        int y3 = setupLayer.values[6];
        int width3 = setupLayer.values[7];
        int height3 = setupLayer.values[8];
        int posX3 = setupLayer.values[9];
        int posY3 = setupLayer.values[10];
        mainSetupLabels[2].setClip(x3, y3, width3, height3);
        mainSetupLabels[2].setPosition(0, posX3, posY3, 3);
        mainSetupTitle = new SpriteAnimation();
        SpriteLayer titleLayer = getSequence("mainsetupother".hashCode()).getLayer("mainsetupletter".hashCode());
        int titleX = titleLayer.values[5];
        int titleY = titleLayer.values[6];
        int titleWidth = titleLayer.values[7];
        int titleHeight = titleLayer.values[8];
        int titlePosX = titleLayer.values[9];
        int titlePosY = titleLayer.values[10];
        mainSetupTitle.setImage(getImage(titleLayer.values[16]));
        mainSetupTitle.setClip(titleX, titleY, titleWidth, titleHeight);
        mainSetupTitle.setPosition(0, titlePosX, titlePosY, 20);
        mainSetupInfo = getSequence("mainsetupinfo".hashCode());
        if (modeZoom == null) {
            createModeZoom();
        }
        if (mainSetupZoom == null) {
            mainSetupZoom = new AnimatedSprite();
            mainSetupZoom.copyFrom(modeZoom);
        }
        mainSetupState = 0;
        letterBoardTop.reset();
        letterBoardBottom.reset();
        resetButtons();
        mainSetupZoom.reset();
    }

    /**
     * Creates modeZoom from the modezoom layer and keeps entries 13 and 14 in zoomStepX and
     * zoomStepY; mode select, main help and main setup copy it for their own zooms.
     */
    private void createModeZoom() {
        SpriteLayer zoomLayer = getSequence("modeZoom".hashCode()).getLayer("modezoom".hashCode());
        Sized menuImage = getImage("mainmenu2".hashCode());
        int minX = zoomLayer.values[5];
        int minY = zoomLayer.values[6];
        int maxX = zoomLayer.values[7];
        int maxY = zoomLayer.values[8];
        int posX = zoomLayer.values[9];
        int posY = zoomLayer.values[10];
        zoomStepX = zoomLayer.values[13];
        zoomStepY = zoomLayer.values[14];
        modeZoom = new AnimatedSprite();
        modeZoom.image = menuImage;
        modeZoom.setWidthRange(minX, maxX);
        modeZoom.setHeightRange(minY, maxY);
        modeZoom.setStep(zoomStepX, zoomStepY);
        modeZoom.setPosition(posX, posY, 3, 20);
    }

    /**
     * Shares the player edit sprites and builds the buy zoom, previews and messages once. Each
     * entry restarts the screen with the profile's cloth and money: the cloth ring is laid out,
     * money slides in, and playerFocus slides in from the left to the default focus spot.
     */
    private void enterBuyCloth() {
        loadPlayerEdit();
        if (!buyClothLoaded) {
            FrameSequence buyCloth = getSequence(BUY_CLOTH);
            SpriteLayer zoomLayer = buyCloth.getLayer("buyClothPlayerZoom".hashCode());
            int minX = zoomLayer.values[5];
            int minY = zoomLayer.values[6];
            int maxX = zoomLayer.values[7];
            int maxY = zoomLayer.values[8];
            int posX = zoomLayer.values[9];
            int posY = zoomLayer.values[10];
            int stepX = zoomLayer.values[11];
            int stepY = zoomLayer.values[12];
            Sized menuImage = getImage("mainmenu2".hashCode());
            buyZoom = new AnimatedSprite();
            buyZoom.image = menuImage;
            buyZoom.setWidthRange(minX, maxX);
            buyZoom.setHeightRange(minY, maxY);
            buyZoom.setStep(stepX, stepY);
            buyZoom.setPosition(posX, posY, 3, 20);
            buyClothes = new SpriteAnimation[4];
            buyClothes[0] = imageBank.getSprite("buyclothcloth1".hashCode());
            buyClothes[1] = imageBank.getSprite("buyclothcloth2".hashCode());
            buyClothes[2] = imageBank.getSprite("buyclothcloth3".hashCode());
            buyClothes[3] = imageBank.getSprite("buyclothcloth4".hashCode());
            buyBody = imageBank.getSprite("buyclothherobody".hashCode());
            buyHead = imageBank.getSprite("buyclothherohead".hashCode());
            sureBuyInfo = buyCloth.getLayer("surebuy".hashCode());
            noMoneyInfo = buyCloth.getLayer("nomoney".hashCode());
            buyTitle = imageBank.getSprite("buyClothTitleLetter".hashCode());
            buyClothLoaded = true;
        }
        selectedCloth = profile.getCloth();
        clothIndex = selectedCloth;
        money = profile.getMoney();
        letterBoardBottom.reset();
        letterBoardTop.reset();
        playerBottomBar.reset();
        buyZoom.reset();
        heroHead.reset();
        heroPoint.reset();
        // The hero head, point and money use the edit property heights here too.
        heroHead.setY(editHeroHeadY);
        heroPoint.setY(editHeroPointY);
        moneyY = editMoneyY;
        layoutClothes();
        showBody = false;
        moneyDrawX = moneyX + screenWidth;
        buyClothState = 0;
        int startX = defaultFocusX - screenWidth;
        playerFocus.setPosition(0, startX, defaultFocusY, 3);
        playerFocus.setMoveRange(startX, defaultFocusX, defaultFocusX);
        playerFocus.setSpeed(bottomBarSpeed, 0);
        playerFocus.setDirection((byte) 1, (byte) 0);
    }

    /**
     * Builds the edit property panels, words, highlight, signs and star once. Each entry copies
     * the four attributes and money from the profile as working values, clears the raised flags
     * and selects attribute 0.
     */
    private void enterEditProperty() {
        loadPlayerEdit();
        if (!editPropLoaded) {
            attributeRaised = new boolean[4];
            FrameSequence editProperty = getSequence(EDIT_PROPERTY);
            SpriteLayer backLayer = editProperty.getLayer("editPropBackZoom".hashCode());
            int minX = backLayer.values[5];
            int minY = backLayer.values[6];
            int maxX = backLayer.values[7];
            int maxY = backLayer.values[8];
            int posX = backLayer.values[9];
            int posY = backLayer.values[10];
            int stepX = backLayer.values[11];
            int stepY = backLayer.values[12];
            Sized menuImage = getImage("mainmenu2".hashCode());
            editBackZoom = new AnimatedSprite();
            editBackZoom.image = menuImage;
            editBackZoom.setWidthRange(minX, maxX);
            editBackZoom.setHeightRange(minY, maxY);
            editBackZoom.setStep(stepX, stepY);
            editBackZoom.setPosition(posX, posY, 3, 20);
            SpriteLayer infoLayer = editProperty.getLayer("editPropInfoZoom".hashCode());
            int infoMinX = infoLayer.values[5];
            int infoMinY = infoLayer.values[6];
            int infoMaxX = infoLayer.values[7];
            int infoMaxY = infoLayer.values[8];
            int infoX = infoLayer.values[9];
            int infoY = infoLayer.values[10];
            editInfoZoom = new AnimatedSprite();
            editInfoZoom.image = menuImage;
            editInfoZoom.setWidthRange(infoMinX, infoMaxX);
            editInfoZoom.setHeightRange(infoMinY, infoMaxY);
            editInfoZoom.setStep(stepX, stepY);
            editInfoZoom.setPosition(infoX, infoY, 3, 20);
            SpriteLayer heroLayer = editProperty.getLayer("editPropHero".hashCode());
            editHeroHeadY = heroLayer.values[5];
            editHeroPointY = heroLayer.values[6];
            editMoneyY = heroLayer.values[7];
            SpriteLayer titleLayer = editProperty.getLayer("editPropTitleLetter".hashCode());
            int x = titleLayer.values[5];
            int y = titleLayer.values[6];
            int width = titleLayer.values[7];
            int height = titleLayer.values[8];
            int titleX = titleLayer.values[9];
            int titleY = titleLayer.values[10];
            Sized plusLetters = getImage("plusletter".hashCode());
            editTitle = new SpriteAnimation();
            editTitle.setImage(plusLetters);
            editTitle.setClip(x, y, width, height);
            editTitle.setPosition(0, titleX, titleY, 20);
            SpriteLayer attrLayer = editProperty.getLayer("editPropAttr".hashCode());
            editAttrX = attrLayer.values[5];
            editAttrY = attrLayer.values[6];
            // Bar spacing and full length come from entries 10 and 21 of editPropAttr.
            editAttrStep = attrLayer.values[10];
            editAttrLength = attrLayer.values[21];
            SpriteLayer wordLayer = editProperty.getLayer("editPropAttrWord".hashCode());
            editWordClipX = wordLayer.values[5];
            editWordClipY = wordLayer.values[6];
            editWordWidth = wordLayer.values[7];
            editWordHeight = wordLayer.values[8];
            editWordX = wordLayer.values[9];
            editWordY = wordLayer.values[10];
            editWordStep = wordLayer.values[11];
            editWordLineGap = wordLayer.values[12];
            SpriteLayer starLayer = editProperty.getLayer("editPropAttrStar".hashCode());
            starX = starLayer.values[5];
            starY = starLayer.values[6];
            starStep = starLayer.values[7];
            editClips = new SpriteAnimation[4];
            editClips[0] = imageBank.getSprite("editPropClips1".hashCode());
            editClips[1] = imageBank.getSprite("editPropClips2".hashCode());
            editClips[2] = imageBank.getSprite("editPropClips3".hashCode());
            editClips[3] = imageBank.getSprite("editPropClips4".hashCode());
            editSigns = new SpriteAnimation[4];
            editSigns[0] = imageBank.getSprite("editPropSigns1".hashCode());
            editSigns[1] = imageBank.getSprite("editPropSigns2".hashCode());
            editSigns[2] = imageBank.getSprite("editPropSigns3".hashCode());
            editSigns[3] = imageBank.getSprite("editPropSigns4".hashCode());
            starAnim = new AnimationPlayer();
            starAnim.load("/gui/star.xma", this, imageBank.getImage("cocotext2".hashCode()));
            starAnim.play("shine".hashCode());
            editPropLoaded = true;
        }
        money = profile.getMoney();
        letterBoardTop.reset();
        letterBoardBottom.reset();
        editBackZoom.reset();
        editInfoZoom.reset();
        heroHead.reset();
        heroPoint.reset();
        heroHead.setY(editHeroHeadY);
        heroPoint.setY(editHeroPointY);
        moneyY = editMoneyY;
        showAttributes = false;
        showBody = false;
        selectedAttribute = 0;
        // selectedIndex 3 matches attribute 0 through selectedIndex = 3 - selectedAttribute.
        frame.selectedIndex = 3;
        starAnim.setPosition(starX, starY);
        moneyDrawX = moneyX + screenWidth;
        editPropState = 0;
        firstAttribute = profile.getFirstAttribute();
        secondAttribute = profile.getSecondAttribute();
        thirdAttribute = profile.getThirdAttribute();
        fourthAttribute = profile.getFourthAttribute();
        for (int i = 0; i < attributeRaised.length; i++) {
            attributeRaised[i] = false;
        }
    }

    /**
     * Takes the setup page sprites from the bank once, restarts them and the text zoom, and
     * selects the audio row in state 0.
     */
    private void enterSetup() {
        if (!setupLoaded) {
            setupLetter = imageBank.getSprite("setupLetter".hashCode());
            audioBack = imageBank.getSprite("audioBack".hashCode());
            replayBack = imageBank.getSprite("replayBack".hashCode());
            audioOnBack = imageBank.getSprite("audioOnBack".hashCode());
            replayOnBack = imageBank.getSprite("replayOnBack".hashCode());
            audioArrowLeft = imageBank.getSprite("audioArrowLeft".hashCode());
            audioArrowRight = imageBank.getSprite("audioArrowRight".hashCode());
            replayArrowLeft = imageBank.getSprite("replayArrowLeft".hashCode());
            replayArrowRight = imageBank.getSprite("replayArrowRight".hashCode());
            audioLetter1 = imageBank.getSprite("audioLetter1".hashCode());
            audioLetter2 = imageBank.getSprite("audioLetter2".hashCode());
            replayLetter1 = imageBank.getSprite("replayLetter1".hashCode());
            replayLetter2 = imageBank.getSprite("replayLetter2".hashCode());
            audioOnLetter = imageBank.getSprite("audioOnLetter".hashCode());
            audioOffLetter = imageBank.getSprite("audioOffLetter".hashCode());
            replayOnLetter = imageBank.getSprite("replayOnLetter".hashCode());
            replayOffLetter = imageBank.getSprite("replayOffLetter".hashCode());
            setupLoaded = true;
        }
        letterBoardTop.reset();
        letterBoardBottom.reset();
        letterBoardTop.reset();
        letterBoardTop.reset();
        letterBoardBottom.reset();
        setupLetter.reset();
        audioLetter1.reset();
        audioLetter2.reset();
        audioOnLetter.reset();
        audioOffLetter.reset();
        replayLetter1.reset();
        replayLetter2.reset();
        replayOnLetter.reset();
        replayOffLetter.reset();
        textZoom.reset();
        setupIndex = 0;
        setupState = 0;
    }

    /**
     * Opens hero edit for the saved hero. Heights come from the sprites' start y and the heropoint
     * layer, and the profile player is applied to the hero with the saved cloth and money and
     * headIndex 0. The cloth ring is laid out around the saved cloth and every slide restarts in
     * state 0.
     */
    private void enterHeroEdit() {
        loadPlayerEdit();
        SpriteLayer heroPointLayer = getSequence("mainbuttons".hashCode()).getLayer("heropoint".hashCode());
        heroHeadY = heroHead.startY;
        heroPointY = heroPoint.startY;
        heroMoneyY = heroPointLayer.values[10];
        loadProfilePlayer();
        storyScreen.applyProfileToHero();
        selectedCloth = profile.getCloth();
        money = profile.getMoney();
        headIndex = 0;
        letterBoardBottom.reset();
        playerHeadBar.reset();
        playerBottomBar.reset();
        playerZoom.reset();
        propertyZoom.reset();
        heroHead.reset();
        heroPoint.reset();
        clothIndex = selectedCloth;
        layoutClothes();
        heroHead.setY(heroHeadY);
        heroPoint.setY(heroPointY);
        moneyY = heroMoneyY;
        showAttributes = false;
        showBody = false;
        moneyDrawX = moneyX + screenWidth;
        heroEditState = 0;
        int startX = defaultFocusX - screenWidth;
        playerFocus.setPosition(0, startX, defaultFocusY, 3);
        playerFocus.setMoveRange(startX, defaultFocusX, defaultFocusX);
        playerFocus.setSpeed(bottomBarSpeed, 0);
        playerFocus.setDirection((byte) 1, (byte) 0);
    }

    /**
     * Builds the mode title, the three labels and the photos once, creating modeZoom and
     * mainSetupZoom if they do not exist yet; each entry restarts the bars, zoom and buttons in
     * state 0.
     */
    private void enterModeSelect() {
        loadImageBank();
        if (!modeSelectLoaded) {
            if (modeZoom == null) {
                createModeZoom();
            }
            if (mainSetupZoom == null) {
                mainSetupZoom = new AnimatedSprite();
                mainSetupZoom.copyFrom(modeZoom);
            }
            SpriteLayer titleLayer = getSequence("modeSelectTitle".hashCode()).getLayer("titleletter".hashCode());
            int x = titleLayer.values[5];
            int y = titleLayer.values[6];
            int width = titleLayer.values[7];
            int height = titleLayer.values[8];
            int titleX = titleLayer.values[9];
            int titleY = titleLayer.values[10];
            Sized letters = getImage("mainletter2".hashCode());
            modeTitle = new SpriteAnimation();
            modeTitle.setImage(letters);
            modeTitle.setClip(x, y, width, height);
            modeTitle.setPosition(0, titleX, titleY, 20);
            FrameSequence modeSelect = getSequence(MODE_SELECT);
            SpriteLayer storyLayer = modeSelect.getLayer("storymode".hashCode());
            modeLabels = new SpriteAnimation[modeCount];
            for (int i = 0; i < modeCount; i++) {
                modeLabels[i] = new SpriteAnimation();
                modeLabels[i].setImage(letters);
            }
            int storyX = storyLayer.values[5];
            int storyY = storyLayer.values[6];
            int storyWidth = storyLayer.values[7];
            int storyHeight = storyLayer.values[8];
            int storyPosX = storyLayer.values[9];
            int storyPosY = storyLayer.values[10];
            modeLabels[0].setClip(storyX, storyY, storyWidth, storyHeight);
            modeLabels[0].setPosition(0, storyPosX, storyPosY, 3);
            SpriteLayer freeLayer = modeSelect.getLayer("freemode".hashCode());
            int freeX = freeLayer.values[5];
            int freeY = freeLayer.values[6];
            int freeWidth = freeLayer.values[7];
            int freeHeight = freeLayer.values[8];
            int freePosX = freeLayer.values[9];
            int freePosY = freeLayer.values[10];
            modeLabels[1].setClip(freeX, freeY, freeWidth, freeHeight);
            modeLabels[1].setPosition(0, freePosX, freePosY, 3);
            SpriteLayer cocoLayer = modeSelect.getLayer("cocomode".hashCode());
            int cocoX = cocoLayer.values[5];
            int cocoY = cocoLayer.values[6];
            int cocoWidth = cocoLayer.values[7];
            int cocoHeight = cocoLayer.values[8];
            int cocoPosX = cocoLayer.values[9];
            int cocoPosY = cocoLayer.values[10];
            modeLabels[2].setClip(cocoX, cocoY, cocoWidth, cocoHeight);
            modeLabels[2].setPosition(0, cocoPosX, cocoPosY, 3);
            modePhotos = new SpriteAnimation[3];
            modePhotos[0] = imageBank.getSprite("modePhotos1".hashCode());
            modePhotos[1] = imageBank.getSprite("modePhotos2".hashCode());
            modePhotos[2] = imageBank.getSprite("modePhotos3".hashCode());
            modePhotoX = modePhotos[0].restValue;
            // The photo clip is centred vertically on photo 0, e.g. y 150 with height 80 gives a
            // top of 110.
            modePhotoY = modePhotos[0].y - (modePhotos[0].srcHeight >> 1);
            modePhotoW = modePhotos[1].restValue;
            modePhotoH = modePhotos[0].srcHeight;
            modeSelectLoaded = true;
        }
        modeState = 0;
        modeZoom.reset();
        letterBoardTop.reset();
        letterBoardBottom.reset();
        resetButtons();
    }

    /**
     * Builds the two help entries, the help zoom and the help title once, then restarts the bars,
     * buttons and zoom in state 0.
     */
    private void enterMainHelp() {
        loadImageBank();
        if (!mainHelpLoaded) {
            helpOptionCount = 2;
            helpLabels = new SpriteAnimation[2];
            helpLabels[0] = imageBank.getSprite("mainhelpletter_help".hashCode());
            helpLabels[1] = imageBank.getSprite("mainhelpletter_about".hashCode());
            if (modeZoom == null) {
                createModeZoom();
            }
            if (helpZoom == null) {
                helpZoom = new AnimatedSprite();
                helpZoom.copyFrom(modeZoom);
            }
            if (helpLetter == null) {
                SpriteLayer helpLayer = getSequence(HELP).getLayer("helpletter".hashCode());
                Sized helpImage = getImage(helpLayer.values[16]);
                int x = helpLayer.values[5];
                int y = helpLayer.values[6];
                int width = helpLayer.values[7];
                int height = helpLayer.values[8];
                helpLetter = new SpriteAnimation();
                helpLetter.setImage(helpImage);
                helpLetter.setClip(x, y, width, height);
                helpLetter.setPosition(0, 0, 0, 20);
            }
            mainHelpLoaded = true;
        }
        helpState = 0;
        letterBoardTop.reset();
        letterBoardBottom.reset();
        resetButtons();
        helpZoom.reset();
    }

    /**
     * State 0 waits until the bars, zooms and cloth row have all arrived, state 1 reads keys, and
     * state 2 shows the locked-cloth box until any key. The hero point, clothes, money and focus
     * move in every state.
     */
    private void updateHeroEdit() {
        switch (heroEditState) {
            case 0:
                {
                    boolean clothesIn = slideClothesIn();
                    playerBottomBar.update();
                    playerZoom.animate();
                    propertyZoom.animate();
                    playerHeadBar.update();
                    heroHead.update();
                    updateBottomBar();
                    if (playerZoom.isOpen()) {
                        showBody = true;
                    }
                    if (propertyZoom.isOpen()) {
                        showAttributes = true;
                    }
                    if (playerBottomBar.isStopped() && playerZoom.isOpen() && propertyZoom.isOpen()
                            && letterBoardBottom.isStopped() && clothesIn) {
                        heroEditState = 1;
                    }
                    break;
                }
            case 1:
                // On a key in 0x1081 a locked cloth opens the message, while an unlocked one is
                // stored on player 1 and in the profile and the game starts; mask 2 returns to
                // story select.
                if ((GameLoop.pressedKeys & 0x1081) != 0) {
                    if (profile.getClothUnlocks()[clothIndex] == 0) {
                        messageZoom.reset();
                        heroEditState = 2;
                        break;
                    }
                    storyScreen.player1.clothIndex = clothIndex;
                    profile.setCloth(clothIndex);
                    startGame();
                    break;
                }
                if ((GameLoop.pressedKeys & 2) != 0) {
                    frame = getSequence(STORY_SELECT);
                    enterStorySelect();
                    break;
                }
                handleClothKeys();
                break;
            case 2:
                if (messageZoom.isOpen()) {
                    if (GameLoop.pressedKeys != 0) {
                        heroEditState = 1;
                    }
                    break;
                }
                messageZoom.animate();
                break;
            default:
                break;
        }
        heroPoint.update();
        updateClothes();
        updateMoneyPosition();
        playerFocus.update();
    }

    /**
     * Slides the money left by headBarSpeed until it reaches moneyX, e.g. from 340 to 100 at 8 per
     * update takes 30 updates.
     */
    private void updateMoneyPosition() {
        moneyDrawX -= headBarSpeed;
        if (moneyDrawX < moneyX) {
            moneyDrawX = moneyX;
        }
    }

    /**
     * Mode 0 raises the selected attribute by 5 for 200 money while at least 200 is left; at 100
     * it stays 100 and nothing is taken, e.g. 95 with 450 money becomes 100 with 250. Mode 1
     * lowers by 5 and refunds 200 only while the value is above the saved profile value, so only
     * raises made since entering the screen can be undone.
     */
    private void changeAttribute(byte mode) {
        if (mode == 0) {
            if (money - 200 >= 0) {
                switch (selectedAttribute) {
                    case 0:
                        firstAttribute += 5;
                        if (firstAttribute > 100) {
                            firstAttribute = 100;
                            return;
                        }
                        money -= 200;
                        return;
                    case 1:
                        secondAttribute += 5;
                        if (secondAttribute > 100) {
                            secondAttribute = 100;
                            return;
                        }
                        money -= 200;
                        return;
                    case 2:
                        thirdAttribute += 5;
                        if (thirdAttribute > 100) {
                            thirdAttribute = 100;
                            return;
                        }
                        money -= 200;
                        return;
                    case 3:
                        fourthAttribute += 5;
                        if (fourthAttribute > 100) {
                            fourthAttribute = 100;
                            return;
                        }
                        money -= 200;
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (mode == 1) {
            switch (selectedAttribute) {
                case 0:
                    if (firstAttribute > profile.getFirstAttribute()) {
                        firstAttribute -= 5;
                        money += 200;
                        return;
                    }
                    break;
                case 1:
                    if (secondAttribute > profile.getSecondAttribute()) {
                        secondAttribute -= 5;
                        money += 200;
                        return;
                    }
                    break;
                case 2:
                    if (thirdAttribute > profile.getThirdAttribute()) {
                        thirdAttribute -= 5;
                        money += 200;
                        return;
                    }
                    break;
                case 3:
                    if (fourthAttribute > profile.getFourthAttribute()) {
                        fourthAttribute -= 5;
                        money += 200;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True when the working value of attribute 0..3 is above the saved one; any other index gives
     * false.
     */
    private boolean isAttributeRaised(int attribute) {
        switch (attribute) {
            case 0:
                if (firstAttribute > profile.getFirstAttribute()) {
                    return true;
                }
                break;
            case 1:
                if (secondAttribute > profile.getSecondAttribute()) {
                    return true;
                }
                break;
            case 2:
                if (thirdAttribute > profile.getThirdAttribute()) {
                    return true;
                }
                break;
            case 3:
                if (fourthAttribute > profile.getFourthAttribute()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Like drawPlayerEdit but for the hero: the preview always uses edit head 0 with the selected
     * cloth, and state 2 adds the shade and the locked-cloth text.
     */
    private void drawHeroEdit(Graphics2 g) {
        drawBottomBar(g);
        playerHeadBar.drawHeaderBar(g);
        playerBottomBar.drawBar(g);
        playerZoom.draw(g);
        propertyZoom.draw(g);
        heroHead.draw(g);
        heroPoint.draw(g);
        drawMoney(g);
        playerFocus.draw(g);
        drawClothes(g);
        if (showBody) {
            girlBody.draw(g);
            editHeads[0].draw(g);
            editCloths[selectedCloth].draw(g);
        }
        if (showAttributes) {
            drawPlayerAttributes(g);
        }
        if (heroEditState == 2) {
            drawShade(g);
            messageZoom.draw(g);
            if (messageZoom.isOpen()) {
                disableCloth.draw(g);
            }
        }
    }

    /**
     * Money digits use anchor 3, Graphics.HCENTER | Graphics.VCENTER, so each digit is centred on
     * its position.
     */
    private void drawMoney(Graphics2 g) {
        drawNumber(g, money, moneyDrawX, moneyY, numberImage, moneyClipX, moneyClipY, moneyDigitWidth, moneyDigitHeight, moneySpacing, 3);
    }

    /**
     * Splits number into decimal digits, least significant first, then draws them most significant
     * first from x, spacing apart, cutting digit d at clipX + d * digitWidth. E.g. 305 fills 5, 0,
     * 3 and draws 3, 0, 5 at x, x + spacing and x + 2 * spacing. Zero and negative numbers draw a
     * single 0.
     */
    private void drawNumber(Graphics2 g, int number, int x, int y, Sized image, int clipX, int clipY, int digitWidth, int digitHeight, int spacing, int anchor) {
        int count = 0;
        for (; number > 0; number /= 10) {
            digits[count++] = (byte) (number % 10);
        }
        if (count == 0) {
            digits[count++] = 0;
        }
        count--;
        int drawX = x;
        for (; count >= 0; count--) {
            g.drawRegion(image, digits[count] * digitWidth + clipX, clipY, digitWidth, digitHeight, Sprite.TRANS_NONE, drawX, y, anchor);
            drawX += spacing;
        }
    }

    /**
     * Re-enters the scene named by frame.id, so that its sprites and states start over. Returning
     * to main setup from edit property first commits the working attributes and money into the
     * profile.
     */
    public final void refreshFrame() {
        if (frame.id == MAIN_MENU) {
            resetMainMenu();
            return;
        }
        if (frame.id == MAIN_HELP) {
            enterMainHelp();
            return;
        }
        if (frame.id == MAIN_SETUP) {
            if (frame.previous.id == EDIT_PROPERTY) {
                profile.setFirstAttribute(firstAttribute);
                profile.setSecondAttribute(secondAttribute);
                profile.setThirdAttribute(thirdAttribute);
                profile.setFourthAttribute(fourthAttribute);
                profile.setMoney(money);
            }
            enterMainSetup();
            return;
        }
        if (frame.id == BUY_CLOTH) {
            enterBuyCloth();
            return;
        }
        if (frame.id == EDIT_PROPERTY) {
            enterEditProperty();
            return;
        }
        if (frame.id == SETUP) {
            enterSetup();
            return;
        }
        if (frame.id == MODE_SELECT) {
            enterModeSelect();
            return;
        }
        if (frame.id == PLAYER_EDIT) {
            enterPlayerEdit();
            return;
        }
        if (frame.id == STORY_SELECT) {
            enterStorySelect();
        }
    }

    /**
     * Runs the superclass update, records the scene and runs that scene's logic. The main menu,
     * mode, help and buy cloth scenes are handled inline, and the rest in their own update
     * methods.
     */
    public final void updateActive() {
        super.updateActive();
        currentScene = frame.id;
        if (currentScene == MAIN_MENU) {
            // Labelled block: break bounce leaves the ball still until the menu is interactive.
            bounce: {
                if (!StoryScreen.simpleMenu) {
                    if (!buttonsReady) {
                        buttonsReady = true;
                        for (int i = 0; i < menuButtons.length; i++) {
                            if (menuButtons[i].direction != 0) {
                                buttonsReady = false;
                                break;
                            }
                        }
                    }
                    // Without heads there is no ball, so the menu becomes interactive even while
                    // the buttons slide.
                    if (headSequence == null) {
                        mainMenuState = 1;
                        break bounce;
                    }
                    if (!buttonsReady) {
                        break bounce;
                    }
                    mainMenuState = 1;
                } else {
                    mainMenuState = 1;
                }
                // Once the fall ends at bounceMaxY the ball goes up (state 2) and down (state 1)
                // by the same velocity in turn, and the velocity drops by 1 after each down move.
                // E.g. velocity 3 gives up 3, down 3, up 2, down 2, up 1, down 1, then state -1
                // with the ball back at bounceMaxY.
                switch (bounceState) {
                    case -2:
                        bounceState = 0;
                        break;
                    case 0:
                        bounceY += bounceSpeed;
                        if (bounceY > bounceMaxY) {
                            bounceY = bounceMaxY;
                            bounceState = 2;
                            bounceVelocity = bounceInitVelocity;
                        }
                        break;
                    case 1:
                        bounceY += bounceVelocity;
                        bounceVelocity--;
                        bounceState = 2;
                        if (bounceVelocity <= 0) {
                            bounceState = -1;
                        }
                        break;
                    case 2:
                        bounceY -= bounceVelocity;
                        bounceState = 1;
                        break;
                    default:
                        break;
                }
            }
            switch (mainMenuState) {
                case 0:
                    // While the buttons slide in, selectedIndex is forced to match mainMenuIndex,
                    // so the selection cannot move; under simpleMenu the index is read back from
                    // the frame instead.
                    if (menuButtons != null) {
                        frame.selectedIndex = menuButtons.length - 1 - mainMenuIndex;
                        for (int i = 0; i < menuButtons.length; i++) {
                            menuButtons[i].update();
                        }
                        break;
                    }
                    mainMenuIndex = frame.itemCount - 1 - frame.selectedIndex;
                    break;
                case 1:
                    if (menuButtons != null) {
                        // Once interactive, the frame's selection drives mainMenuIndex, and either
                        // key mask starts the jump towards the new choice.
                        mainMenuIndex = menuButtons.length - 1 - frame.selectedIndex;
                        if (animateButtons) {
                            for (int i = 0; i < menuButtons.length; i++) {
                                menuButtons[i].updateIdle();
                            }
                        }
                        if ((GameLoop.pressedKeys & 0x8010) != 0) {
                            focusMainButton();
                            break;
                        }
                        if ((GameLoop.pressedKeys & 0x208) != 0) {
                            focusMainButton();
                        }
                        break;
                    }
                    mainMenuIndex = frame.itemCount - 1 - frame.selectedIndex;
                    break;
                default:
                    break;
            }
            if (headSequence != null) {
                bouncingBall.setY(bounceY);
            }
            if (focusButton != null) {
                focusButton.update();
            }
            if (buttonLabels != null) {
                for (int i = 0; i < buttonLabels.length; i++) {
                    if (mainMenuIndex != i) {
                        // Each label follows its button's slide: its x is the button's current x
                        // moved by the label offset from the button's restValue. The focused
                        // entry uses the focus button and focusLabelOffset instead.
                        buttonLabels[i].setX(menuButtons[i].x - (menuButtons[i].restValue - labelOffset));
                    } else {
                        buttonLabels[i].setX(focusButton.x - (focusButton.restValue - focusLabelOffset));
                    }
                }
            }
            return;
        }
        if (currentScene == MODE_SELECT) {
            letterBoardTop.update();
            updateBottomBar();
            switch (modeState) {
                case 0:
                    {
                        frame.selectedIndex = modeCount - 1 - modeIndex;
                        boolean stopped = true;
                        // stopped is measured before each update, so the zoom starts on the update
                        // after all buttons have stopped.
                        for (int i = 0; i < modeCount; i++) {
                            if (menuButtons[i].direction != 0) {
                                stopped = false;
                            }
                            menuButtons[i].update();
                        }
                        focusButton.update();
                        if (stopped) {
                            modeState = 1;
                        }
                        break;
                    }
                case 1:
                    frame.selectedIndex = modeCount - 1 - modeIndex;
                    modeZoom.animate();
                    if (modeZoom.isOpen()) {
                        modeState = 2;
                    }
                    break;
                case 2:
                    // In state 2 the frame's selection drives modeIndex, and a key in either mask
                    // starts the jump animation to it.
                    modeIndex = modeCount - 1 - frame.selectedIndex;
                    if ((GameLoop.pressedKeys & 0x8010) != 0) {
                        selectButton(modeCount, modeIndex);
                    } else if ((GameLoop.pressedKeys & 0x208) != 0) {
                        selectButton(modeCount, modeIndex);
                    }
                    if (animateButtons) {
                        for (int i = 0; i < modeCount; i++) {
                            menuButtons[i].updateIdle();
                        }
                    }
                    focusButton.update();
                    modePhotos[modeIndex].animate();
                    break;
                default:
                    break;
            }
            // The title follows the top bar, and each label follows its button or, when focused,
            // the focus button.
            modeTitle.setX(letterBoardTop.x);
            modeTitle.setY(letterBoardTop.y + layoutOffsets[1]);
            for (int i = 0; i < modeLabels.length; i++) {
                if (modeIndex != i) {
                    modeLabels[i].setX(menuButtons[i].x - (menuButtons[i].restValue - labelOffset));
                } else {
                    modeLabels[i].setX(focusButton.x - (focusButton.restValue - focusLabelOffset));
                }
            }
            return;
        }
        if (currentScene == MAIN_HELP) {
            letterBoardTop.update();
            updateBottomBar();
            switch (helpState) {
                case 0:
                    {
                        frame.selectedIndex = helpOptionCount - 1 - helpIndex;
                        boolean stopped = true;
                        for (int i = 0; i < helpOptionCount; i++) {
                            if (menuButtons[i].direction != 0) {
                                stopped = false;
                            }
                            menuButtons[i].update();
                        }
                        focusButton.update();
                        helpZoom.animate();
                        // The help list goes straight from state 0 to 2 once its buttons stop and
                        // its zoom is open.
                        if (stopped && helpZoom.isOpen()) {
                            helpState = 2;
                        }
                        break;
                    }
                case 2:
                    helpIndex = helpOptionCount - 1 - frame.selectedIndex;
                    if ((GameLoop.pressedKeys & 0x8010) != 0) {
                        selectButton(helpOptionCount, helpIndex);
                    } else if ((GameLoop.pressedKeys & 0x208) != 0) {
                        selectButton(helpOptionCount, helpIndex);
                    }
                    if (animateButtons) {
                        for (int i = 0; i < helpOptionCount; i++) {
                            menuButtons[i].updateIdle();
                        }
                    }
                    focusButton.update();
                    break;
                default:
                    break;
            }
            for (int i = 0; i < helpOptionCount; i++) {
                if (helpIndex != i) {
                    helpLabels[i].setX(menuButtons[i].x - (menuButtons[i].restValue - labelOffset));
                } else {
                    helpLabels[i].setX(focusButton.x - (focusButton.restValue - focusLabelOffset));
                }
            }
            helpLetter.setX(letterBoardTop.x + layoutOffsets[0]);
            helpLetter.setY(letterBoardTop.y + layoutOffsets[1]);
            return;
        }
        if (currentScene == MAIN_SETUP) {
            updateMainSetup();
            return;
        }
        if (currentScene == BUY_CLOTH) {
            switch (buyClothState) {
                case 0:
                    {
                        boolean clothesIn = slideClothesIn();
                        letterBoardTop.update();
                        playerBottomBar.update();
                        buyZoom.animate();
                        heroHead.update();
                        heroPoint.update();
                        updateBottomBar();
                        if (buyZoom.isOpen()) {
                            showBody = true;
                        }
                        if (buyZoom.isOpen() && playerBottomBar.isStopped() && heroHead.isStopped()
                                && heroPoint.isStopped() && letterBoardBottom.isStopped() && clothesIn) {
                            buyClothState = 1;
                        }
                        break;
                    }
                case 1:
                    // A key in 0x1081 on a locked cloth opens the buy box in its opening state 3;
                    // on an unlocked cloth it does nothing, since handleClothKeys already selected
                    // that cloth while scrolling. Mask 2 returns to the main setup list.
                    if ((GameLoop.pressedKeys & 0x1081) != 0) {
                        if (profile.getClothUnlocks()[clothIndex] == 0) {
                            buyClothState = 2;
                            messageZoom.reset();
                            buyMessageState = 3;
                        }
                        break;
                    }
                    if ((GameLoop.pressedKeys & 2) != 0) {
                        frame = getSequence(MAIN_SETUP);
                        enterMainSetup();
                        break;
                    }
                    handleClothKeys();
                    break;
                case 2:
                    updateBuyMessage();
                    break;
                default:
                    break;
            }
            // All four clothes move on every update, even while the buy box is open.
            for (int i = 0; i < clothes.length; i++) {
                clothes[i].update();
            }
            updateMoneyPosition();
            playerFocus.update();
            defaultFocus.update();
            buyTitle.setX(letterBoardTop.x + layoutOffsets[0]);
            buyTitle.setY(letterBoardTop.y + layoutOffsets[1]);
            return;
        }
        if (currentScene == EDIT_PROPERTY) {
            updateEditProperty();
            return;
        }
        if (currentScene == SETUP) {
            updateSetup();
            return;
        }
        if (currentScene == STORY_SELECT) {
            updateStorySelect();
            return;
        }
        if (currentScene == HELP) {
            updateHelp();
            return;
        }
        if (currentScene == ABOUT) {
            updateAbout();
            return;
        }
        if (currentScene == PLAYER_EDIT) {
            updatePlayerEdit();
            return;
        }
        if (currentScene == HERO_EDIT) {
            updateHeroEdit();
            return;
        }
        if (currentScene == SCENE_SELECT) {
            updateSceneSelect();
            return;
        }
        if (currentScene == STORY_BACKGROUND) {
            updateStory();
        }
    }

    /**
     * State 0 waits for the buttons and the zoom. State 1 follows the frame's selection, copies it
     * into mainSetupInfo so the info panel matches, and runs the jump on key presses.
     */
    private void updateMainSetup() {
        letterBoardTop.update();
        updateBottomBar();
        switch (mainSetupState) {
            case 0:
                {
                    frame.selectedIndex = mainSetupCount - 1 - mainSetupIndex;
                    boolean stopped = true;
                    for (int i = 0; i < mainSetupCount; i++) {
                        if (menuButtons[i].direction != 0) {
                            stopped = false;
                        }
                        menuButtons[i].update();
                    }
                    focusButton.update();
                    mainSetupZoom.animate();
                    if (stopped && mainSetupZoom.isOpen()) {
                        mainSetupState = 1;
                    }
                    break;
                }
            case 1:
                mainSetupIndex = mainSetupCount - 1 - frame.selectedIndex;
                mainSetupInfo.selectedIndex = mainSetupIndex;
                if ((GameLoop.pressedKeys & 0x8010) != 0) {
                    selectButton(mainSetupCount, mainSetupIndex);
                } else if ((GameLoop.pressedKeys & 0x208) != 0) {
                    selectButton(mainSetupCount, mainSetupIndex);
                }
                if (animateButtons) {
                    for (int i = 0; i < mainSetupCount; i++) {
                        menuButtons[i].updateIdle();
                    }
                }
                focusButton.update();
                break;
            default:
                break;
        }
        for (int i = 0; i < mainSetupCount; i++) {
            if (mainSetupIndex != i) {
                mainSetupLabels[i].setX(menuButtons[i].x - (menuButtons[i].restValue - labelOffset));
            } else {
                mainSetupLabels[i].setX(focusButton.x - (focusButton.restValue - focusLabelOffset));
            }
        }
        mainSetupTitle.setX(letterBoardTop.x + layoutOffsets[0]);
        mainSetupTitle.setY(letterBoardTop.y + layoutOffsets[1]);
    }

    /**
     * State 0 waits for the panels, bars and hero sprites. State 1 moves the selection with wrap
     * through 0..3 and raises or lowers the selected attribute.
     */
    private void updateEditProperty() {
        switch (editPropState) {
            case 0:
                {
                    editBackZoom.animate();
                    editInfoZoom.animate();
                    letterBoardTop.update();
                    heroHead.update();
                    heroPoint.update();
                    updateCancelBar();
                    if (editBackZoom.isOpen() && editInfoZoom.isOpen() && letterBoardTop.isStopped()
                            && heroHead.isStopped() && letterBoardBottom.isStopped()) {
                        editPropState = 1;
                    }
                    break;
                }
            case 1:
                if ((GameLoop.pressedKeys & 0x208) != 0) {
                    // Wraps 0 round to 3 and back; the star moves to starY + index * starStep,
                    // e.g. 50 + 2 * 20 = 90 for attribute 2.
                    selectedAttribute--;
                    if (selectedAttribute < 0) {
                        selectedAttribute = 3;
                    }
                    frame.selectedIndex = 3 - selectedAttribute;
                    starAnim.setPosition(starX, starY + selectedAttribute * starStep);
                    break;
                }
                if ((GameLoop.pressedKeys & 0x8010) != 0) {
                    selectedAttribute++;
                    if (selectedAttribute > 3) {
                        selectedAttribute = 0;
                    }
                    frame.selectedIndex = 3 - selectedAttribute;
                    starAnim.setPosition(starX, starY + selectedAttribute * starStep);
                    break;
                }
                if ((GameLoop.pressedKeys & 0x2040) != 0) {
                    changeAttribute((byte) 0);
                    // The sign flag is refreshed after each change, so lowering back to the saved
                    // value hides the sign.
                    attributeRaised[selectedAttribute] = isAttributeRaised(selectedAttribute);
                    break;
                }
                if ((GameLoop.pressedKeys & 0x820) != 0) {
                    changeAttribute((byte) 1);
                    attributeRaised[selectedAttribute] = isAttributeRaised(selectedAttribute);
                }
                break;
            default:
                break;
        }
        if (editBackZoom.isOpen()) {
            showBody = true;
        }
        if (editInfoZoom.isOpen()) {
            showAttributes = true;
        }
        if (selectedAttribute != 4) {
            starAnim.update(1, true);
        }
        editTitle.setX(letterBoardTop.x + layoutOffsets[0]);
        editTitle.setY(letterBoardTop.y + layoutOffsets[1]);
        updateMoneyPosition();
    }

    /**
     * Advances the bars and title and opens the text zoom, then reads keys. Mask 0x2860 flips the
     * focused row's setting: audio also resumes or pauses the music, and replay flips the saved
     * flag. Mask 0x8218 moves between the two rows.
     */
    private void updateSetup() {
        letterBoardTop.update();
        updateBottomBar();
        updateCancelBar();
        setupLetter.setX(letterBoardTop.x + layoutOffsets[0]);
        setupLetter.setY(letterBoardTop.y + layoutOffsets[1]);
        if (setupState == 0) {
            textZoom.update();
            if (textZoom.isOpen()) {
                setupState = 1;
            }
        }
        if ((GameLoop.pressedKeys & 0x2860) != 0) {
            if (setupIndex == 0) {
                GameScreen.audioToggle.flip();
                if (GameScreen.audioToggle.isValue()) {
                    storyScreen.resumeMusic();
                } else {
                    storyScreen.pauseMusic();
                }
                return;
            }
            if (setupIndex == 1) {
                SaveData saveData = storyScreen.getSaveData();
                boolean replayOn = saveData.isReplayOn();
                saveData.setReplay(!replayOn);
                return;
            }
        } else if ((GameLoop.pressedKeys & 0x8218) != 0) {
            if (setupIndex == 0) {
                setupIndex = 1;
                return;
            }
            setupIndex = 0;
        }
    }

    /**
     * Phase 0 scrolls the intro until its last line rises above the screen centre or a key in
     * 0x1080 skips it. Phase 1 runs the talkers until one reports 2 or the same keys skip. Phase 2
     * opens hero edit.
     */
    private void updateStory() {
        switch (storyPhase) {
            case 0:
                {
                    storyScroll += storyScrollSpeed;
                    // The last line's y: records of three values from index 12, y the third.
                    if (storyText.values[11 + 3 * storyLineCount] - storyScroll < screenCenterY) {
                        storyPhase = 1;
                        // Each talker is reset and only the first is made active; the rest follow
                        // through their next links.
                        for (int i = 0; i < talkers.length; i++) {
                            talkers[i].reset();
                        }
                        talkers[0].active = true;
                    }
                    if ((GameLoop.pressedKeys & 0x1080) != 0) {
                        storyPhase = 1;
                        for (int i = 0; i < talkers.length; i++) {
                            talkers[i].reset();
                        }
                        talkers[0].active = true;
                        return;
                    }
                    break;
                }
            case 1:
                for (int i = 0; i < talkers.length; i++) {
                    if (talkers[i].update() == 2) {
                        storyPhase = 2;
                    }
                }
                if ((GameLoop.pressedKeys & 0x1080) != 0) {
                    storyPhase = 2;
                    return;
                }
                break;
            case 2:
                frame = getSequence(HERO_EDIT);
                enterHeroEdit();
                break;
            case 3:
                storyPhase = 0;
                storyScroll = 0;
                return;
            default:
                break;
        }
    }

    /**
     * State 0 waits until every story button and the focus button have stopped, 1 opens the zoom,
     * 2 reads keys, 3 holds the new-story prompt, and 4 moves to 3 on the next update.
     */
    private void updateStorySelect() {
        letterBoardTop.update();
        updateBottomBar();
        switch (storyState) {
            case 0:
                {
                    frame.selectedIndex = storyOptionCount - 1 - storyOptionIndex;
                    boolean stopped = true;
                    for (int i = 0; i < storyOptionCount; i++) {
                        menuButtons[i].update();
                        if (!menuButtons[i].isStopped()) {
                            stopped = false;
                        }
                    }
                    focusButton.update();
                    if (!focusButton.isStopped()) {
                        stopped = false;
                    }
                    if (stopped) {
                        storyState = 1;
                    }
                    break;
                }
            case 1:
                frame.selectedIndex = storyOptionCount - 1 - storyOptionIndex;
                modeZoom.animate();
                if (modeZoom.isOpen()) {
                    storyState = 2;
                }
                break;
            case 2:
                // The frame's selection drives storyOptionIndex; mask 2 goes back to mode select.
                storyOptionIndex = storyOptionCount - 1 - frame.selectedIndex;
                if ((GameLoop.pressedKeys & 0x8010) != 0) {
                    selectButton(storyOptionCount, storyOptionIndex);
                } else if ((GameLoop.pressedKeys & 0x208) != 0) {
                    selectButton(storyOptionCount, storyOptionIndex);
                } else if ((GameLoop.pressedKeys & 2) != 0) {
                    frame = getSequence(MODE_SELECT);
                    enterModeSelect();
                }
                if (animateButtons) {
                    for (int i = 0; i < storyOptionCount; i++) {
                        menuButtons[i].updateIdle();
                    }
                }
                focusButton.update();
                modePhotos[storyOptionIndex].animate();
                break;
            case 3:
                messageZoom.animate();
                if ((GameLoop.pressedKeys & 2) != 0) {
                    storyState = 2;
                    break;
                }
                // Confirming the prompt clears the saved story, marks it started again and plays
                // the intro; mask 2 returns to the list.
                if ((GameLoop.pressedKeys & 0x1081) != 0) {
                    profile.resetStory();
                    profile.setStoryStarted(true);
                    frame = getSequence(STORY_BACKGROUND);
                    enterStory();
                }
                break;
            case 4:
                storyState = 3;
                break;
            default:
                break;
        }
        modeTitle.setX(letterBoardTop.x);
        modeTitle.setY(letterBoardTop.y + layoutOffsets[1]);
        for (int i = 0; i < storyLabels.length; i++) {
            if (storyOptionIndex != i) {
                storyLabels[i].setX(menuButtons[i].x - (menuButtons[i].restValue - labelOffset));
            } else {
                storyLabels[i].setX(focusButton.x - (focusButton.restValue - focusLabelOffset));
            }
        }
    }

    private void updateHeads() {
        for (int i = 0; i < girlHeads.length; i++) {
            girlHeads[i].update();
        }
    }

    private void updateClothes() {
        for (int i = 0; i < clothes.length; i++) {
            clothes[i].update();
        }
    }

    /**
     * Player edit state machine. After any state both focus markers move and the title letters
     * follow littleHead, with titleOne or titleTwo added for players 3 and 4.
     */
    private void updatePlayerEdit() {
        switch (playerEditState) {
            case 2:
                // handlePlayerKeys takes the confirm and mask 2 keys first; otherwise the head row
                // scrolls only once all heads have stopped, wrapping headIndex over 0..7.
                if (!handlePlayerKeys()) {
                    if ((GameLoop.pressedKeys & 0x820) != 0) {
                        if (headsStopped()) {
                            scroll(true, girlHeads, girlHeadMinX, girlHeadMaxX, girlHeadStep, headScrollSpeed);
                            headIndex++;
                            if (headIndex >= editHeads.length) {
                                headIndex = 0;
                            }
                            // Only unlocked heads become selectedHead, so the preview keeps the
                            // last unlocked head while a locked one is under the cursor.
                            if (profile.getHeadUnlocks()[headIndex] != 0) {
                                selectedHead = headIndex;
                            }
                        }
                    } else if ((GameLoop.pressedKeys & 0x2040) != 0) {
                        if (headsStopped()) {
                            scroll(false, girlHeads, girlHeadMinX, girlHeadMaxX, girlHeadStep, headScrollSpeed);
                            headIndex--;
                            if (headIndex < 0) {
                                headIndex = editHeads.length - 1;
                            }
                            if (profile.getHeadUnlocks()[headIndex] != 0) {
                                selectedHead = headIndex;
                            }
                        }
                    } else if ((GameLoop.pressedKeys & 0x208) != 0 || (GameLoop.pressedKeys & 0x8010) != 0) {
                        // Keys in 0x208 or 0x8010 move input to the cloth row (state 5) and swap
                        // the focus markers to show it.
                        playerEditState = 5;
                        swapFocus();
                    }
                    updateHeads();
                    updateClothes();
                }
                break;
            case 4:
                {
                    boolean clothesIn = slideClothesIn();
                    boolean headsIn = slideHeadsIn();
                    playerBottomBar.update();
                    playerHeadBar.update();
                    playerZoom.animate();
                    propertyZoom.animate();
                    littleHead.update();
                    updateHeads();
                    updateClothes();
                    updateBottomBar();
                    if (playerZoom.isOpen()) {
                        showBody = true;
                    }
                    if (propertyZoom.isOpen()) {
                        showAttributes = true;
                    }
                    // Every slide must finish before the head row takes input.
                    if (playerBottomBar.isStopped() && playerHeadBar.isStopped() && playerZoom.isOpen()
                            && propertyZoom.isOpen() && letterBoardBottom.isStopped() && littleHead.isStopped()
                            && clothesIn && headsIn) {
                        playerEditState = 2;
                    }
                    break;
                }
            case 5:
                if (!handlePlayerKeys()) {
                    handleClothKeys();
                    updateHeads();
                    updateClothes();
                }
                break;
            case 6:
                {
                    updateHeads();
                    updateClothes();
                    littleHead.update();
                    boolean clothesIn = slideClothesIn();
                    boolean headsIn = slideHeadsIn();
                    // The move to another player ends once littleHead and both rows have arrived;
                    // editingSlot then catches up with editingPlayer.
                    if (littleHead.isStopped() && headsIn && clothesIn) {
                        editingSlot = editingPlayer;
                        playerEditState = 2;
                    }
                    break;
                }
            case 7:
                // State 7 animates the box open, then any key returns to the row it came from.
                if (messageZoom.isOpen()) {
                    if (GameLoop.pressedKeys != 0) {
                        playerEditState = previousEditState;
                    }
                    break;
                }
                messageZoom.animate();
                break;
            default:
                break;
        }
        playerFocus.update();
        defaultFocus.update();
        titleLetters[editingPlayer].setLocation(littleHead.x + layoutOffsets[8], littleHead.y - layoutOffsets[7]);
        if (editingPlayer == 2) {
            titleOne.setLocation(littleHead.x + layoutOffsets[8] + layoutOffsets[9], littleHead.y - layoutOffsets[7]);
            return;
        }
        if (editingPlayer == 3) {
            titleTwo.setLocation(littleHead.x + layoutOffsets[9], littleHead.y - layoutOffsets[7]);
        }
    }

    /**
     * Shows a player's saved head and cloth in both rings and restarts the focus slide.
     */
    private void showPlayer(FileHeader player) {
        headIndex = player.headIndex;
        clothIndex = player.clothIndex;
        selectedHead = headIndex;
        selectedCloth = clothIndex;
        layoutClothes();
        layoutHeads();
        resetFocus();
    }

    /**
     * playerFocus enters from the right to focusX at the head bar speed, and defaultFocus enters
     * from the left to defaultFocusX at the bottom bar speed.
     */
    private void resetFocus() {
        int focusStartX = focusX + screenWidth;
        playerFocus.setPosition(0, focusStartX, focusY, 3);
        playerFocus.setMoveRange(focusStartX, focusX, focusX);
        playerFocus.setDirection((byte) -1, (byte) 0);
        playerFocus.setSpeed(headBarSpeed, 0);
        int defaultStartX = defaultFocusX - screenWidth;
        defaultFocus.setPosition(0, defaultStartX, defaultFocusY, 3);
        defaultFocus.setMoveRange(defaultStartX, defaultFocusX, defaultFocusX);
        defaultFocus.setSpeed(bottomBarSpeed, 0);
        defaultFocus.setDirection((byte) 1, (byte) 0);
    }

    /**
     * Confirm checks the head and cloth under the cursor, and a locked one opens state 7 with
     * nothing stored. Otherwise the picks are stored for editingSlot and the next player is shown,
     * and after the fourth player scene select opens. Mask 2 shows the previous player, or returns
     * to mode select from the first. Both paths end in state 6. Returns whether either key was
     * handled.
     */
    private boolean handlePlayerKeys() {
        boolean handled = false;
        if ((GameLoop.pressedKeys & 0x1081) != 0) {
            handled = true;
            byte[] headUnlocks = profile.getHeadUnlocks();
            byte[] clothUnlocks = profile.getClothUnlocks();
            boolean locked;
            if (headUnlocks[headIndex] == 0) {
                previousEditState = playerEditState;
                playerEditState = 7;
                headLocked = true;
                locked = true;
            } else if (clothUnlocks[clothIndex] == 0) {
                previousEditState = playerEditState;
                playerEditState = 7;
                headLocked = false;
                locked = true;
            } else {
                locked = false;
            }
            if (locked) {
                return true;
            }
            switch (editingSlot) {
                case 0:
                    editingPlayer = 1;
                    // Slot n stores player n + 1 from choosePlayer(selectedHead), e.g. slot 1 sets
                    // player2 and clothIndices[1].
                    storyScreen.player1 = storyScreen.choosePlayer(selectedHead);
                    storyScreen.player1.clothIndex = selectedCloth;
                    storyScreen.clothIndices[0] = selectedCloth;
                    showPlayer(storyScreen.player2);
                    break;
                case 1:
                    editingPlayer = 2;
                    storyScreen.player2 = storyScreen.choosePlayer(selectedHead);
                    storyScreen.player2.clothIndex = selectedCloth;
                    storyScreen.clothIndices[1] = selectedCloth;
                    showPlayer(storyScreen.player3);
                    break;
                case 2:
                    storyScreen.player3 = storyScreen.choosePlayer(selectedHead);
                    storyScreen.player3.clothIndex = selectedCloth;
                    storyScreen.clothIndices[2] = selectedCloth;
                    showPlayer(storyScreen.player4);
                    editingPlayer = 3;
                    break;
                case 3:
                    storyScreen.player4 = storyScreen.choosePlayer(selectedHead);
                    storyScreen.player4.clothIndex = selectedCloth;
                    storyScreen.clothIndices[3] = selectedCloth;
                    frame = getSequence(SCENE_SELECT);
                    enterSceneSelect();
                    break;
                default:
                    break;
            }
            playerEditState = 6;
            littleHead.reset();
        } else if ((GameLoop.pressedKeys & 2) != 0) {
            handled = true;
            switch (editingSlot) {
                case 0:
                    frame = getSequence(MODE_SELECT);
                    enterModeSelect();
                    break;
                case 1:
                    showPlayer(storyScreen.player1);
                    editingPlayer = 0;
                    break;
                case 2:
                    showPlayer(storyScreen.player2);
                    editingPlayer = 1;
                    break;
                case 3:
                    showPlayer(storyScreen.player3);
                    editingPlayer = 2;
                    break;
                default:
                    break;
            }
            playerEditState = 6;
            littleHead.reset();
        }
        return handled;
    }

    /**
     * True when no head has a nonzero direction, so a new scroll never starts while one is still
     * running; clothesStopped does the same for the clothes.
     */
    private boolean headsStopped() {
        for (int i = 0; i < girlHeads.length; i++) {
            if (girlHeads[i].direction != 0) {
                return false;
            }
        }
        return true;
    }

    private boolean clothesStopped() {
        for (int i = 0; i < clothes.length; i++) {
            if (clothes[i].direction != 0) {
                return false;
            }
        }
        return true;
    }

    // moves a ring of sprites one step, wrapping the item that leaves one end to the other
    private static void scroll(boolean toLeft, SpriteAnimation[] items, int minX, int maxX, int step, int speed) {
        if (toLeft) {
            for (int i = items.length - 1; i >= 0; i--) {
                int startX;
                int targetX;
                // An item at minX or beyond is set one step right of its ring predecessor and
                // slides onto the predecessor's x. E.g. with step 40 and the predecessor at 260 it
                // starts at 300 and ends at 260, while the predecessor slides to 220; every other
                // item slides one step left.
                if (items[i].x <= minX) {
                    int previous;
                    if ((previous = i - 1) < 0) {
                        previous = items.length - 1;
                    }
                    startX = items[previous].x + step;
                    targetX = items[previous].x;
                    items[i].setX(startX);
                } else {
                    startX = items[i].x;
                    targetX = startX - step;
                }
                items[i].setDirectionX((byte) -1);
                items[i].setMoveRange(startX, targetX, targetX);
                items[i].setSpeed(speed, 0);
            }
            return;
        }
        for (int i = items.length - 1; i >= 0; i--) {
            int startX;
            int targetX;
            // Mirror case moving right: an item at maxX or beyond starts one step left of its ring
            // successor and slides onto its x.
            if (items[i].x >= maxX) {
                int next;
                if ((next = i + 1) > items.length - 1) {
                    next = 0;
                }
                startX = items[next].x - step;
                targetX = items[next].x;
                items[i].setX(startX);
            } else {
                startX = items[i].x;
                targetX = startX + step;
            }
            items[i].setDirectionX((byte) 1);
            items[i].setMoveRange(startX, targetX, targetX);
            items[i].setSpeed(speed, 0);
        }
    }

    /**
     * Swaps the positions of the two focus markers, so the highlighted one moves to the row now
     * taking input.
     */
    private void swapFocus() {
        int x = playerFocus.x;
        int y = playerFocus.y;
        playerFocus.setX(defaultFocus.x);
        playerFocus.setY(defaultFocus.y);
        defaultFocus.setX(x);
        defaultFocus.setY(y);
    }

    /**
     * State 3 waits for the box, then picks the prompt by money: e.g. 350 against price 300 gives
     * the purchase prompt, and 250 gives the notice. Confirming takes the price, then unlocks and
     * selects the cloth in the profile. Mask 2 on the prompt, or any key on the notice, returns to
     * state 1.
     */
    private void updateBuyMessage() {
        switch (buyMessageState) {
            case 1:
                if ((GameLoop.pressedKeys & 0x1081) != 0) {
                    money -= clothPrice;
                    profile.setMoney(money);
                    byte[] clothUnlocks = profile.getClothUnlocks();
                    clothUnlocks[clothIndex] = 1;
                    profile.setClothUnlocks(clothUnlocks);
                    profile.setCloth(clothIndex);
                    selectedCloth = clothIndex;
                    buyClothState = 1;
                    return;
                }
                if ((GameLoop.pressedKeys & 2) != 0) {
                    buyClothState = 1;
                    return;
                }
                break;
            case 2:
                if (GameLoop.pressedKeys != 0) {
                    buyClothState = 1;
                }
                break;
            case 3:
                messageZoom.animate();
                if (messageZoom.isOpen()) {
                    if (money - clothPrice >= 0) {
                        buyMessageState = 1;
                        return;
                    }
                    buyMessageState = 2;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keys in 0x820 and 0x2040 scroll the cloth ring once it has stopped, wrapping clothIndex over
     * 0..3. Landing on an unlocked cloth selects it and writes it to the profile at once. Keys in
     * 0x208 or 0x8010 return to the head row, on player edit only.
     */
    private void handleClothKeys() {
        if ((GameLoop.pressedKeys & 0x820) != 0) {
            if (clothesStopped()) {
                scroll(true, clothes, clothMinX, clothMaxX, clothStep, clothScrollSpeed);
                clothIndex++;
                if (clothIndex >= editCloths.length) {
                    clothIndex = 0;
                }
                if (profile.getClothUnlocks()[clothIndex] != 0) {
                    selectedCloth = clothIndex;
                    profile.setCloth(clothIndex);
                }
                return;
            }
        } else if ((GameLoop.pressedKeys & 0x2040) != 0) {
            if (clothesStopped()) {
                scroll(false, clothes, clothMinX, clothMaxX, clothStep, clothScrollSpeed);
                clothIndex--;
                if (clothIndex < 0) {
                    clothIndex = editCloths.length - 1;
                }
                if (profile.getClothUnlocks()[clothIndex] != 0) {
                    selectedCloth = clothIndex;
                    profile.setCloth(clothIndex);
                }
                return;
            }
        } else if (((GameLoop.pressedKeys & 0x208) != 0 || (GameLoop.pressedKeys & 0x8010) != 0) && frame.id == PLAYER_EDIT) {
            playerEditState = 2;
            swapFocus();
        }
    }

    /**
     * Moves the cloth clip right by bottomBarSpeed up to x 15 and returns true once it gets there,
     * and on every later call. E.g. starting at -225 with speed 12 it arrives on the 20th call.
     */
    private boolean slideClothesIn() {
        clothClipX += bottomBarSpeed;
        if (clothClipX > 15) {
            clothClipX = 15;
            return true;
        }
        return false;
    }

    /**
     * Mirror of slideClothesIn: moves the head clip left by headBarSpeed down to x 15.
     */
    private boolean slideHeadsIn() {
        headClipX -= headBarSpeed;
        if (headClipX < 15) {
            headClipX = 15;
            return true;
        }
        return false;
    }

    /**
     * State 0 opens the zoom. State 1 cycles the scene with wrap over 0..2, checks the level on
     * confirm and goes back to player edit on mask 2. States 2 and 3 show the locked message until
     * any key.
     */
    private void updateSceneSelect() {
        letterBoardTop.update();
        updateBottomBar();
        sceneLetter.setX(letterBoardTop.x);
        sceneLetter.setY(letterBoardTop.y + layoutOffsets[1]);
        switch (sceneState) {
            case 0:
                sceneSelectZoom.update();
                if (sceneSelectZoom.isOpen()) {
                    sceneState = 1;
                    return;
                }
                break;
            case 1:
                {
                    if ((GameLoop.pressedKeys & 0x820) != 0) {
                        sceneIndex--;
                        if (sceneIndex < 0) {
                            sceneIndex = 2;
                        }
                    } else if ((GameLoop.pressedKeys & 0x2040) != 0) {
                        sceneIndex++;
                        if (sceneIndex > 2) {
                            sceneIndex = 0;
                        }
                    } else if ((GameLoop.pressedKeys & 0x1081) != 0) {
                        int scene = sceneIndex;
                        int level = storyScreen.getSaveData().getLevel();
                        if (StoryScreen.demoMode == 1) {
                            level = 4;
                        }
                        boolean unlocked;
                        // Level 4 or more unlocks all three scenes, level 2 or 3 the first two,
                        // and lower levels only the first; demo mode counts as level 4. E.g. level
                        // 3 with scene 2 opens the message.
                        if (level >= 4) {
                            unlocked = true;
                        } else if (level >= 2) {
                            unlocked = scene <= 1;
                        } else {
                            unlocked = scene == 0;
                        }
                        if (unlocked) {
                            startGame();
                        } else {
                            sceneState = 2;
                            sceneMessageZoom.reset();
                        }
                    } else if ((GameLoop.pressedKeys & 2) != 0) {
                        frame = getSequence(PLAYER_EDIT);
                        enterPlayerEdit();
                    }
                    arrowAnim.update(1, true);
                    scenePhotos[sceneIndex].animate();
                    return;
                }
            case 2:
                sceneMessageZoom.animate();
                if (sceneMessageZoom.isOpen()) {
                    sceneState = 3;
                    return;
                }
                break;
            case 3:
                if (GameLoop.pressedKeys != 0) {
                    sceneState = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the head unlock table: heads 0..4 are always open, head 5 opens at level 3, and heads
     * 6 and 7 open at level 5; demo mode counts as level 5. E.g. level 3 opens heads 0..5.
     */
    private void unlockHeads() {
        for (int i = 0; i < 8; i++) {
            boolean unlocked;
            if (i < 4) {
                unlocked = true;
            } else {
                int level = profile.getLevel();
                if (StoryScreen.demoMode == 1) {
                    level = 5;
                }
                if (level >= 5) {
                    unlocked = true;
                } else if (level >= 3) {
                    unlocked = i < 6;
                } else {
                    unlocked = i < 5;
                }
            }
            if (unlocked) {
                profile.headUnlocks[i] = 1;
            } else {
                profile.headUnlocks[i] = 0;
            }
        }
    }

    /**
     * Outside plainMode it opens the text zoom and marks the page ready. A key in 0x1082 sets
     * selectedIndex to 0 once frame.state is nonzero.
     */
    private void updateHelp() {
        if (!StoryScreen.plainMode) {
            letterBoardTop.update();
            updateCancelBar();
            helpLetter.setX(letterBoardTop.x + layoutOffsets[0]);
            helpLetter.setY(letterBoardTop.y + layoutOffsets[1]);
            if (helpPageState == 0) {
                if (StoryScreen.simpleMenu) {
                    textZoom.updateInstant();
                } else {
                    textZoom.update();
                }
                if (textZoom.isOpen()) {
                    helpPageState = 1;
                }
            }
        }
        if ((GameLoop.pressedKeys & 0x1082) != 0 && frame.state != 0) {
            frame.selectedIndex = 0;
        }
    }

    /**
     * Same as updateHelp, plus mask 0x8218 toggling selectedIndex between 0 and 1.
     */
    private void updateAbout() {
        if (!StoryScreen.plainMode) {
            letterBoardTop.update();
            updateCancelBar();
            aboutLetter.setX(letterBoardTop.x + layoutOffsets[0]);
            aboutLetter.setY(letterBoardTop.y + layoutOffsets[1]);
            if (aboutPageState == 0) {
                if (StoryScreen.simpleMenu) {
                    textZoom.updateInstant();
                } else {
                    textZoom.update();
                }
                if (textZoom.isOpen()) {
                    aboutPageState = 1;
                }
            }
        }
        if ((GameLoop.pressedKeys & 0x1082) != 0) {
            if (frame.state != 0) {
                frame.selectedIndex = 0;
                return;
            }
        } else if ((GameLoop.pressedKeys & 0x8218) != 0) {
            if (frame.selectedIndex == 1) {
                frame.selectedIndex = 0;
                return;
            }
            frame.selectedIndex = 1;
        }
    }

    /**
     * Starts the main menu jump. Buttons above the focused one keep vertical direction 0, the
     * focused one gets phase 3 and is marked finished, those below get vertical direction 1, and
     * all restart at buttonJumpSpeed. The focus then moves to the selected button's rest x with
     * its bounds and jump speed.
     */
    private void focusMainButton() {
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i].setSpeed(buttonJumpSpeed, 0);
            if (i < mainMenuIndex) {
                menuButtons[i].phase = 0;
                menuButtons[i].setDirectionY((byte) 0);
                menuButtons[i].setFinished(false);
            } else if (i == mainMenuIndex) {
                menuButtons[i].phase = 3;
                menuButtons[i].setFinished(true);
            } else {
                menuButtons[i].phase = 0;
                menuButtons[i].setDirectionY((byte) 1);
                menuButtons[i].setFinished(false);
            }
            menuButtons[i].direction = 1;
        }
        mainMenuIndex = menuButtons.length - 1 - frame.selectedIndex;
        focusButton.setX(menuButtons[mainMenuIndex].restValue);
        focusButton.setY(menuButtons[mainMenuIndex].y);
        focusButton.setLeftBound(menuButtons[mainMenuIndex].startX + focusLeftOffset);
        focusButton.setRightBound(menuButtons[mainMenuIndex].startX + focusRightOffset);
        focusButton.direction = 1;
        focusButton.setSpeed(focusJumpSpeed, 0);
    }

    /**
     * Same jump as focusMainButton for a sub-list of count buttons, with the focused index passed
     * in.
     */
    private void selectButton(int count, int selected) {
        for (int i = 0; i < count; i++) {
            menuButtons[i].setSpeed(buttonJumpSpeed, 0);
            if (i < selected) {
                menuButtons[i].phase = 0;
                menuButtons[i].setDirectionY((byte) 0);
                menuButtons[i].setFinished(false);
            } else if (i == selected) {
                menuButtons[i].phase = 3;
                menuButtons[i].setFinished(true);
            } else {
                menuButtons[i].phase = 0;
                menuButtons[i].setDirectionY((byte) 1);
                menuButtons[i].setFinished(false);
            }
            menuButtons[i].direction = 1;
        }
        focusButton.setX(menuButtons[selected].restValue);
        focusButton.setY(menuButtons[selected].y);
        focusButton.setLeftBound(menuButtons[selected].startX + focusLeftOffset);
        focusButton.setRightBound(menuButtons[selected].startX + focusRightOffset);
        focusButton.direction = 1;
        focusButton.setSpeed(focusJumpSpeed, 0);
    }

    /**
     * Releases and drops everything this scene built, after the superclass. storyScreen is
     * cleared, so the next onEnter fetches it again. Some bank sprites, such as buyClothes,
     * editClips, editSigns, modePhotos, editHeads, editCloths and girlBody, are only dropped, and
     * the bank itself is released last.
     */
    public final void unloadResources() {
        super.unloadResources();
        storyScreen = null;
        if (menuButtons != null) {
            for (int i = 0; i < menuButtons.length; i++) {
                menuButtons[i].release();
                menuButtons[i] = null;
            }
            menuButtons = null;
        }
        if (buttonLabels != null) {
            for (int i = 0; i < buttonLabels.length; i++) {
                buttonLabels[i].release();
                buttonLabels[i] = null;
            }
            buttonLabels = null;
        }
        if (birds != null) {
            for (int i = 0; i < birds.length; i++) {
                if (birds[i] != null) {
                    birds[i].release();
                    birds[i] = null;
                }
            }
            birds = null;
        }
        headImage = null;
        if (focusButton != null) {
            focusButton.release();
            focusButton = null;
        }
        if (mainHead != null) {
            mainHead.release();
        }
        mainHead = null;
        if (sideHead != null) {
            sideHead.release();
        }
        sideHead = null;
        if (bouncingBall != null) {
            bouncingBall.release();
        }
        bouncingBall = null;
        if (background != null) {
            background.release();
            background = null;
        }
        headSequence = null;
        otherPositions = null;
        if (okLetter != null) {
            okLetter.release();
            okLetter = null;
        }
        if (okBack != null) {
            okBack.release();
            okBack = null;
        }
        if (cancelLetter != null) {
            cancelLetter.release();
            cancelLetter = null;
        }
        if (letterBoardTop != null) {
            letterBoardTop.release();
            letterBoardTop = null;
        }
        if (letterBoardBottom != null) {
            letterBoardBottom.release();
            letterBoardBottom = null;
        }
        if (background != null) {
            background.release();
            background = null;
        }
        if (helpLetter != null) {
            helpLetter.release();
            helpLetter = null;
        }
        if (aboutLetter != null) {
            aboutLetter.release();
            aboutLetter = null;
        }
        if (boat != null) {
            boat.release();
            boat = null;
        }
        if (wave != null) {
            wave.release();
            wave = null;
        }
        if (mainSetupLabels != null) {
            for (int i = 0; i < mainSetupLabels.length; i++) {
                mainSetupLabels[i].release();
                mainSetupLabels[i] = null;
            }
            mainSetupLabels = null;
        }
        if (mainSetupTitle != null) {
            mainSetupTitle.release();
            mainSetupTitle = null;
        }
        if (helpLabels != null) {
            for (int i = 0; i < helpLabels.length; i++) {
                if (helpLabels[i] != null) {
                    helpLabels[i].release();
                    helpLabels[i] = null;
                }
            }
            helpLabels = null;
        }
        if (mainSetupZoom != null) {
            mainSetupZoom.release();
            mainSetupZoom = null;
        }
        if (helpZoom != null) {
            helpZoom.release();
            helpZoom = null;
        }
        if (mainSetupInfo != null) {
            mainSetupInfo.release();
            mainSetupInfo = null;
        }
        if (audioLetter1 != null) {
            audioLetter1.release();
            audioLetter1 = null;
        }
        if (audioLetter2 != null) {
            audioLetter2.release();
            audioLetter2 = null;
        }
        if (replayLetter1 != null) {
            replayLetter1.release();
            replayLetter1 = null;
        }
        if (replayLetter2 != null) {
            replayLetter2.release();
            replayLetter2 = null;
        }
        if (audioOnLetter != null) {
            audioOnLetter.release();
            audioOnLetter = null;
        }
        if (audioOffLetter != null) {
            audioOffLetter.release();
            audioOffLetter = null;
        }
        if (replayOnLetter != null) {
            replayOnLetter.release();
            replayOnLetter = null;
        }
        if (replayOffLetter != null) {
            replayOffLetter.release();
            replayOffLetter = null;
        }
        if (audioBack != null) {
            audioBack.release();
            audioBack = null;
        }
        if (audioBack != null) {
            audioBack.release();
            audioBack = null;
        }
        if (replayBack != null) {
            replayBack.release();
            replayBack = null;
        }
        if (audioOnBack != null) {
            audioOnBack.release();
            audioOnBack = null;
        }
        if (replayOnBack != null) {
            replayOnBack.release();
            replayOnBack = null;
        }
        if (audioArrowLeft != null) {
            audioArrowLeft.release();
            audioArrowLeft = null;
        }
        if (audioArrowRight != null) {
            audioArrowRight.release();
            audioArrowRight = null;
        }
        if (replayArrowLeft != null) {
            replayArrowLeft.release();
            replayArrowLeft = null;
        }
        if (replayArrowRight != null) {
            replayArrowRight.release();
            replayArrowRight = null;
        }
        if (textZoom != null) {
            textZoom.release();
            textZoom = null;
        }
        if (setupLetter != null) {
            setupLetter.release();
            setupLetter = null;
        }
        shadePixels = null;
        if (buyClothes != null) {
            for (int i = 0; i < buyClothes.length; i++) {
                buyClothes[i] = null;
            }
            buyClothes = null;
        }
        if (messageZoom != null) {
            messageZoom.release();
            messageZoom = null;
        }
        if (buyZoom != null) {
            buyZoom.release();
            buyZoom = null;
        }
        buyBody = null;
        buyHead = null;
        if (buyTitle != null) {
            buyTitle.release();
            buyTitle = null;
        }
        if (sureBuyInfo != null) {
            sureBuyInfo.release();
            sureBuyInfo = null;
        }
        if (noMoneyInfo != null) {
            noMoneyInfo.release();
            noMoneyInfo = null;
        }
        if (editBackZoom != null) {
            editBackZoom.release();
            editBackZoom = null;
        }
        if (editInfoZoom != null) {
            editInfoZoom.release();
            editInfoZoom = null;
        }
        if (editTitle != null) {
            editTitle.release();
            editTitle = null;
        }
        attributeRaised = null;
        if (editClips != null) {
            for (int i = 0; i < editClips.length; i++) {
                editClips[i] = null;
            }
            editClips = null;
        }
        if (editSigns != null) {
            for (int i = 0; i < editSigns.length; i++) {
                editSigns[i] = null;
            }
            editSigns = null;
        }
        if (modeLabels != null) {
            for (int i = 0; i < modeLabels.length; i++) {
                modeLabels[i].release();
                modeLabels[i] = null;
            }
            modeLabels = null;
        }
        if (modeTitle != null) {
            modeTitle.release();
            modeTitle = null;
        }
        if (modeZoom != null) {
            modeZoom.release();
            modeZoom = null;
        }
        if (modePhotos != null) {
            for (int i = 0; i < modePhotos.length; i++) {
                modePhotos[i] = null;
            }
            modePhotos = null;
        }
        if (girlHeads != null) {
            for (int i = 0; i < girlHeads.length; i++) {
                girlHeads[i].release();
                girlHeads[i] = null;
            }
            girlHeads = null;
        }
        if (clothes != null) {
            for (int i = 0; i < clothes.length; i++) {
                clothes[i].release();
                clothes[i] = null;
            }
            clothes = null;
        }
        if (playerFocus != null) {
            playerFocus.release();
            playerFocus = null;
        }
        if (defaultFocus != null) {
            defaultFocus.release();
            defaultFocus = null;
        }
        girlBody = null;
        if (editHeads != null) {
            for (int i = 0; i < editHeads.length; i++) {
                editHeads[i] = null;
            }
            editHeads = null;
        }
        if (editCloths != null) {
            for (int i = 0; i < editCloths.length; i++) {
                editCloths[i] = null;
            }
            editCloths = null;
        }
        if (playerHeadBar != null) {
            playerHeadBar.release();
            playerHeadBar = null;
        }
        if (playerBottomBar != null) {
            playerBottomBar.release();
            playerBottomBar = null;
        }
        if (playerZoom != null) {
            playerZoom.release();
            playerZoom = null;
        }
        if (propertyZoom != null) {
            propertyZoom.release();
            propertyZoom = null;
        }
        if (littleHead != null) {
            littleHead.release();
            littleHead = null;
        }
        if (titleOne != null) {
            titleOne.release();
            titleOne = null;
        }
        if (titleTwo != null) {
            titleTwo.release();
            titleTwo = null;
        }
        if (titleLetters != null) {
            for (int i = 0; i < titleLetters.length; i++) {
                titleLetters[i].release();
                titleLetters[i] = null;
            }
            titleLetters = null;
        }
        if (lockIcon != null) {
            lockIcon.release();
            lockIcon = null;
        }
        if (disableCloth != null) {
            disableCloth.release();
            disableCloth = null;
        }
        if (disableHead != null) {
            disableHead.release();
            disableHead = null;
        }
        releaseSceneSelect();
        releaseHero();
        releaseStorySelect();
        if (starAnim != null) {
            starAnim.release();
            starAnim = null;
        }
        attrBarImage = null;
        letterImage = null;
        profile = null;
        layoutOffsets = null;
        stringTimer = null;
        if (talkers != null) {
            for (int i = 0; i < talkers.length; i++) {
                talkers[i].release();
                talkers[i] = null;
            }
            talkers = null;
        }
        if (imageBank != null) {
            imageBank.release();
            imageBank = null;
        }
    }

    /**
     * Releases the hero head and point sprites, and drops the digit image and buffer.
     */
    private void releaseHero() {
        if (heroHead != null) {
            heroHead.release();
            heroHead = null;
        }
        if (heroPoint != null) {
            heroPoint.release();
            heroPoint = null;
        }
        numberImage = null;
        digits = null;
    }

    /**
     * Releases the story text layer, the story labels and the new-story info.
     */
    private void releaseStorySelect() {
        if (storyText != null) {
            storyText.release();
            storyText = null;
        }
        if (storyLabels != null) {
            for (int i = 0; i < storyLabels.length; i++) {
                storyLabels[i].release();
                storyLabels[i] = null;
            }
            storyLabels = null;
        }
        if (newStoryInfo != null) {
            newStoryInfo.release();
            newStoryInfo = null;
        }
    }

    /**
     * Releases the scene select sprites; sceneSelectButton is only dropped.
     */
    private void releaseSceneSelect() {
        if (sceneSelectButton != null) {
            sceneSelectButton = null;
        }
        if (sceneSelectZoom != null) {
            sceneSelectZoom.release();
            sceneSelectZoom = null;
        }
        if (sceneLetter != null) {
            sceneLetter.release();
            sceneLetter = null;
        }
        if (sceneNames != null) {
            for (int i = 0; i < sceneNames.length; i++) {
                sceneNames[i].release();
                sceneNames[i] = null;
            }
            sceneNames = null;
        }
        if (scenePhotos != null) {
            for (int i = 0; i < scenePhotos.length; i++) {
                scenePhotos[i].release();
                scenePhotos[i] = null;
            }
            scenePhotos = null;
        }
        if (arrowAnim != null) {
            arrowAnim.release();
            arrowAnim = null;
        }
        if (sceneMessageZoom != null) {
            sceneMessageZoom.release();
            sceneMessageZoom = null;
        }
        if (disableInfo != null) {
            disableInfo.release();
            disableInfo = null;
        }
    }
}
