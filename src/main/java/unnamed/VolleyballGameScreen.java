/*
 * Runs the heads-up display and the overlay menus of a volleyball match on top of GameplayScreen.
 * Each frame, updatePlaying, updatePaused and updateGameOver step small state machines kept in
 * hudState, pauseStage, phase with subPhase, and resultStage, and renderHud, renderPause and
 * renderGameOver draw whatever that state calls for. Callbacks from the game scene, such as
 * onStartPlay, onSetChanged, startAiming, onCocoEnd and onMatchEnd, move those states on. Menu
 * rows are string hash codes held in arrays that run in parallel with sprite arrays, so selection,
 * confirm and toggle keys all dispatch by comparing hashes. onEnter caches gameScene and matchInfo
 * and loads the layout values and assets that nearly every other method reads, every drawing path
 * branches on StoryScreen.plainMode, and suspendState releases it all.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class VolleyballGameScreen extends GameplayScreen
{
	/**
	 * The main HUD state, switched on by updatePlaying and renderHud and set by the scene
	 * callbacks in this class. The start value 5 has no case in either switch, so it acts as an
	 * idle state, and onTalkSkipped and the end of a talk return to it. Value 7 also blocks
	 * pausing through isPauseRequested.
	 */
	private int hudState = 5;
	/**
	 * Game-over step. onMatchEnd sets 1, which picks the win or lose animation; 2 plays it; 3 runs
	 * the end menu together with subPhase; 4 shows the story talk bubble. updateResults also jumps
	 * straight to 3 at the end of a coconut round.
	 */
	private byte phase;
	/**
	 * Shared by several waits: the intro hold in slideStage 3, banner timing in hudState 9, the
	 * plain-mode win or lose text and the coconut result stages. Each user resets it before
	 * starting, so two of these waits must not run at once. onMenuOpen pauses it and onResume
	 * resumes it.
	 */
	private Stopwatch phaseTimer;
	/**
	 * Timestamp taken from phaseTimer when plain mode enters game-over phase 2; the 2000 ms text
	 * wait is measured against it.
	 */
	private long phaseStartTime = 0L;

	/**
	 * cameraOffset is set to cameraBase when a swing starts and drops by cameraStep in hudState 8.
	 * Once it reaches zero or below, the scene moves to its phase 1.
	 */
	private int cameraOffset;
	private int cameraBase;
	private int cameraBaseY;
	private int cameraStep;

	private int screenWidth;
	private int screenHeight;
	private int screenCenterX;
	private int screenCenterY;

	/**
	 * Digit sheet for the score row in image mode. Its width is split into 11 equal cells: the
	 * first ten are drawn by digit value, and the last is drawn between the two team scores.
	 */
	private Sized digitalFont;
	private int digitW;
	private int digitH;
	private int spareIndex = 0;
	/**
	 * Scratch space for decimal digits, least significant first, shared by drawDigits and
	 * drawDigitsWithSheet. Its 30 slots are more than the 10 digits any int can have.
	 */
	private byte[] digitBuffer;

	/**
	 * Banner kind passed to onSetChanged: 1 draws the match-point label, 2 the game-point label,
	 * and 3 the set number. With 0, hudState 9 waits without ever moving the scene on.
	 */
	private byte matchResult;

	private GameScene gameScene;
	/**
	 * slideStage 1 moves the player heads down to slideMax, 3 holds them for about 2 seconds, and
	 * 2 moves them back up to -headHalfHeight. slideOffset is the heads' y and also the base of
	 * the score row.
	 */
	private int slideStage;
	private boolean showingPlayers = false;
	/**
	 * Each frame this speed is scaled by ModelReader.scaleByFrameTime before it is added to or
	 * taken from slideOffset.
	 */
	private int slideSpeed = 96;
	public int centerX = 72;
	private int slideMax;
	private int slideOffset;
	private int leftScoreX;
	private int rightScoreX;
	/**
	 * The StoryScreen that was current when onEnter ran. Its gameMode steers most branches: 0 adds
	 * story talk, level saves and the continue option; 2 runs the coconut round; 1 gets neither.
	 */
	private StoryScreen matchInfo;

	/**
	 * Popup shown for coin rewards. playInfoVariant holds the size picked by applyCoins, and -1
	 * means none has been picked since the last hidePlayInfo, so a second reward does not replace
	 * the first.
	 */
	private PoseController playInfo;
	private byte playInfoVariant = -1;

	private int chooseBgX;
	private int chooseBgY;
	private int chooseBgW;
	private int chooseBgH;

	int talkerPicX;
	int talkerPicY;
	int talkerPicW;
	int talkerPicH;

	int talkerNameX;
	int talkerNameY;
	int talkerNameW;
	int talkerNameH;

	int talkerIconX;
	int talkerIconY;

	int talkerTextX;
	int talkerTextY;

	/**
	 * Defaults used until initTalkerBubbles or the image-mode branch of onEnter overwrite them
	 * from the "screenGap" layer.
	 */
	int screenGapA = 12;
	int screenGapB = 5;
	int screenGapC = 57;
	int screenGapD = 3;
	int screenGapE = 4;
	int screenGapF = 3;
	int talkerGapA = 57;
	int screenGapG = 30;
	int screenGapH = 15;
	int screenGapI = 20;
	int screenGapJ = 6;

	/**
	 * Static, so the value read in onEnter from the "initCocoFocusPos" layer is shared by every
	 * instance. It sets how fast the aim height swings in hudState 15.
	 */
	private static int aimSpeed;
	private int aimStage;
	/**
	 * aimPoints holds the x and y of the curve's control point, then the x and y of its end point;
	 * startAiming fills it from initialAim. aimMinY and aimMaxY bound the swing of aimPoints[1].
	 */
	private int[] aimPoints;
	private int aimMinY;
	private int aimMaxY;
	private int[] initialAim;
	private int aimRange;

	/**
	 * lineColor draws the trail. computeTrail sets trailColor to trailColorHit when the curve
	 * passes the coconut and to trailColorNormal otherwise, and trailColor then colours the target
	 * arrows.
	 */
	private int lineColor = 16692772;
	private int trailColor;
	private int trailColorNormal = 15077887;
	private int trailColorHit = 2883091;

	/**
	 * The top three coconut counts, loaded and updated in result stage 2 and drawn in stage 3.
	 * moneyTotal is the saved money after the round's score has been added.
	 */
	private int bestScore;
	private int secondScore;
	private int thirdScore;
	private int moneyTotal;

	/**
	 * Coconut result step: 0 shows this round's count, 2 updates money and the top three, 3 shows
	 * the high-score panel, 1 opens the end menu, and 4 is the idle value left after that.
	 */
	private int resultStage = 0;

	private int cocoIconsPerRow;

	/**
	 * Sheet for the timer digits and separator, and also for the coconut icons drawn by
	 * drawCoconutIcons.
	 */
	private Sized cocoTimeFont;
	private int cocoTimeX;
	private int cocoTimeY;
	private int cocoTimeSpacing;
	private int cocoTimeDigitW;
	private int cocoTimeDigitH;
	private int cocoTimeBaseX;
	private int cocoTimeBaseY;
	private int cocoTimeStep;

	private int cocoIconX;
	private int cocoIconY;
	private int cocoIconW;
	private int cocoIconH;
	private int cocoIconBaseX;
	private int cocoIconBaseY;
	private int cocoIconStepX;
	private int cocoIconStepY;

	private int cocoFinishX;
	private int cocoFinishY;
	private int cocoFinishW;
	private int cocoFinishH;
	private int cocoFinishBaseX;
	private int cocoFinishBaseY;

	private int cocoWord2BaseX;
	private int cocoCountX;
	private int cocoEarnedX;

	private int cocoWord2X;
	private int cocoWord2Y;
	private int cocoWord2W;
	private int cocoWord2H;

	private int cocoWord3X;
	private int cocoWord3Y;
	private int cocoWord3W;
	private int cocoWord3H;
	private int cocoWord3BaseX;
	private int cocoWord3BaseY;

	private int cocoWord4X;
	private int cocoWord4Y;
	private int cocoWord4W;
	private int cocoWord4H;
	private int cocoWord4BaseX;
	private int cocoWord4BaseY;

	/**
	 * True once the high-score panel is fully open. It gates drawing the table in drawResultsLayer
	 * and is cleared when stage 3 hands over to stage 1.
	 */
	private boolean highscoreReady;

	private int cocoHighscoreX;
	private int cocoHighscoreY;
	private int cocoHighscoreW;
	private int cocoHighscoreH;
	private int cocoHighscoreSpacing;

	private int cocoLetterX;
	private int cocoLetterY;
	private int cocoLetterStep;
	private int cocoLetterW;

	private int cocoLetterSheetX;
	private int cocoLetterSheetY;
	private int cocoLetterSheetW;
	private int cocoLetterSheetH;

	/**
	 * Number of valid points in trailX and trailY, written by computeTrail. The arrays themselves
	 * hold screenWidth / 3 entries.
	 */
	private int trailLength = 0;

	private int[] ballScreenPoint;

	/**
	 * Trail points hold screen x and a y measured up from the bottom edge; drawTrail flips y back
	 * before drawing.
	 */
	private int[] trailX;
	private int[] trailY;

	/**
	 * cocoTextFont holds the finish words, the count digits and the high-score labels;
	 * cocoTextFont2 holds the coin counter digits.
	 */
	private Sized cocoTextFont;
	private Sized cocoTextFont2;

	private int pointsX;
	private int pointsY;
	private int pointsW;
	private int pointsH;
	private int pointsTextX;
	private int pointsTextY;
	private int pointsTextW;

	/**
	 * coinsTotal is the real money, set from the save in initPoints and raised by applyCoins.
	 * coinsShown trails it by one per HUD frame so the counter rolls up.
	 */
	private int coinsTotal;
	private int coinsShown;

	private FrameSequence touchButton;

	/**
	 * setTextFrame plays the "set1" to "set3" banners and winLoseFrame the "win" or "lose"
	 * animation; both exist only in image mode outside mode 2.
	 */
	private AnimationPlayer setTextFrame;
	private AnimationPlayer winLoseFrame;

	private int setTextX;
	private int setTextY;

	private String setLabelText;

	/**
	 * Plain-mode menu sequence. Its selectedIndex is moved in step with selectedIndex or
	 * selectedOption so its highlighted row matches the menu logic.
	 */
	private FrameSequence activeLetter;
	private FrameSequence menuLetter;
	private FrameSequence pauseLetter;

	/**
	 * onOffLetter points at onOffOn or onOffOff to match gameScene.trainingMode; updateButtons and
	 * onMenuOpen switch it.
	 */
	private SpriteLayer onOffLetter;
	private SpriteLayer onOffOn;
	private SpriteLayer onOffOff;

	private FrameSequence quickOverLetter;
	private FrameSequence cocoOverLetter;

	/**
	 * pauseBackAnim is the sliding panel behind the pause menu, the end menu and the high-score
	 * table; callers reset it before each use.
	 */
	private AnimatedSprite matchPointZoom;
	private AnimatedSprite pauseBackAnim;

	/**
	 * Half the head image height. slideOffset starts at its negative so hidden heads sit above the
	 * top edge.
	 */
	private int headHalfHeight;
	private SpriteAnimation gamePointAnim;
	private SpriteAnimation matchPointAnim;
	private SpriteAnimation gameMatchPointAnim;

	private SpriteAnimation[] girlHeadAnims;
	/**
	 * talkerBubbles is the linked chain for a story level's talk; talkerBubble is the single
	 * bubble used at match end.
	 */
	private Slider[] talkerBubbles;
	private Slider talkerBubble;

	ElapsedClock clock;

	private SpriteAnimation replaySkip;
	private SpriteAnimation replayInfo;
	private SpriteAnimation[] replayDots;

	/**
	 * pauseSheet holds the arrow region drawn beside toggle rows; pauseBarSheet1 and
	 * pauseBarSheet2 are the selected and plain row bars.
	 */
	private Sized pauseSheet;
	private Sized pauseBarSheet1;
	private Sized pauseBarSheet2;

	/**
	 * Animated label of the selected menu row, played by option hash and placed on that row by
	 * updateButtons.
	 */
	private AnimationPlayer pauseFrame;

	private SpriteAnimation resumeButton;
	private SpriteAnimation returnButton;
	private SpriteAnimation restartButton;
	private SpriteAnimation audioButton;
	private SpriteAnimation trainButton;
	private SpriteAnimation continueStoryButton;
	private SpriteAnimation onText;
	private SpriteAnimation offText;

	/**
	 * Sprite arrays that run in parallel with the option-id arrays of the same length:
	 * chooseSetOptionsA to D pair with optionsSetA to D, pauseOptionsFull with optionsSetE, and
	 * pauseOptionsNoTrain with optionsSetF. activeOptions points at the array now shown.
	 */
	private SpriteAnimation[] chooseSetOptionsA;
	private SpriteAnimation[] chooseSetOptionsB;
	private SpriteAnimation[] chooseSetOptionsC;
	private SpriteAnimation[] chooseSetOptionsD;
	private SpriteAnimation[] pauseOptionsFull;
	private SpriteAnimation[] pauseOptionsNoTrain;
	private SpriteAnimation[] activeOptions;

	/**
	 * selectedIndex is the pause-menu row and selectedOption the end-menu row; each indexes the
	 * option-id array its menu uses.
	 */
	private int selectedIndex;
	private int selectedOption;
	private int pauseOptionCount = 5;
	private int optionCount = 4;

	/**
	 * Menu actions are identified by these string hash codes, which are also the animation ids
	 * played by pauseFrame. updateButtons substitutes the "_on" and "_off" variants.
	 */
	private static int returnHash = "return".hashCode();
	private static int restartHash = "restart".hashCode();
	private static int resumeHash = "resume".hashCode();

	private static int audioHash = "audio".hashCode();
	private static int audioOnHash = "audio_on".hashCode();
	private static int audioOffHash = "audio_off".hashCode();

	private static int trainHash = "train".hashCode();
	private static int trainOnHash = "train_on".hashCode();
	private static int trainOffHash = "train_off".hashCode();

	private static int contStoryHash = "con_story".hashCode();

	/**
	 * Option-id lists built in onEnter, with an audio row only when matchInfo.hasAudio is set. A
	 * to D are end-of-match menus: A after a story win at level 5 or above, B after other story
	 * wins, C after a story loss or in mode 1, and D in mode 2. E is the pause menu with training
	 * and F the mode-2 pause menu.
	 */
	private int[] optionsSetA;
	private int[] optionsSetB;
	private int[] optionsSetC;
	private int[] optionsSetD;
	private int[] optionsSetE;
	private int[] optionsSetF;
	private int[] currentOptionIds;

	/**
	 * Half the vertical gap between menu rows, picked by 5 minus the row count: 5 rows use entry
	 * 0, 4 rows entry 1, 3 rows entry 2, and 2 rows entry 3.
	 */
	private int[] pauseBarOffsets;

	private int menuTextY;
	private int menuButtonY;

	/**
	 * pauseStage 0 slides the pause panel in, 1 runs the menu, and 2 only animates the panel.
	 * subPhase makes the same split for the end menu in game-over phase 3.
	 */
	private byte pauseStage;
	private byte subPhase;

	private int tipsTop;
	private int tipsTextY;
	private int tipsLineHeight;

	private String tipText;
	private String chooseTrainText3;
	private String chooseTrainText2;
	private String chooseTrainText1;
	private String chooseTrainText4;
	private String chooseTrainText5;
	private String chooseTrainText6;

	/**
	 * Set once the intro heads have slid back out. From then on, hudState 2 shows the training
	 * prompts or the touch button.
	 */
	private boolean introDone = false;

	private int chooseTrainText1X;
	private int chooseTrainText1Y;
	private int chooseTrainLineHeight;

	private int chooseTrainText4X;
	private int chooseTrainText4Y;
	private int chooseTrainText3X;
	private int chooseTrainText3Y;
	private int chooseTrainText2X;
	private int chooseTrainText2Y;
	private int chooseTrainText5X;
	private int chooseTrainText5Y;
	private int chooseTrainText6X;
	private int chooseTrainText6Y;

	private int pauseTextX;
	private int pauseTextY;
	private int pauseTextW;
	private int pauseTextH;
	private int pauseTextOffX;
	private int pauseTextOffY;

	private boolean playStarted = false;
	/**
	 * Read by isPauseRequested. It is cleared whenever a menu, tip, training question or result
	 * screen takes over, and set again when play resumes.
	 */
	public boolean pauseAllowed = false;

	private MeshTable hudButtons;

	/**
	 * Screen metrics are copied once from StoryScreen statics. The Stopwatch and PoseController
	 * are made here, while every other asset waits for onEnter.
	 */
	public VolleyballGameScreen()
	{
		digitBuffer = new byte[30];
		phaseTimer = new Stopwatch();
		screenWidth = StoryScreen.screenWidth;
		screenHeight = StoryScreen.screenHeight;
		screenCenterX = StoryScreen.screenCenterX;
		screenCenterY = StoryScreen.screenCenterY;
		playInfo = new PoseController();
	}

	private void handlePauseKeys(final int count, final int[] ids)
	{
		// Only one action runs per frame. The previous-row mask is tested first, then next-row,
		// then confirm, then the two side masks that toggle a setting.
		final int keys = GameLoop.pressedKeys;
		if ((keys & 0x208) != 0x0)
		{
			// In plain mode the sequence's own index moves the same way, so the drawn highlight
			// stays on the selected row.
			if (StoryScreen.plainMode)
			{
				--activeLetter.selectedIndex;
				activeLetter.selectedIndex = MathUtils.wrapIndex(activeLetter.selectedIndex, count);
			}
			--selectedIndex;
			selectedIndex = MathUtils.wrapIndex(selectedIndex, count);
			// Refreshes the pauseFrame label, or the plain-mode on/off word, for the newly
			// selected row.
			updateButtons(selectedIndex, ids);
		}
		else if ((keys & 0x8010) != 0x0)
		{
			if (StoryScreen.plainMode)
			{
				++activeLetter.selectedIndex;
				activeLetter.selectedIndex = MathUtils.wrapIndex(activeLetter.selectedIndex, count);
			}
			++selectedIndex;
			selectedIndex = MathUtils.wrapIndex(selectedIndex, count);
			updateButtons(selectedIndex, ids);
		}
		else if ((keys & 0x1080) != 0x0)
		{
			handleMenuInput(selectedIndex, ids);
		}
		else if ((keys & 0x820) != 0x0 || (keys & 0x2040) != 0x0)
		{
			handleToggleInput(selectedIndex, ids);
		}
	}

	private void handleToggleInput(final int index, final int[] ids)
	{
		// Side keys change only audio or training; any other row ignores them. Unlike
		// handleMenuInput, the training toggle here leaves pauseAllowed unchanged.
		final int id = ids[index];
		if (id == VolleyballGameScreen.audioHash)
		{
			GameScreen.audioToggle.flip();
			updateButtons(index, ids);
			return;
		}
		if (id == VolleyballGameScreen.trainHash)
		{
			gameScene.trainingMode = !gameScene.trainingMode;
			gameScene.trainingAsked = false;
			updateButtons(index, ids);
		}
	}

	private void handleMenuInput(final int index, final int[] ids)
	{
		// On confirm, return, resume and restart hand over at once. con_story acts only in
		// gameMode 0, and in any other mode this method then has no effect. Audio and train flip
		// as they do with the side keys.
		final int id = ids[index];
		if (id == VolleyballGameScreen.returnHash)
		{
			returnToMenu();
			return;
		}
		if (id == VolleyballGameScreen.resumeHash)
		{
			resumeGame();
			return;
		}
		if (id == VolleyballGameScreen.restartHash)
		{
			restartGame();
			return;
		}
		if (id == VolleyballGameScreen.contStoryHash)
		{
			if (matchInfo.gameMode == 0)
			{
				// The story level goes up by one in both the StoryScreen and the save. The save is
				// written under "VOLLEYBALL_STORY" before the screen changes to 19. Example: level
				// 2 becomes 3, and sceneForLevel(3) picks the scene to load.
				final SaveData save = matchInfo.getSaveData();
				int level = save.getLevel();
				++level;
				matchInfo.sceneId = matchInfo.sceneForLevel(level);
				matchInfo.setLevel(level);
				save.setLevel(level);
				save.save("VOLLEYBALL_STORY");
				gameScene.changeScreen(19);
				return;
			}
		}
		else
		{
			if (id == VolleyballGameScreen.audioHash)
			{
				GameScreen.audioToggle.flip();
			}
			else
			{
				if (id != VolleyballGameScreen.trainHash)
				{
					return;
				}
				gameScene.trainingMode = !gameScene.trainingMode;
				gameScene.trainingAsked = false;
				// Turning training on sets pauseAllowed true, while turning it off leaves the flag
				// as it was.
				if (gameScene.trainingMode)
				{
					pauseAllowed = true;
				}
			}
			updateButtons(index, ids);
		}
	}

	private void updatePauseFrame()
	{
		// pauseFrame is created only in image mode, so plain mode returns before touching it.
		if (StoryScreen.plainMode)
		{
			return;
		}
		pauseFrame.update(1, false);
	}

	@Override
	public final void updateGameOver(final int dt)
	{
		// The base update runs first; this method then steps the game-over phase.
		super.updateGameOver(dt);
		switch (phase)
		{
			case 1:
			{
				// Plain mode skips the animation and records the time so phase 2 can wait a fixed
				// span instead.
				if (StoryScreen.plainMode)
				{
					phaseStartTime = phaseTimer.timestamp;
					phase = 2;
					return;
				}
				if (gameScene.leftTeam.wonMatch)
				{
					winLoseFrame.setPosition(screenCenterX, screenCenterY);
					winLoseFrame.play("win".hashCode());
				}
				else
				{
					winLoseFrame.setPosition(screenCenterX, screenCenterY);
					winLoseFrame.play("lose".hashCode());
				}
				phase = 2;
				return;
			}
			case 2:
			{
				if (StoryScreen.plainMode)
				{
					phaseTimer.pause();
					// Stays in phase 2 until 2000 ms have passed since phaseStartTime or a confirm
					// key is pressed. Plain mode then goes straight to the menu with no talk
					// bubble, even in story mode.
					if (phaseTimer.timestamp - phaseStartTime < 2000L && (GameLoop.pressedKeys & 0x1080) == 0x0)
					{
						break;
					}
					subPhase = 0;
					phase = 3;
					return;
				}
				// The win or lose animation advances one step per frame until it finishes or a
				// confirm key cuts it short.
				if (!winLoseFrame.isFinished() && (GameLoop.pressedKeys & 0x1080) == 0x0)
				{
					winLoseFrame.update(1, false);
					return;
				}
				// Reset here so the panel slides in from its start when phase 3 begins.
				pauseBackAnim.reset();
				if (matchInfo.gameMode == 0)
				{
					String text;
					if (gameScene.leftTeam.wonMatch)
					{
						// The final-win line is used only at exactly level 5, while the menu
						// choice in phase 3 tests for level 5 or above.
						if (matchInfo.getSaveData().getLevel() == 5)
						{
							text = getString("finalWinTalk".hashCode());
						}
						else
						{
							text = getString("winTalk".hashCode());
						}
					}
					else
					{
						text = getString("loseTalk".hashCode());
					}
					// The single end bubble from initLoseTalker is reused with the chosen line,
					// and phase 4 waits for it to finish.
					talkerBubble.setText(text);
					talkerBubble.reset();
					talkerBubble.active = true;
					phase = 4;
					return;
				}
				subPhase = 0;
				phase = 3;
				return;
			}
			case 3:
			{
				switch (subPhase)
				{
					case 0:
					{
						pauseBackAnim.update();
						// Once phaseX reaches 2 the panel has fully slid in. The menu is then set
						// up once, and subPhase moves to 1 so this block does not run again.
						if (pauseBackAnim.phaseX == 2)
						{
							pauseAllowed = false;
							subPhase = 1;
							selectedOption = 0;
							if (StoryScreen.plainMode)
							{
								activeLetter.selectedIndex = 0;
							}
							// Example: with audio available, a story win at level 3 offers
							// continue, return, audio and train. A story win at level 5 offers the
							// same rows without continue.
							final int mode = matchInfo.gameMode;
							if (mode == 0)
							{
								if (gameScene.leftTeam.wonMatch)
								{
									final SaveData save = matchInfo.getSaveData();
									if (save.getLevel() >= 5)
									{
										currentOptionIds = optionsSetA;
										activeOptions = chooseSetOptionsA;
									}
									else
									{
										currentOptionIds = optionsSetB;
										activeOptions = chooseSetOptionsB;
									}
								}
								else
								{
									currentOptionIds = optionsSetC;
									activeOptions = chooseSetOptionsC;
								}
							}
							else if (mode == 1)
							{
								currentOptionIds = optionsSetC;
								activeOptions = chooseSetOptionsC;
								if (StoryScreen.plainMode)
								{
									activeLetter = quickOverLetter;
								}
							}
							else if (mode == 2)
							{
								currentOptionIds = optionsSetD;
								activeOptions = chooseSetOptionsD;
								if (StoryScreen.plainMode)
								{
									activeLetter = cocoOverLetter;
								}
							}
							// The option's base id is played first; updateButtons then swaps in
							// the on or off variant for an audio or train row.
							if (!StoryScreen.plainMode)
							{
								pauseFrame.play(currentOptionIds[selectedOption]);
							}
							updateButtons(selectedOption, currentOptionIds);
							layoutButtons(activeOptions);
							return;
						}
						return;
					}
					case 1:
					{
						// navigation of the end-of-match menu
						optionCount = currentOptionIds.length;
						if ((GameLoop.pressedKeys & 0x208) != 0x0)
						{
							if (StoryScreen.plainMode)
							{
								--activeLetter.selectedIndex;
								activeLetter.selectedIndex = MathUtils.wrapIndex(activeLetter.selectedIndex, optionCount);
							}
							--selectedOption;
							selectedOption = MathUtils.wrapIndex(selectedOption, optionCount);
							updateButtons(selectedOption, currentOptionIds);
						}
						else if ((GameLoop.pressedKeys & 0x8010) != 0x0)
						{
							if (StoryScreen.plainMode)
							{
								++activeLetter.selectedIndex;
								activeLetter.selectedIndex = MathUtils.wrapIndex(activeLetter.selectedIndex, optionCount);
							}
							++selectedOption;
							selectedOption = MathUtils.wrapIndex(selectedOption, optionCount);
							updateButtons(selectedOption, currentOptionIds);
						}
						else if ((GameLoop.pressedKeys & 0x1080) != 0x0)
						{
							handleMenuInput(selectedOption, currentOptionIds);
						}
						else if ((GameLoop.pressedKeys & 0x820) != 0x0 || (GameLoop.pressedKeys & 0x2040) != 0x0)
						{
							handleToggleInput(selectedOption, currentOptionIds);
						}
						updatePauseFrame();
						return;
					}
					default:
					{
						return;
					}
				}
			}
			case 4:
			{
				// A result of 2 from the bubble means it has finished, which opens the end menu.
				if (talkerBubble.update() == 2)
				{
					subPhase = 0;
					phase = 3;
					return;
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void initLoseTalker()
	{
		// Builds the single bottom bubble used for end-of-match talk. Its text is replaced in
		// updateGameOver, and it always shows head cell 0 and entry 5 of the name layers.
		talkerBubble = new Slider(this);
		final String text = getString("lostTalker".hashCode());
		final Sized girlHead = getImage("girlhead2".hashCode());
		final Sized talker1 = getImage("talker1".hashCode());
		final Sized talker2 = getImage("talker2".hashCode());
		final Sized girlNames = getImage("girlnames".hashCode());
		final FrameSequence talker = getSequence("talker".hashCode());
		final int talkerHeight = talker1.getHeight();
		final int headWidth = girlHead.getWidth() / 8;
		final int headHeight = girlHead.getHeight();
		final SpriteLayer namePicX = talker.getLayer("girlnamepicx".hashCode());
		final SpriteLayer namePicWidth = talker.getLayer("girlnamepicwidth".hashCode());
		// The bubble sits 2 pixels above the bottom edge on side 2, the same placement
		// initTalkerBubbles gives side-2 bubbles.
		talkerBubble.setup(talker1, talker2, girlHead, headWidth * 0, 0, headWidth, headHeight, text, screenHeight - talkerHeight - 2, 2, screenWidth, screenHeight);
		talkerBubble.setNameImage(girlNames, namePicX.values[5], 0, namePicWidth.values[5], girlNames.getHeight());
	}

	private void layoutButtons(final SpriteAnimation[] buttons)
	{
		if (StoryScreen.plainMode)
		{
			return;
		}
		// Rows are spread evenly around menuButtonY, each offset by (2i - (n - 1)) times the gap.
		// Example: 4 rows with a gap of 10 sit at -30, -10, +10 and +30. Audio and train rows get
		// a different last setPosition argument from the others.
		for (int i = 0; i < buttons.length; ++i)
		{
			if (buttons[i] != audioButton && buttons[i] != trainButton)
			{
				buttons[i].setPosition(0, screenCenterX, menuButtonY + (2 * i - (buttons.length - 1)) * pauseBarOffsets[5 - buttons.length], 3);
			}
			else
			{
				buttons[i].setPosition(0, screenCenterX, menuButtonY + (2 * i - (buttons.length - 1)) * pauseBarOffsets[5 - buttons.length], 10);
			}
		}
	}

	private void updateButtons(final int index, final int[] ids)
	{
		// Audio and train ids are replaced by their on or off variant from the current setting, so
		// the animated label shows the state.
		int id = ids[index];
		if (id == VolleyballGameScreen.audioHash)
		{
			if (GameScreen.audioToggle.isValue())
			{
				id = VolleyballGameScreen.audioOnHash;
			}
			else
			{
				id = VolleyballGameScreen.audioOffHash;
			}
		}
		if (id == VolleyballGameScreen.trainHash)
		{
			if (gameScene.trainingMode)
			{
				id = VolleyballGameScreen.trainOnHash;
				if (StoryScreen.plainMode)
				{
					onOffLetter = onOffOn;
				}
			}
			else
			{
				id = VolleyballGameScreen.trainOffHash;
				if (StoryScreen.plainMode)
				{
					onOffLetter = onOffOff;
				}
			}
		}
		// Plain mode stops here; the on/off word chosen above is all it needs.
		if (StoryScreen.plainMode)
		{
			return;
		}
		pauseFrame.play(id);
		// The label uses the same row spacing as layoutButtons, but centred on menuTextY.
		pauseFrame.setPosition(screenCenterX, menuTextY + (2 * index - (ids.length - 1)) * pauseBarOffsets[5 - ids.length]);
	}

	public final void applyCoins(final int motion)
	{
		if (StoryScreen.plainMode)
		{
			return;
		}
		// Coin amounts by motion: 4 adds 3; 6 and 16 add 15 with popup sizes 1 and 2; 14 adds 15
		// with size 0. Any other motion adds nothing but still stores the total and may show the
		// small popup.
		int variant = 0;
		switch (motion)
		{
			case 4:
			{
				coinsTotal += 3;
				break;
			}
			case 6:
			{
				coinsTotal += 15;
				variant = 1;
				break;
			}
			case 14:
			{
				coinsTotal += 15;
				break;
			}
			case 16:
			{
				coinsTotal += 15;
				variant = 2;
				break;
			}
		}
		// The running total goes to the save data on every call; renderHud rolls coinsShown up to
		// it.
		matchInfo.getSaveData().setMoney(coinsTotal);
		// Only the first reward since the last hidePlayInfo gets a popup, and only while none is
		// showing.
		if (playInfoVariant == -1 && !playInfo.isShowing())
		{
			playInfoVariant = (byte)variant;
			switch (variant)
			{
				case 0:
				{
					playInfo.showSmall();
					break;
				}
				case 1:
				{
					playInfo.showMedium();
					break;
				}
				case 2:
				{
					playInfo.showLarge();
					break;
				}
				case 3:
				{
					playInfo.showHuge();
					break;
				}
				case 4:
				{
					playInfo.showBonus();
					break;
				}
			}
			playInfo.setShowing(true);
		}
	}

	public final void handleButtonEvent(final SpriteLayer spriteLayer)
	{
	}

	@Override
	public final boolean isPauseRequested()
	{
		// Pause is offered only during active play (pauseAllowed true) and never during replay
		// (state 7).
		return pauseAllowed && hudState != 7 && super.isPauseRequested();
	}

	private void drawEndMenu(final Graphics2 graphics2)
	{
		if (StoryScreen.plainMode)
		{
			// An outer box with a 2-pixel border in a second colour, square, with a side of 4/3 of
			// the centre x. Example: a 240-wide screen gives x 40 and side 160, so the box is
			// centred horizontally.
			graphics2.setColor(16486660);
			graphics2.fillRect(screenCenterX / 3, screenCenterY - screenWidth / 3, 4 * screenCenterX / 3, 4 * screenCenterX / 3);
			graphics2.setColor(13607586);
			graphics2.fillRect(screenCenterX / 3 + 2, screenCenterY - screenWidth / 3 + 2, 4 * screenCenterX / 3 - 4, 4 * screenCenterX / 3 - 4);
			activeLetter.render(graphics2);
			// Only the mode-1 end menu shows the on/off word. It is highlighted when the last row
			// is selected.
			if (activeLetter == quickOverLetter)
			{
				if (activeLetter.selectedIndex == activeLetter.layers.length - 1)
				{
					onOffLetter.drawHighlighted(graphics2);
					return;
				}
				onOffLetter.draw(graphics2);
			}
			return;
		}
		// In image mode the selected row shows pauseFrame's animated label instead of its button
		// sprite. Audio and train rows also get side arrows when selected.
		drawSelectionRow(graphics2, selectedOption, optionCount);
		pauseFrame.draw(graphics2);
		for (int i = 0; i < activeOptions.length; ++i)
		{
			if (i != selectedOption)
			{
				drawOptionButton(graphics2, activeOptions, i);
			}
			else
			{
				drawToggleArrows(graphics2, activeOptions, i);
			}
		}
	}

	private void drawToggleArrows(final Graphics2 graphics2, final SpriteAnimation[] buttons, final int index)
	{
		// Draws two copies of one arrow region, vertically centred on the button. The left copy is
		// mirrored and sits pauseTextOffX to the left of the button's x; the right copy sits
		// pauseTextOffY to its right.
		if (buttons[index] == audioButton)
		{
			graphics2.drawRegion(pauseSheet, pauseTextX, pauseTextY, pauseTextW, pauseTextH, Sprite.TRANS_MIRROR, audioButton.x - pauseTextOffX, audioButton.y, Graphics.VCENTER | Graphics.LEFT);
			graphics2.drawRegion(pauseSheet, pauseTextX, pauseTextY, pauseTextW, pauseTextH, Sprite.TRANS_NONE, audioButton.x + pauseTextOffY, audioButton.y, Graphics.VCENTER | Graphics.LEFT);
			return;
		}
		if (buttons[index] == trainButton)
		{
			graphics2.drawRegion(pauseSheet, pauseTextX, pauseTextY, pauseTextW, pauseTextH, Sprite.TRANS_MIRROR, trainButton.x - pauseTextOffX, trainButton.y, Graphics.VCENTER | Graphics.LEFT);
			graphics2.drawRegion(pauseSheet, pauseTextX, pauseTextY, pauseTextW, pauseTextH, Sprite.TRANS_NONE, trainButton.x + pauseTextOffY, trainButton.y, Graphics.VCENTER | Graphics.LEFT);
		}
	}

	@Override
	public final void renderGameOver(final Graphics2 graphics2)
	{
		// The HUD and the base game-over layer are drawn under the overlay. Phase 1 has no
		// overlay, because updateGameOver leaves it within a single update.
		renderHud(graphics2);
		super.renderGameOver(graphics2);
		switch (phase)
		{
			case 2:
			{
				if (StoryScreen.plainMode)
				{
					graphics2.setFont(largeFont);
					if (gameScene.leftTeam.wonMatch)
					{
						graphics2.setColor(16515896);
						graphics2.drawString("胜利！", screenCenterX, screenCenterY, Graphics.TOP | Graphics.HCENTER);
						return;
					}
					graphics2.setColor(528892);
					graphics2.drawString("失败！", screenCenterX, screenCenterY, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				winLoseFrame.draw(graphics2);
				return;
			}
			case 3:
			{
				// Plain mode draws the menu box in both subphases, since its panel has nothing to
				// slide.
				if (StoryScreen.plainMode)
				{
					drawEndMenu(graphics2);
					return;
				}
				switch (subPhase)
				{
					case 0:
					{
						pauseBackAnim.draw(graphics2);
						return;
					}
					case 1:
					{
						pauseBackAnim.draw(graphics2);
						drawEndMenu(graphics2);
						return;
					}
					default:
					{
						return;
					}
				}
			}
			case 4:
			{
				talkerBubble.draw(graphics2);
				return;
			}
			default:
			{
				break;
			}
		}
	}

	public final void showTip(final int tip)
	{
		// Turns off pausing while a tip is shown; case 13 of updatePlaying brings play back on a
		// confirm key. The text id is the hash of "tip_" plus the number, for example "tip_3".
		pauseAllowed = false;
		hudState = 13;
		tipText = getString(("tip_" + tip).hashCode());
	}

	private void drawTips(final Graphics2 graphics2)
	{
		// Fills a full-width band from tipsTop to the bottom of the screen, with the lines drawn
		// over it.
		graphics2.setColor(13607586);
		graphics2.fillRect(0, tipsTop, screenWidth, screenHeight - tipsTop);
		graphics2.setColor(85222);
		if (tipText != null)
		{
			drawCenteredText(graphics2, tipText, screenCenterX, tipsTextY, tipsLineHeight, 17);
		}
	}

	public final void renderPause(final Graphics2 graphics2)
	{
		renderHud(graphics2);
		// Draws the same plain-mode box as drawEndMenu. The on/off word shows for menuLetter and
		// quickOverLetter but not for pauseLetter.
		if (StoryScreen.plainMode)
		{
			graphics2.setColor(16486660);
			graphics2.fillRect(screenCenterX / 3, screenCenterY - screenWidth / 3, 4 * screenCenterX / 3, 4 * screenCenterX / 3);
			graphics2.setColor(13607586);
			graphics2.fillRect(screenCenterX / 3 + 2, screenCenterY - screenWidth / 3 + 2, 4 * screenCenterX / 3 - 4, 4 * screenCenterX / 3 - 4);
			activeLetter.render(graphics2);
			if (activeLetter == menuLetter || activeLetter == quickOverLetter)
			{
				if (activeLetter.selectedIndex == activeLetter.layers.length - 1)
				{
					onOffLetter.drawHighlighted(graphics2);
					return;
				}
				onOffLetter.draw(graphics2);
			}
			return;
		}
		// pauseStage 0 draws the sliding panel alone, 1 adds the bars, label and buttons, and 2
		// draws only the panel.
		switch (pauseStage)
		{
			case 0:
			{
				pauseBackAnim.draw(graphics2);
				return;
			}
			case 1:
			{
				pauseBackAnim.draw(graphics2);
				drawSelectionRow(graphics2, selectedIndex, activeOptions.length);
				pauseFrame.draw(graphics2);
				for (int i = 0; i < activeOptions.length; ++i)
				{
					if (i != selectedIndex)
					{
						drawOptionButton(graphics2, activeOptions, i);
					}
					else
					{
						drawToggleArrows(graphics2, activeOptions, i);
					}
				}
				return;
			}
			case 2:
			{
				pauseBackAnim.draw(graphics2);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void drawSelectionRow(final Graphics2 graphics2, final int selected, final int count)
	{
		// Every row gets a bar at the same spacing as layoutButtons; pauseBarSheet1 marks the
		// selected row and pauseBarSheet2 the others.
		for (int i = 0; i < count; ++i)
		{
			if (i == selected)
			{
				graphics2.drawImage(pauseBarSheet1, StoryScreen.screenCenterX, menuButtonY + (2 * i - (count - 1)) * pauseBarOffsets[5 - count], Graphics.VCENTER | Graphics.HCENTER);
			}
			else
			{
				graphics2.drawImage(pauseBarSheet2, StoryScreen.screenCenterX, menuButtonY + (2 * i - (count - 1)) * pauseBarOffsets[5 - count], Graphics.VCENTER | Graphics.HCENTER);
			}
		}
	}

	private void drawOptionButton(final Graphics2 graphics2, final SpriteAnimation[] buttons, final int index)
	{
		// The on or off word matching the current setting is drawn at the row's y next to the
		// audio or train button.
		if (buttons[index] == audioButton)
		{
			if (GameScreen.audioToggle.isValue())
			{
				audioButton.draw(graphics2);
				onText.setPosition(0, offText.x, audioButton.y, 6);
				onText.draw(graphics2);
				return;
			}
			audioButton.draw(graphics2);
			offText.setPosition(0, onText.x, audioButton.y, 6);
			offText.draw(graphics2);
			return;
		}
		else
		{
			if (buttons[index] == trainButton)
			{
				if (gameScene.trainingMode)
				{
					trainButton.draw(graphics2);
					onText.setPosition(0, offText.x, trainButton.y, 6);
					onText.draw(graphics2);
					return;
				}
				trainButton.draw(graphics2);
				offText.setPosition(0, onText.x, trainButton.y, 6);
				offText.draw(graphics2);
				return;
			}
			else
			{
				buttons[index].draw(graphics2);
			}
		}
	}

	@Override
	public final void onEnter()
	{
		// The base onEnter runs first. gameScene and matchInfo are then cached, and almost every
		// other method depends on them.
		super.onEnter();
		gameScene = ((GameScene)screenController);
		matchInfo = (StoryScreen)GameLoop.currentScreen;
		if (!StoryScreen.plainMode)
		{
			digitalFont = getImage("digital".hashCode());
			// The digit sheet holds 11 equal cells, so each cell is the sheet width divided by 11.
			digitW = digitalFont.getWidth() / 11;
			digitH = digitalFont.getHeight();
			// The HUD button sprites come from "/gui/hudbuttons.xma", built on this screen's image
			// table.
			hudButtons = new MeshTable();
			hudButtons.setImages(images);
			hudButtons.setImageIds(imageIds);
			hudButtons.load("/gui/hudbuttons.xma");
		}
		if (StoryScreen.plainMode)
		{
			menuLetter = getSequence("menuletter".hashCode());
			pauseLetter = getSequence("cocoPause".hashCode());
			quickOverLetter = getSequence("quickOver".hashCode());
			cocoOverLetter = getSequence("cocoOver".hashCode());
			final FrameSequence onOff = getSequence("onoffletter".hashCode());
			onOffOn = onOff.getLayer("on".hashCode());
			onOffOff = onOff.getLayer("off".hashCode());
			activeLetter = menuLetter;
		}
		else
		{
			pauseSheet = getImage("pause_text3".hashCode());
			pauseFrame = new AnimationPlayer();
			pauseFrame.load("/gui/pause_text2.xma", this);
			pauseFrame.play("restart".hashCode());
			final FrameSequence pause = getSequence("pause".hashCode());
			final SpriteLayer pauseText2 = pause.getLayer("pause_text2".hashCode());
			// Layout values in these layers are read from index 5 onward. The four row gaps are
			// stored largest row count first, so pauseBarOffsets[5 - count] picks the gap for
			// count rows.
			final int frameX = pauseText2.values[5];
			final int frameY = pauseText2.values[6];
			final int gap5 = pauseText2.values[9];
			final int gap4 = pauseText2.values[10];
			final int gap3 = pauseText2.values[11];
			final int gap2 = pauseText2.values[12];
			menuTextY = pauseText2.values[7];
			menuButtonY = pauseText2.values[8];
			pauseFrame.setPosition(frameX, frameY);
			pauseBarOffsets = new int[] { gap5, gap4, gap3, gap2 };
			pauseBarSheet1 = getImage("pausebar1".hashCode());
			pauseBarSheet2 = getImage("pausebar2".hashCode());
			final SpriteLayer pauseText3 = pause.getLayer("pause_text3".hashCode());
			pauseTextX = pauseText3.values[5];
			pauseTextY = pauseText3.values[6];
			pauseTextW = pauseText3.values[7];
			pauseTextH = pauseText3.values[8];
			pauseTextOffX = pauseText3.values[9];
			pauseTextOffY = pauseText3.values[10];
		}
		// With audio, every menu gets an audio row; without it, every set leaves that row out.
		if (matchInfo.hasAudio)
		{
			optionsSetA = new int[] { VolleyballGameScreen.returnHash, VolleyballGameScreen.audioHash, VolleyballGameScreen.trainHash };
			optionsSetB = new int[] { VolleyballGameScreen.contStoryHash, VolleyballGameScreen.returnHash, VolleyballGameScreen.audioHash, VolleyballGameScreen.trainHash };
			optionsSetC = new int[] { VolleyballGameScreen.restartHash, VolleyballGameScreen.returnHash, VolleyballGameScreen.audioHash, VolleyballGameScreen.trainHash };
			optionsSetD = new int[] { VolleyballGameScreen.restartHash, VolleyballGameScreen.returnHash, VolleyballGameScreen.audioHash };
			optionsSetE = new int[] { VolleyballGameScreen.resumeHash, VolleyballGameScreen.restartHash, VolleyballGameScreen.returnHash, VolleyballGameScreen.audioHash, VolleyballGameScreen.trainHash };
			optionsSetF = new int[] { VolleyballGameScreen.resumeHash, VolleyballGameScreen.restartHash, VolleyballGameScreen.returnHash, VolleyballGameScreen.audioHash };
			if (!StoryScreen.plainMode)
			{
				resumeButton = hudButtons.getSprite("pause_text_resume".hashCode());
				restartButton = hudButtons.getSprite("pause_text_restart".hashCode());
				returnButton = hudButtons.getSprite("pause_text_return".hashCode());
				audioButton = hudButtons.getSprite("pause_text_audio".hashCode());
				trainButton = hudButtons.getSprite("pause_text_train".hashCode());
				onText = hudButtons.getSprite("pause_text_on".hashCode());
				offText = hudButtons.getSprite("pause_text_off".hashCode());
				continueStoryButton = hudButtons.getSprite("pause_text_cont_story".hashCode());
			}
			chooseSetOptionsA = new SpriteAnimation[] { returnButton, audioButton, trainButton };
			chooseSetOptionsB = new SpriteAnimation[] { continueStoryButton, returnButton, audioButton, trainButton };
			chooseSetOptionsC = new SpriteAnimation[] { restartButton, returnButton, audioButton, trainButton };
			chooseSetOptionsD = new SpriteAnimation[] { restartButton, returnButton, audioButton };
			pauseOptionsNoTrain = new SpriteAnimation[] { resumeButton, restartButton, returnButton, audioButton };
			pauseOptionsFull = new SpriteAnimation[] { resumeButton, restartButton, returnButton, audioButton, trainButton };
			activeOptions = pauseOptionsFull;
		}
		else
		{
			optionsSetC = new int[] { VolleyballGameScreen.restartHash, VolleyballGameScreen.returnHash, VolleyballGameScreen.trainHash };
			optionsSetD = new int[] { VolleyballGameScreen.restartHash, VolleyballGameScreen.returnHash };
			optionsSetE = new int[] { VolleyballGameScreen.resumeHash, VolleyballGameScreen.restartHash, VolleyballGameScreen.returnHash, VolleyballGameScreen.trainHash };
			optionsSetF = new int[] { VolleyballGameScreen.resumeHash, VolleyballGameScreen.restartHash, VolleyballGameScreen.returnHash };
			if (!StoryScreen.plainMode)
			{
				resumeButton = hudButtons.getSprite("pause_text_resume".hashCode());
				restartButton = hudButtons.getSprite("pause_text_restart".hashCode());
				returnButton = hudButtons.getSprite("pause_text_return".hashCode());
				trainButton = hudButtons.getSprite("pause_text_train".hashCode());
				onText = hudButtons.getSprite("pause_text_on".hashCode());
				offText = hudButtons.getSprite("pause_text_off".hashCode());
			}
			chooseSetOptionsC = new SpriteAnimation[] { restartButton, returnButton, trainButton };
			chooseSetOptionsD = new SpriteAnimation[] { restartButton, returnButton };
			pauseOptionsNoTrain = new SpriteAnimation[] { resumeButton, restartButton, returnButton };
			pauseOptionsFull = new SpriteAnimation[] { resumeButton, restartButton, returnButton, trainButton };
			activeOptions = pauseOptionsFull;
		}
		touchButton = getSequence("touch".hashCode());
		final FrameSequence otherPosition = getSequence("otherposition".hashCode());
		final SpriteLayer talkerPos = otherPosition.getLayer("talkerpos".hashCode());
		if (!StoryScreen.plainMode)
		{
			setTextY = talkerPos.values[5];
			setTextX = talkerPos.values[6];
		}
		// Values 5 to 8 of this layer seed the four aim points, value 9 is the swing range and
		// value 10 the swing speed.
		final SpriteLayer focusPos = otherPosition.getLayer("initCocoFocusPos".hashCode());
		initialAim = new int[4];
		for (int i = 0; i < 4; ++i)
		{
			initialAim[i] = focusPos.values[i + 5];
		}
		aimRange = focusPos.values[9];
		VolleyballGameScreen.aimSpeed = focusPos.values[10];
		if (!StoryScreen.plainMode)
		{
			final FrameSequence talker = getSequence("talker".hashCode());
			final SpriteLayer talkerPic = talker.getLayer("talkerPic".hashCode());
			talkerPicX = talkerPic.values[5];
			talkerPicY = talkerPic.values[6];
			talkerPicW = talkerPic.values[7];
			talkerPicH = talkerPic.values[8];
			talkerNameX = talkerPic.values[9];
			talkerNameY = talkerPic.values[10];
			talkerNameW = talkerPic.values[11];
			talkerNameH = talkerPic.values[12];
			talkerIconX = talkerPic.values[13];
			talkerIconY = talkerPic.values[14];
			talkerTextX = talkerPic.values[18];
			talkerTextY = talkerPic.values[19];
			final SpriteLayer screenGap = talker.getLayer("screenGap".hashCode());
			screenGapA = screenGap.values[5];
			screenGapB = screenGap.values[6];
			screenGapC = screenGap.values[7];
			screenGapD = screenGap.values[8];
			screenGapE = screenGap.values[9];
			screenGapF = screenGap.values[10];
			talkerGapA = screenGap.values[11];
			screenGapG = screenGap.values[12];
			screenGapH = screenGap.values[13];
			screenGapI = screenGap.values[14];
			screenGapJ = screenGap.values[18];
		}
		// Mode 2 loads only the coconut-round layout. Other modes load the match assets and add
		// story talk in mode 0. In place of initReplay, plain mode calls initCocoFinish, which
		// there only allocates the trail arrays.
		if (matchInfo.gameMode == 2)
		{
			initCocoFinish();
		}
		else
		{
			if (!StoryScreen.plainMode)
			{
				winLoseFrame = new AnimationPlayer();
				winLoseFrame.load("/gui/winlose.xma", this);
				setTextFrame = new AnimationPlayer();
				setTextFrame.load("/gui/set.xma", this);
				initPlayInfo();
			}
			initGirlHeads();
			if (matchInfo.gameMode == 0)
			{
				initTalkerBubbles();
				initLoseTalker();
			}
			if (StoryScreen.plainMode)
			{
				initCocoFinish();
			}
			else
			{
				initReplay();
			}
			initMatchPoint();
			initChooseTrain();
		}
		// These run in every mode and in plain mode too.
		initPauseBack();
		initTips();
		initPoints();
		initCamera();
	}

	private void initCamera()
	{
		final FrameSequence frames = getSequence("camera".hashCode());
		final SpriteLayer camera = frames.getLayer("camera".hashCode());
		// The camera layer gives the pull-back start distance at value 5 and the per-frame step at
		// value 7.
		cameraBase = camera.values[5];
		cameraBaseY = camera.values[6];
		cameraStep = camera.values[7];
	}

	private void initChooseTrain()
	{
		final FrameSequence frames = getSequence("chooseTrain".hashCode());
		final SpriteLayer background = frames.getLayer("chooseTrainBg".hashCode());
		chooseBgX = background.values[5];
		chooseBgY = background.values[6];
		chooseBgW = background.values[7];
		chooseBgH = background.values[8];
		final SpriteLayer texts = frames.getLayer("chooseTrainStr".hashCode());
		// Each text is looked up by an id stored in the layer, followed by its x and y. Value 31
		// is the line height of the multi-line question.
		chooseTrainText1 = getString(texts.values[12]);
		chooseTrainText1X = texts.values[13];
		chooseTrainText1Y = texts.values[14];
		chooseTrainLineHeight = texts.values[31];
		chooseTrainText4 = getString(texts.values[15]);
		chooseTrainText4X = texts.values[16];
		chooseTrainText4Y = texts.values[17];
		chooseTrainText3 = getString(texts.values[18]);
		chooseTrainText3X = texts.values[19];
		chooseTrainText3Y = texts.values[20];
		chooseTrainText2 = getString(texts.values[21]);
		chooseTrainText2X = texts.values[22];
		chooseTrainText2Y = texts.values[23];
		chooseTrainText5 = getString(texts.values[24]);
		chooseTrainText5X = texts.values[25];
		chooseTrainText5Y = texts.values[26];
		chooseTrainText6 = getString(texts.values[27]);
		chooseTrainText6X = texts.values[28];
		chooseTrainText6Y = texts.values[29];
	}

	private void initTips()
	{
		final FrameSequence frames = getSequence("tips".hashCode());
		final SpriteLayer tips = frames.getLayer("tipspos".hashCode());
		tipsTop = tips.values[5];
		tipsTextY = tips.values[6];
		tipsLineHeight = tips.values[7];
	}

	private void initPoints()
	{
		if (StoryScreen.plainMode)
		{
			return;
		}
		// Plain mode skips this, so coinsTotal stays 0 there; applyCoins also returns early in
		// plain mode.
		cocoTextFont = getImage("cocotext".hashCode());
		cocoTextFont2 = getImage("cocotext2".hashCode());
		final FrameSequence frames = getSequence("otherposition".hashCode());
		final SpriteLayer points = frames.getLayer("points".hashCode());
		pointsX = points.values[5];
		pointsY = points.values[6];
		pointsW = points.values[7];
		pointsH = points.values[8];
		pointsTextX = points.values[9];
		pointsTextY = points.values[10];
		pointsTextW = points.values[11];
		// Both counters start at the saved money, so the roll-up shows only coins earned in this
		// match.
		coinsTotal = matchInfo.getSaveData().getMoney();
		coinsShown = coinsTotal;
	}

	private void initCocoFinish()
	{
		if (!StoryScreen.plainMode)
		{
			cocoTimeFont = getImage("cocoTime".hashCode());
			final FrameSequence frames = getSequence("otherposition".hashCode());
			final SpriteLayer cocoTime = frames.getLayer("cocoTime".hashCode());
			cocoTimeX = cocoTime.values[5];
			cocoTimeY = cocoTime.values[6];
			cocoTimeSpacing = cocoTime.values[7];
			cocoTimeDigitW = cocoTime.values[8];
			cocoTimeDigitH = cocoTime.values[9];
			cocoTimeBaseX = cocoTime.values[10];
			cocoTimeBaseY = cocoTime.values[11];
			cocoTimeStep = cocoTime.values[12];
			final SpriteLayer cocoIcon = frames.getLayer("cocoIcon".hashCode());
			cocoIconX = cocoIcon.values[5];
			cocoIconY = cocoIcon.values[6];
			cocoIconW = cocoIcon.values[7];
			cocoIconH = cocoIcon.values[8];
			cocoIconBaseX = cocoIcon.values[9];
			cocoIconBaseY = cocoIcon.values[10];
			cocoIconStepX = cocoIcon.values[11];
			cocoIconStepY = cocoIcon.values[12];
			final SpriteLayer word1 = frames.getLayer("cocoFinishWord1".hashCode());
			cocoFinishX = word1.values[5];
			cocoFinishY = word1.values[6];
			cocoFinishW = word1.values[7];
			cocoFinishH = word1.values[8];
			cocoFinishBaseX = word1.values[9];
			cocoFinishBaseY = word1.values[10];
			// cocoIconsPerRow is used as a divisor in drawCoconutIcons, so this layout value must
			// not be zero or drawing the coconut count throws.
			cocoIconsPerRow = word1.values[11];
			final SpriteLayer word2 = frames.getLayer("cocoFinishWord2".hashCode());
			cocoWord2X = word2.values[5];
			cocoWord2Y = word2.values[6];
			cocoWord2W = word2.values[7];
			cocoWord2H = word2.values[8];
			cocoWord2BaseX = word2.values[9];
			cocoCountX = word2.values[10];
			final SpriteLayer word3 = frames.getLayer("cocoFinishWord3".hashCode());
			cocoWord3X = word3.values[5];
			cocoWord3Y = word3.values[6];
			cocoWord3W = word3.values[7];
			cocoWord3H = word3.values[8];
			cocoWord3BaseX = word3.values[9];
			cocoWord3BaseY = word3.values[10];
			final SpriteLayer word4 = frames.getLayer("cocoFinishWord4".hashCode());
			cocoWord4X = word4.values[5];
			cocoWord4Y = word4.values[6];
			cocoWord4W = word4.values[7];
			cocoWord4H = word4.values[8];
			cocoWord4BaseX = word4.values[9];
			cocoWord4BaseY = word4.values[10];
			cocoEarnedX = word4.values[11];
			final SpriteLayer highscore = frames.getLayer("cocoHighscoreIndex".hashCode());
			cocoHighscoreX = highscore.values[5];
			cocoHighscoreY = highscore.values[6];
			cocoHighscoreW = highscore.values[7];
			cocoHighscoreH = highscore.values[8];
			cocoLetterX = highscore.values[9];
			cocoLetterY = highscore.values[10];
			cocoHighscoreSpacing = highscore.values[11];
			cocoLetterStep = highscore.values[12];
			cocoLetterW = highscore.values[13];
			final SpriteLayer letter = frames.getLayer("cocoLetter".hashCode());
			cocoLetterSheetX = letter.values[5];
			cocoLetterSheetY = letter.values[6];
			cocoLetterSheetW = letter.values[7];
			cocoLetterSheetH = letter.values[8];
		}
		// The trail arrays are allocated once and kept. Their size of screenWidth / 3 matches one
		// sample every 3 pixels across the screen.
		if (trailX == null)
		{
			trailX = new int[screenWidth / 3];
			trailY = new int[screenWidth / 3];
		}
	}

	private void initReplay()
	{
		replaySkip = hudButtons.getSprite("replaySkip".hashCode());
		// replaySkip is placed at the bottom-right corner and replayInfo at the bottom-left.
		replaySkip.setPosition(0, screenWidth, screenHeight, 40);
		replayInfo = hudButtons.getSprite("replayInfo".hashCode());
		replayInfo.setPosition(0, 0, screenHeight, 36);
		replayDots = new SpriteAnimation[3];
		replayDots[0] = hudButtons.getSprite("replayDot1".hashCode());
		replayDots[1] = hudButtons.getSprite("replayDot2".hashCode());
		replayDots[2] = hudButtons.getSprite("replayDot3".hashCode());
	}

	private void initPauseBack()
	{
		if (StoryScreen.plainMode)
		{
			pauseBackAnim = new AnimatedSprite();
			return;
		}
		// The panel slides at speeds from the "pausebackSpeed" layer over 1000 ms and starts
		// paused; callers treat phaseX == 2 as fully in. Plain mode gets a bare AnimatedSprite so
		// the update and draw calls still have an object.
		final Sized pauseBack = getImage("pauseback".hashCode());
		pauseBackAnim = new AnimatedSprite();
		final FrameSequence pause = getSequence("pause".hashCode());
		final SpriteLayer speed = pause.getLayer("pausebackSpeed".hashCode());
		final int speedX = speed.values[5];
		final int speedY = speed.values[6];
		pauseBackAnim.image = pauseBack;
		pauseBackAnim.setPosition(screenCenterX, screenCenterY, 0, 3);
		pauseBackAnim.setCentredX(0, pauseBack.getWidth());
		pauseBackAnim.setMiddleY(0, pauseBack.getHeight());
		pauseBackAnim.setStep(speedX, speedY);
		pauseBackAnim.setDuration(1000);
		pauseBackAnim.paused = true;
	}

	private void initMatchPoint()
	{
		if (StoryScreen.plainMode)
		{
			matchPointZoom = new AnimatedSprite();
			return;
		}
		// The zoom takes its image and clip from the "matchPointZoom" sprite and steps vertically
		// at that sprite's speed. hudState 9 draws it, and the point labels appear once its phaseY
		// is 2.
		matchPointZoom = new AnimatedSprite();
		final SpriteAnimation zoom = hudButtons.getSprite("matchPointZoom".hashCode());
		matchPointZoom.image = zoom.image;
		matchPointZoom.setPosition(screenCenterX, screenCenterY, 0, 3);
		matchPointZoom.setCentredX(zoom.srcX, zoom.srcWidth);
		matchPointZoom.setMiddleY(zoom.srcY, zoom.srcHeight);
		matchPointZoom.setCurrentX(zoom.x);
		matchPointZoom.setStep(0, zoom.speed);
		matchPointZoom.setDuration(1000);
		matchPointZoom.reset();
		gamePointAnim = hudButtons.getSprite("gamePointBtn".hashCode());
		matchPointAnim = hudButtons.getSprite("matchPointBtn".hashCode());
		gameMatchPointAnim = hudButtons.getSprite("gamematchPointBtn".hashCode());
		gamePointAnim.setPosition(0, screenCenterX, screenCenterY, 10);
		matchPointAnim.setPosition(0, screenCenterX, screenCenterY, 10);
		gameMatchPointAnim.setPosition(0, screenCenterX, screenCenterY, 6);
	}

	private void initGirlHeads()
	{
		final FrameSequence frames = getSequence("otherposition".hashCode());
		final SpriteLayer headPos = frames.getLayer("girlheadpos".hashCode());
		final int headX1 = headPos.values[5];
		final int headX2 = headPos.values[6];
		final int headX3 = headPos.values[7];
		final int headX4 = headPos.values[8];
		slideMax = headPos.values[9];
		leftScoreX = headPos.values[10];
		rightScoreX = headPos.values[11];
		final Sized girlHead3 = getImage("girlhead3".hashCode());
		// Image mode splits the head sheet into 8 columns and plain mode into 4, and each player's
		// headIndex picks the column. Example: a 256-wide sheet in image mode gives 32-pixel
		// heads, so headIndex 2 clips from x 64.
		int headWidth = girlHead3.getWidth() / 8;
		if (StoryScreen.plainMode)
		{
			headWidth = girlHead3.getWidth() / 4;
		}
		final int headHeight = girlHead3.getHeight();
		// slideOffset starts at minus this value so the heads begin hidden above the top.
		headHalfHeight = headHeight >> 1;
		girlHeadAnims = new SpriteAnimation[4];
		for (int i = 0; i < girlHeadAnims.length; ++i)
		{
			girlHeadAnims[i] = new SpriteAnimation();
			girlHeadAnims[i].setImage(girlHead3);
		}
		girlHeadAnims[0].setClip(matchInfo.player1.headIndex * headWidth, 0, headWidth, headHeight);
		girlHeadAnims[1].setClip(matchInfo.player2.headIndex * headWidth, 0, headWidth, headHeight);
		girlHeadAnims[2].setClip(matchInfo.player3.headIndex * headWidth, 0, headWidth, headHeight);
		girlHeadAnims[3].setClip(matchInfo.player4.headIndex * headWidth, 0, headWidth, headHeight);
		girlHeadAnims[0].setPosition(0, headX1, 0, 3);
		girlHeadAnims[1].setPosition(0, headX2, 0, 3);
		girlHeadAnims[2].setPosition(0, headX3, 0, 3);
		girlHeadAnims[3].setPosition(0, headX4, 0, 3);
	}

	private void initPlayInfo()
	{
		final Sized playInfoImage = getImage("playinfo".hashCode());
		final FrameSequence frames = getSequence("otherposition".hashCode());
		final SpriteLayer info1 = frames.getLayer("playinfo1".hashCode());
		final int x = info1.values[5];
		final int srcX = info1.values[7];
		final int srcY = info1.values[8];
		final int srcWidth = info1.values[9];
		final int srcHeight = info1.values[10];
		final int stepX = info1.values[11];
		final int stepY = info1.values[12];
		final SpriteLayer info2 = frames.getLayer("playinfo2".hashCode());
		final int startY = info2.values[5];
		final int endY = info2.values[6];
		final int speed = info2.values[7];
		final int holdTime = info2.values[8];
		final int anchor = info2.values[9];
		final int transform = info2.values[10];
		// Every value is passed straight to PoseController; this method only reads the two layout
		// layers.
		playInfo.setup(playInfoImage, x, srcX, srcY, srcWidth, srcHeight, stepX, stepY, startY, endY, speed, holdTime, anchor, transform);
	}

	private void initTalkerBubbles()
	{
		final FrameSequence talker = getSequence("talker".hashCode());
		// The talk script for a story level lives in the layer "level" plus level + 1, so level 0
		// reads "level1". Value 11 is the bubble count, and each bubble then takes three values
		// from index 12 on: text id, side and girl. Example: a count of 2 reads values 12 to 17.
		final int level = matchInfo.getSaveData().getLevel();
		clock = new ElapsedClock();
		final SpriteLayer levelLayer = talker.getLayer(("level" + (level + 1)).hashCode());
		final int count = levelLayer.values[11];
		talkerBubbles = new Slider[count];
		int valueIndex = 12;
		final Sized girlHead = getImage("girlhead2".hashCode());
		final Sized talker1 = getImage("talker1".hashCode());
		final Sized talker2 = getImage("talker2".hashCode());
		final Sized girlNames = getImage("girlnames".hashCode());
		final int talkerHeight = talker1.getHeight();
		final int headWidth = girlHead.getWidth() / 8;
		final int headHeight = girlHead.getHeight();
		final SpriteLayer namePicX = talker.getLayer("girlnamepicx".hashCode());
		final SpriteLayer namePicWidth = talker.getLayer("girlnamepicwidth".hashCode());
		for (int i = 0; i < count; ++i)
		{
			talkerBubbles[i] = new Slider(this);
			final String text = getString(levelLayer.values[valueIndex++]);
			final int side = levelLayer.values[valueIndex++];
			final int girl = levelLayer.values[valueIndex++];
			// Side 1 puts the bubble at the top and side 2 just above the bottom edge; any other
			// side leaves the bubble not set up.
			if (side == 1)
			{
				talkerBubbles[i].setup(talker1, talker2, girlHead, girl * headWidth, 0, headWidth, headHeight, text, 0, side, screenWidth, screenHeight);
			}
			else if (side == 2)
			{
				talkerBubbles[i].setup(talker1, talker2, girlHead, girl * headWidth, 0, headWidth, headHeight, text, screenHeight - talkerHeight - 2, side, screenWidth, screenHeight);
			}
			// Each girl's name clip comes from entry girl + 5 of the two name layers.
			talkerBubbles[i].setNameImage(girlNames, namePicX.values[girl + 5], 0, namePicWidth.values[girl + 5], girlNames.getHeight());
		}
		// Bubbles are linked in order through next, and the last one has none.
		for (int j = 0; j < talkerBubbles.length; ++j)
		{
			if (j != talkerBubbles.length - 1)
			{
				talkerBubbles[j].next = talkerBubbles[j + 1];
			}
		}
		final FrameSequence talkerFrames = getSequence("talker".hashCode());
		final SpriteLayer talkerPic = talkerFrames.getLayer("talkerPic".hashCode());
		talkerPicX = talkerPic.values[5];
		talkerPicY = talkerPic.values[6];
		talkerPicW = talkerPic.values[7];
		talkerPicH = talkerPic.values[8];
		talkerNameX = talkerPic.values[9];
		talkerNameY = talkerPic.values[10];
		talkerNameW = talkerPic.values[11];
		talkerNameH = talkerPic.values[12];
		talkerIconX = talkerPic.values[13];
		talkerIconY = talkerPic.values[14];
		talkerTextX = talkerPic.values[18];
		talkerTextY = talkerPic.values[19];
		final SpriteLayer screenGap = talkerFrames.getLayer("screenGap".hashCode());
		screenGapA = screenGap.values[5];
		screenGapB = screenGap.values[6];
		screenGapC = screenGap.values[7];
		screenGapD = screenGap.values[8];
		screenGapE = screenGap.values[9];
		screenGapF = screenGap.values[10];
		talkerGapA = screenGap.values[11];
		screenGapG = screenGap.values[12];
		screenGapH = screenGap.values[13];
		screenGapI = screenGap.values[14];
		screenGapJ = screenGap.values[18];
	}

	public final void onResume()
	{
		// Pairs with onMenuOpen, which pauses phaseTimer and, for the mode-2 pause menu, the round
		// clock.
		phaseTimer.resume();
		if (matchInfo.gameMode == 2)
		{
			GameScene.instance.roundClock.resume();
		}
	}

	public final void onMenuOpen()
	{
		// Each menu open restarts the panel slide and selects the first row. It also turns off
		// pausing until updatePaused has slid the panel in.
		phaseTimer.pause();
		pauseBackAnim.reset();
		pauseStage = 0;
		selectedIndex = 0;
		if (StoryScreen.plainMode)
		{
			activeLetter.selectedIndex = 0;
		}
		pauseAllowed = false;
		if (StoryScreen.plainMode)
		{
			if (gameScene.trainingMode)
			{
				onOffLetter = onOffOn;
			}
			else
			{
				onOffLetter = onOffOff;
			}
		}
		// The game-over state (10) skips the menu setup, so the previous option set stays in place.
		if (pendingState == 10)
		{
			return;
		}
		// For the pause menu (pendingState 5), mode 2 uses the list without training and pauses
		// the round clock, while other modes get the full list.
		if (pendingState == 5)
		{
			if (matchInfo.gameMode == 2)
			{
				updateButtons(selectedIndex, optionsSetF);
				activeOptions = pauseOptionsNoTrain;
				if (StoryScreen.plainMode)
				{
					activeLetter = pauseLetter;
				}
				GameScene.instance.roundClock.pause();
			}
			else
			{
				updateButtons(selectedIndex, optionsSetE);
				activeOptions = pauseOptionsFull;
				if (StoryScreen.plainMode)
				{
					activeLetter = menuLetter;
				}
			}
			layoutButtons(activeOptions);
		}
	}

	@Override
	public final void suspendState()
	{
		// Releases screen assets and drops references so they can be collected. matchInfo and
		// gameScene are cleared too, so onEnter must run again before this screen is used.
		super.suspendState();
		if (touchButton != null)
		{
			touchButton.release();
			touchButton = null;
		}
		if (activeLetter != null)
		{
			activeLetter.release();
			activeLetter = null;
		}
		if (menuLetter != null)
		{
			menuLetter.release();
			menuLetter = null;
		}
		if (pauseLetter != null)
		{
			pauseLetter.release();
			pauseLetter = null;
		}
		if (quickOverLetter != null)
		{
			quickOverLetter.release();
			quickOverLetter = null;
		}
		if (cocoOverLetter != null)
		{
			cocoOverLetter.release();
			cocoOverLetter = null;
		}
		if (onOffLetter != null)
		{
			onOffLetter.release();
			onOffLetter = null;
		}
		if (onOffOn != null)
		{
			onOffOn.release();
			onOffOn = null;
		}
		if (onOffOff != null)
		{
			onOffOff.release();
			onOffOff = null;
		}
		if (playInfo != null)
		{
			playInfo.release();
			playInfo = null;
		}
		matchInfo = null;
		gameScene = null;
		if (phaseTimer != null)
		{
			phaseTimer = null;
		}
		if (clock != null)
		{
			clock = null;
		}
		tipText = null;
		chooseTrainText1 = null;
		chooseTrainText5 = null;
		chooseTrainText6 = null;
		if (pauseFrame != null)
		{
			pauseFrame.release();
			pauseFrame = null;
		}
		if (winLoseFrame != null)
		{
			winLoseFrame.release();
			winLoseFrame = null;
		}
		if (setTextFrame != null)
		{
			setTextFrame.release();
			setTextFrame = null;
		}
		if (talkerBubbles != null)
		{
			for (int i = 0; i < talkerBubbles.length; ++i)
			{
				if (talkerBubbles[i] != null)
				{
					talkerBubbles[i].release();
					talkerBubbles[i] = null;
				}
			}
			talkerBubbles = null;
		}
		if (talkerBubble != null)
		{
			talkerBubble.release();
			talkerBubble = null;
		}
		cocoTimeFont = null;
		digitalFont = null;
		cocoTextFont = null;
		cocoTextFont2 = null;
		pauseSheet = null;
		pauseBarSheet1 = null;
		pauseBarSheet2 = null;
		digitBuffer = null;
		trailX = null;
		trailY = null;
		ballScreenPoint = null;
		aimPoints = null;
		initialAim = null;
		optionsSetA = null;
		optionsSetB = null;
		optionsSetC = null;
		optionsSetD = null;
		optionsSetE = null;
		optionsSetF = null;
		currentOptionIds = null;
		pauseBarOffsets = null;
		if (matchPointZoom != null)
		{
			matchPointZoom.release();
			matchPointZoom = null;
		}
		if (pauseBackAnim != null)
		{
			pauseBackAnim.release();
			pauseBackAnim = null;
		}
		if (resumeButton != null)
		{
			resumeButton.release();
			resumeButton = null;
		}
		if (returnButton != null)
		{
			returnButton.release();
			returnButton = null;
		}
		if (restartButton != null)
		{
			restartButton.release();
			restartButton = null;
		}
		if (audioButton != null)
		{
			audioButton.release();
			audioButton = null;
		}
		if (trainButton != null)
		{
			trainButton.release();
			trainButton = null;
		}
		if (continueStoryButton != null)
		{
			continueStoryButton.release();
			continueStoryButton = null;
		}
		if (onText != null)
		{
			onText.release();
			onText = null;
		}
		if (offText != null)
		{
			offText.release();
			offText = null;
		}
		if (chooseSetOptionsA != null)
		{
			for (int i = 0; i < chooseSetOptionsA.length; ++i)
			{
				if (chooseSetOptionsA[i] != null)
				{
					chooseSetOptionsA[i].release();
					chooseSetOptionsA[i] = null;
				}
			}
			chooseSetOptionsA = null;
		}
		if (chooseSetOptionsB != null)
		{
			for (int i = 0; i < chooseSetOptionsB.length; ++i)
			{
				if (chooseSetOptionsB[i] != null)
				{
					chooseSetOptionsB[i].release();
					chooseSetOptionsB[i] = null;
				}
			}
			chooseSetOptionsB = null;
		}
		if (chooseSetOptionsC != null)
		{
			for (int i = 0; i < chooseSetOptionsC.length; ++i)
			{
				if (chooseSetOptionsC[i] != null)
				{
					chooseSetOptionsC[i].release();
					chooseSetOptionsC[i] = null;
				}
			}
			chooseSetOptionsC = null;
		}
		if (chooseSetOptionsD != null)
		{
			for (int i = 0; i < chooseSetOptionsD.length; ++i)
			{
				if (chooseSetOptionsD[i] != null)
				{
					chooseSetOptionsD[i].release();
					chooseSetOptionsD[i] = null;
				}
			}
			chooseSetOptionsD = null;
		}
		if (pauseOptionsFull != null)
		{
			for (int i = 0; i < pauseOptionsFull.length; ++i)
			{
				if (pauseOptionsFull[i] != null)
				{
					pauseOptionsFull[i].release();
					pauseOptionsFull[i] = null;
				}
			}
			pauseOptionsFull = null;
		}
		if (pauseOptionsNoTrain != null)
		{
			for (int i = 0; i < pauseOptionsNoTrain.length; ++i)
			{
				if (pauseOptionsNoTrain[i] != null)
				{
					pauseOptionsNoTrain[i].release();
					pauseOptionsNoTrain[i] = null;
				}
			}
			pauseOptionsNoTrain = null;
		}
		// When activeOptions is the same array as one already released above, its slots are null
		// by now and the checks skip them.
		if (activeOptions != null)
		{
			for (int i = 0; i < activeOptions.length; ++i)
			{
				if (activeOptions[i] != null)
				{
					activeOptions[i].release();
					activeOptions[i] = null;
				}
			}
			activeOptions = null;
		}
		if (gamePointAnim != null)
		{
			gamePointAnim.release();
			gamePointAnim = null;
		}
		if (matchPointAnim != null)
		{
			matchPointAnim.release();
			matchPointAnim = null;
		}
		if (gameMatchPointAnim != null)
		{
			gameMatchPointAnim.release();
			gameMatchPointAnim = null;
		}
		if (replayInfo != null)
		{
			replayInfo.release();
			replayInfo = null;
		}
		if (replaySkip != null)
		{
			replaySkip.release();
			replaySkip = null;
		}
		if (replayDots != null)
		{
			for (int i = 0; i < replayDots.length; ++i)
			{
				replayDots[i].release();
				replayDots[i] = null;
			}
			replayDots = null;
		}
		if (girlHeadAnims != null)
		{
			for (int i = 0; i < girlHeadAnims.length; ++i)
			{
				girlHeadAnims[i].release();
				girlHeadAnims[i] = null;
			}
			girlHeadAnims = null;
		}
		if (hudButtons != null)
		{
			hudButtons.release();
			hudButtons = null;
		}
	}

	public final void returnToMenu()
	{
		// Only records the request; the scene acts on pendingPhase 16 in its own update.
		gameScene.pendingPhase = 16;
	}

	@Override
	public final void renderHud(final Graphics2 graphics2)
	{
		// The player heads and the score row are drawn over the base HUD whenever showingPlayers
		// is set, whatever the value of hudState.
		super.renderHud(graphics2);
		if (showingPlayers)
		{
			for (int i = 0; i < girlHeadAnims.length; ++i)
			{
				girlHeadAnims[i].setY(slideOffset);
				girlHeadAnims[i].draw(graphics2);
			}
			if (StoryScreen.plainMode)
			{
				graphics2.setColor(16486660);
				graphics2.setFont(largeFont);
				if (GameScene.instance.leftTeam != null)
				{
					// Plain mode writes the scores as text at twice slideOffset, bottom-anchored,
					// with "VS" between them. The null checks allow either team to be missing.
					graphics2.drawString(GameScene.instance.leftTeam.points + " ", leftScoreX, slideOffset << 1, Graphics.BOTTOM | Graphics.HCENTER);
				}
				graphics2.drawString("VS", screenCenterX, slideOffset << 1, Graphics.BOTTOM | Graphics.HCENTER);
				if (GameScene.instance.rightTeam != null)
				{
					graphics2.drawString(" " + GameScene.instance.rightTeam.points, rightScoreX, slideOffset << 1, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
			else
			{
				if (GameScene.instance.leftTeam != null)
				{
					drawDigits(graphics2, GameScene.instance.leftTeam.points, leftScoreX, slideOffset, 3);
				}
				// The last cell of the digit sheet is drawn at the screen centre, between the two
				// scores.
				graphics2.drawRegion(digitalFont, digitalFont.getWidth() - digitW, 0, digitW, digitH, Sprite.TRANS_NONE, screenCenterX, slideOffset, Graphics.VCENTER | Graphics.HCENTER);
				if (GameScene.instance.rightTeam != null)
				{
					drawDigits(graphics2, GameScene.instance.rightTeam.points, rightScoreX, slideOffset, 3);
				}
			}
		}
		switch (hudState)
		{
			case 0:
			case 1:
			{
				return;
			}
			case 2:
			{
				if (StoryScreen.demoMode != 1)
				{
					if (playInfo.isShowing())
					{
						playInfo.draw(graphics2);
					}
					// coinsShown catches up with coinsTotal by one per frame. Example: showing 25
					// against a total of 40 takes 15 frames to reach 40.
					if (coinsShown < coinsTotal)
					{
						++coinsShown;
					}
					drawDigitsWithSheet(graphics2, coinsShown, pointsTextX, pointsTextY, cocoTextFont2, pointsX, pointsY, pointsW, pointsH, pointsTextW, 3);
				}
				// After the intro, training mode shows its three prompts instead of the touch
				// button. Before the intro ends, the touch button always shows.
				if (introDone)
				{
					if (!gameScene.trainingMode)
					{
						drawTouchButton(graphics2);
						return;
					}
					graphics2.setFont(smallFont);
					graphics2.setColor(85222);
					graphics2.drawString(chooseTrainText4, chooseTrainText4X, chooseTrainText4Y, Graphics.TOP | Graphics.HCENTER);
					graphics2.drawString(chooseTrainText2, chooseTrainText2X, chooseTrainText2Y, Graphics.BOTTOM | Graphics.RIGHT);
					graphics2.drawString(chooseTrainText3, chooseTrainText3X, chooseTrainText3Y, Graphics.BOTTOM | Graphics.LEFT);
				}
				else
				{
					drawTouchButton(graphics2);
				}
				return;
			}
			case 3:
			{
				return;
			}
			case 6:
			{
				graphics2.setColor(10476254);
				graphics2.fillRect(chooseBgX, chooseBgY, chooseBgW, chooseBgH);
				graphics2.setColor(85222);
				graphics2.setFont(GameLoop.platform.createFont(0, 0, 8));
				drawCenteredText(graphics2, chooseTrainText1, chooseTrainText1X, chooseTrainText1Y, chooseTrainLineHeight, 17);
				graphics2.drawString(chooseTrainText5, chooseTrainText5X, chooseTrainText5Y, Graphics.BOTTOM | Graphics.LEFT);
				graphics2.drawString(chooseTrainText6, chooseTrainText6X, chooseTrainText6Y, Graphics.BOTTOM | Graphics.RIGHT);
				return;
			}
			case 7:
			{
				drawReplay(graphics2);
				return;
			}
			case 9:
			{
				graphics2.setColor(65280);
				switch (matchResult)
				{
					case 1:
					{
						if (StoryScreen.plainMode)
						{
							graphics2.setColor(16486660);
							graphics2.setFont(largeFont);
							graphics2.drawString("赛点", screenCenterX, screenCenterY, Graphics.TOP | Graphics.HCENTER);
							return;
						}
						matchPointZoom.draw(graphics2);
						// The point label appears only once the zoom's phaseY has reached 2.
						if (matchPointZoom.phaseY == 2)
						{
							matchPointAnim.draw(graphics2);
							gameMatchPointAnim.draw(graphics2);
							return;
						}
						break;
					}
					case 2:
					{
						if (StoryScreen.plainMode)
						{
							graphics2.setColor(16486660);
							graphics2.setFont(largeFont);
							graphics2.drawString("局点", screenCenterX, screenCenterY, Graphics.TOP | Graphics.HCENTER);
							return;
						}
						matchPointZoom.draw(graphics2);
						if (matchPointZoom.phaseY == 2)
						{
							gamePointAnim.draw(graphics2);
							gameMatchPointAnim.draw(graphics2);
							return;
						}
						break;
					}
					case 3:
					{
						if (StoryScreen.plainMode)
						{
							graphics2.setColor(0);
							graphics2.setFont(largeFont);
							graphics2.drawString(setLabelText, screenCenterX, screenCenterY, Graphics.TOP | Graphics.HCENTER);
							return;
						}
						setTextFrame.draw(graphics2);
						break;
					}
					default:
					{
						break;
					}
				}
				return;
			}
			case 10:
			case 11:
			case 12:
			{
				return;
			}
			case 13:
			{
				drawTips(graphics2);
				return;
			}
			case 14:
			{
				drawTalkers(graphics2);
				return;
			}
			case 15:
			case 16:
			{
				drawTimer(graphics2);
				drawCoconutIcons(graphics2);
				drawBallMarker(graphics2);
				drawTrail(graphics2);
				return;
			}
			case 18:
			case 19:
			case 21:
			{
				drawTimer(graphics2);
				drawCoconutIcons(graphics2);
				return;
			}
			case 20:
			{
				drawResultsLayer(graphics2);
				return;
			}
			default:
			{
				break;
			}
		}
	}

	private void drawDigits(final Graphics2 graphics2, int value, final int x, final int y, final int anchor)
	{
		int i = 0;
		// Digits are split off least significant first, then drawn starting from the last one
		// stored, so the most significant comes first. Example: 307 stores 7, 0, 3 and draws 3, 0,
		// 7. Zero, or any negative value, draws a single 0.
		while (value > 0)
		{
			digitBuffer[i++] = (byte)(value % 10);
			value /= 10;
		}
		if (i == 0)
		{
			digitBuffer[i++] = 0;
		}
		--i;
		int drawX = x;
		while (i >= 0)
		{
			graphics2.drawRegion(digitalFont, digitBuffer[i] * digitW, 0, digitW, digitH, Sprite.TRANS_NONE, drawX, y, Graphics.VCENTER | Graphics.HCENTER);
			--i;
			// Each following digit moves right by one cell.
			drawX += digitW;
		}
	}

	private void drawDigitsWithSheet(final Graphics2 graphics2, int value, final int x, final int y, final Sized sheet, final int srcX, final int srcY, final int width, final int height, final int step, final int anchor)
	{
		int i = 0;
		while (value > 0)
		{
			digitBuffer[i++] = (byte)(value % 10);
			value /= 10;
		}
		if (i == 0)
		{
			digitBuffer[i++] = 0;
		}
		--i;
		int drawX = x;
		while (i >= 0)
		{
			// The cell's x is srcX plus the digit times the cell width. step spaces the drawn
			// digits, and anchor goes to drawRegion; 20 equals Graphics.TOP | Graphics.LEFT.
			graphics2.drawRegion(sheet, digitBuffer[i] * width + srcX, srcY, width, height, Sprite.TRANS_NONE, drawX, y, anchor);
			--i;
			drawX += step;
		}
	}

	public final void resetIntro()
	{
		// Hides the heads above the top and sends the scene to phase 5 for game modes 0, 1 and 2;
		// any other mode leaves the phase as it is.
		slideOffset = -headHalfHeight;
		final int mode = gameScene.matchInfo.gameMode;
		if (mode == 0)
		{
			gameScene.phase = 5;
			return;
		}
		if (mode == 1)
		{
			gameScene.phase = 5;
			return;
		}
		if (mode == 2)
		{
			gameScene.phase = 5;
		}
	}

	public final void onSwingEnd()
	{
		// The next updatePlaying turns state 0 into 1 and resets cameraOffset.
		hudState = 0;
	}

	private void updateResults()
	{
		switch (resultStage)
		{
			case 0:
			{
				// Stage 0 keeps the count on screen for more than 2000 ms. In demoMode 1 it then
				// skips saving and the high-score panel and goes straight to stage 1.
				if (phaseTimer.running)
				{
					phaseTimer.tick();
					if (phaseTimer.elapsed > 2000L)
					{
						if (StoryScreen.demoMode != 1)
						{
							resultStage = 2;
							phaseTimer.running = false;
							return;
						}
						resultStage = 1;
						highscoreReady = false;
						phaseTimer.running = false;
						return;
					}
				}
				break;
			}
			case 1:
			{
				// Stage 1 hands over to the end-of-match menu by setting phase 3 with subPhase 0,
				// which updateGameOver then animates in.
				openGameOver();
				resultStage = 4;
				phase = 3;
				subPhase = 0;
				pauseBackAnim.reset();
				break;
			}
			case 2:
			{
				// The round's score is added to the saved money, then the coconut count is tried
				// against the top three. A count equal to any of them changes nothing, and
				// save.save runs only when the table changes. Example: a table of 30, 20, 10 with
				// a count of 25 becomes 30, 25, 20.
				final SaveData save = matchInfo.getSaveData();
				final int earned = GameScene.instance.score;
				moneyTotal = save.getMoney();
				moneyTotal += earned;
				save.setMoney(moneyTotal);
				final int count = GameScene.instance.coconutsHit;
				bestScore = save.getBestScore();
				secondScore = save.getSecondScore();
				thirdScore = save.getThirdScore();
				if (count != bestScore && count != secondScore && count != thirdScore)
				{
					if (count > bestScore)
					{
						thirdScore = secondScore;
						secondScore = bestScore;
						bestScore = count;
						save.setBestScore(bestScore);
						save.setSecondScore(secondScore);
						save.setThirdScore(thirdScore);
						save.save("VOLLEYBALL_COCO");
					}
					else if (count > secondScore && count < bestScore)
					{
						thirdScore = secondScore;
						secondScore = count;
						save.setBestScore(bestScore);
						save.setSecondScore(secondScore);
						save.setThirdScore(thirdScore);
						save.save("VOLLEYBALL_COCO");
					}
					else if (count > thirdScore && count < secondScore)
					{
						thirdScore = count;
						save.setBestScore(bestScore);
						save.setSecondScore(secondScore);
						save.setThirdScore(thirdScore);
						save.save("VOLLEYBALL_COCO");
					}
				}
				resultStage = 3;
				pauseBackAnim.reset();
				return;
			}
			case 3:
			{
				pauseBackAnim.update();
				// Once isOpen reports true the table shows, and phaseTimer is reset if it is not
				// running. After more than 2000 ms, or at a confirm key, stage 1 opens the end
				// menu.
				if (pauseBackAnim.isOpen())
				{
					if (!phaseTimer.running)
					{
						phaseTimer.reset();
					}
					highscoreReady = true;
				}
				if (phaseTimer.running)
				{
					phaseTimer.tick();
					if (phaseTimer.elapsed > 2000L)
					{
						resultStage = 1;
						highscoreReady = false;
						phaseTimer.running = false;
					}
				}
				if ((GameLoop.pressedKeys & 0x1080) != 0x0)
				{
					resultStage = 1;
					highscoreReady = false;
					phaseTimer.running = false;
					return;
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	public final void onCocoStart()
	{
		// State 18 shows only the timer and icons, and updatePlaying does nothing in it until the
		// scene calls startAiming.
		hudState = 18;
	}

	public final void onBallReset()
	{
		// Clears any coin popup, then readies the next rally: mode 2 goes to the coconut timer
		// state, and mode 0 rewinds all talk bubbles and activates the first. The platform is then
		// asked to collect garbage.
		playInfoVariant = -1;
		hidePlayInfo();
		if (gameScene.matchInfo.gameMode == 2)
		{
			onCocoStart();
		}
		else if (gameScene.matchInfo.gameMode == 0)
		{
			for (int i = 0; i < talkerBubbles.length; ++i)
			{
				talkerBubbles[i].reset();
			}
			talkerBubbles[0].active = true;
			talkerBubble.reset();
			talkerBubble.active = true;
		}
		GameLoop.platform.collectGarbage();
	}

	public final void onTalkSkipped()
	{
		hudState = 5;
	}

	public final void onSetChanged(final byte matchResult)
	{
		// For the first set, the banner is replaced by the training question (hudState 6) while
		// the scene has not yet asked about training. That path returns before phaseTimer is
		// reset; case 6 of updatePlaying resets it once the player answers.
		this.matchResult = matchResult;
		hudState = 9;
		if (this.matchResult == 3)
		{
			// The sets already won by both teams give the set number: 0 plays "set1", 1 plays
			// "set2" and 2 plays "set3".
			final int setsPlayed = gameScene.leftTeam.setsWon + gameScene.rightTeam.setsWon;
			if (StoryScreen.plainMode)
			{
				if (setsPlayed == 0)
				{
					if (!gameScene.trainingAsked)
					{
						hudState = 6;
						pauseAllowed = false;
						return;
					}
					setLabelText = "第一局";
				}
				else if (setsPlayed == 1)
				{
					setLabelText = "第二局";
				}
				else if (setsPlayed == 2)
				{
					setLabelText = "第三局";
				}
			}
			else
			{
				setTextFrame.setPosition(setTextX, setTextY);
				if (setsPlayed == 0)
				{
					if (!gameScene.trainingAsked)
					{
						hudState = 6;
						pauseAllowed = false;
						return;
					}
					setTextFrame.play("set1".hashCode());
				}
				else if (setsPlayed == 1)
				{
					setTextFrame.play("set2".hashCode());
				}
				else if (setsPlayed == 2)
				{
					setTextFrame.play("set3".hashCode());
				}
			}
		}
		else if (!StoryScreen.plainMode)
		{
			// Point banners restart the zoom from its beginning.
			matchPointZoom.reset();
		}
		phaseTimer.reset();
	}

	public final void onStartPlay()
	{
		// Starts the head slide-in and the in-play HUD, and clears any leftover popup.
		showingPlayers = true;
		slideStage = 1;
		hudState = 2;
		hidePlayInfo();
	}

	private void hidePlayInfo()
	{
		playInfo.setShowing(false);
		playInfoVariant = -1;
	}

	/**
	 * Shows the heads again and moves to state 3, where they slide back down and a key press moves
	 * the scene on.
	 */
	public final void onPlayEnd()
	{
		showingPlayers = true;
		hudState = 3;
	}

	public final void onTalkStart()
	{
		hudState = 14;
		showingPlayers = false;
		for (int i = 0; i < talkerBubbles.length; ++i)
		{
			talkerBubbles[i].reset();
		}
		talkerBubbles[0].active = true;
	}

	public final void onSwingStart()
	{
		// Arms the camera pull-back distance and allows pausing during the swing.
		cameraOffset = cameraBase;
		hudState = 1;
		pauseAllowed = true;
	}

	/**
	 * State 7 draws the replay overlay and blocks pausing through isPauseRequested.
	 */
	public final void onReplayStart()
	{
		hudState = 7;
	}

	public final void onMatchEnd()
	{
		hudState = 4;
		// Starts the game-over flow at phase 1, which updateGameOver then advances.
		openGameOver();
		phase = 1;
	}

	private void drawCoconutIcons(final Graphics2 graphics2)
	{
		final int count = gameScene.coconutsHit;
		if (StoryScreen.plainMode)
		{
			graphics2.setColor(16486660);
			graphics2.setFont(smallFont);
			graphics2.drawString("" + count, 0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// Full rows get cocoIconsPerRow icons and the last row gets the remainder. For example,
		// 23 coconuts at 10 per row gives rows 0 and 1 full and 3 icons on row 2. When count is an
		// exact multiple, the last row draws nothing.
		final int rest = count % cocoIconsPerRow;
		final int rows = count / cocoIconsPerRow;
		for (int row = 0; row <= rows; ++row)
		{
			if (row != rows)
			{
				for (int col = 0; col < cocoIconsPerRow; ++col)
				{
					graphics2.drawRegion(cocoTimeFont, cocoIconX, cocoIconY, cocoIconW, cocoIconH, Sprite.TRANS_NONE, cocoIconBaseX + col * cocoIconStepX, cocoIconBaseY + row * cocoIconStepY, Graphics.TOP | Graphics.LEFT);
				}
			}
			else
			{
				for (int col = 0; col < rest; ++col)
				{
					graphics2.drawRegion(cocoTimeFont, cocoIconX, cocoIconY, cocoIconW, cocoIconH, Sprite.TRANS_NONE, cocoIconBaseX + col * cocoIconStepX, cocoIconBaseY + row * cocoIconStepY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	private void drawTimer(final Graphics2 graphics2)
	{
		// The round lasts 100 seconds, and the remaining whole seconds are split into minute and
		// second digits. Example: 45300 ms elapsed leaves 55, shown as 00:55.
		final int remaining = 100 - (int)GameScene.instance.roundClock.elapsed / 1000;
		if (remaining < 0)
		{
			graphics2.drawString("bug!!!!", 20, 20, Graphics.TOP | Graphics.LEFT);
		}
		final int minutes = remaining / 60;
		final int seconds = remaining % 60;
		final int secondTens = seconds / 10;
		final int secondOnes = seconds % 10;
		final int minuteTens = minutes / 10;
		final int minuteOnes = minutes % 10;
		// Plain mode draws the time as text at the top-right, switching colour below 10 seconds.
		if (StoryScreen.plainMode)
		{
			graphics2.setColor(16486660);
			if (remaining < 10)
			{
				graphics2.setColor(16450821);
			}
			graphics2.setFont(smallFont);
			graphics2.drawString(minuteTens + " " + minuteOnes + " : " + secondTens + " " + secondOnes, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
			return;
		}
		// Each cocoTime cell is cocoTimeSpacing wide on the sheet, and cell 10 is drawn as the
		// separator. The five glyphs sit cocoTimeStep apart on screen.
		graphics2.drawRegion(cocoTimeFont, cocoTimeX + minuteTens * cocoTimeSpacing, cocoTimeY, cocoTimeDigitW, cocoTimeDigitH, Sprite.TRANS_NONE, cocoTimeBaseX, cocoTimeBaseY, Graphics.TOP | Graphics.LEFT);
		graphics2.drawRegion(cocoTimeFont, cocoTimeX + minuteOnes * cocoTimeSpacing, cocoTimeY, cocoTimeDigitW, cocoTimeDigitH, Sprite.TRANS_NONE, cocoTimeBaseX + cocoTimeStep, cocoTimeBaseY, Graphics.TOP | Graphics.LEFT);
		graphics2.drawRegion(cocoTimeFont, cocoTimeX + 10 * cocoTimeSpacing, cocoTimeY, cocoTimeDigitW, cocoTimeDigitH, Sprite.TRANS_NONE, cocoTimeBaseX + 2 * cocoTimeStep, cocoTimeBaseY, Graphics.TOP | Graphics.LEFT);
		graphics2.drawRegion(cocoTimeFont, cocoTimeX + secondTens * cocoTimeSpacing, cocoTimeY, cocoTimeDigitW, cocoTimeDigitH, Sprite.TRANS_NONE, cocoTimeBaseX + 3 * cocoTimeStep, cocoTimeBaseY, Graphics.TOP | Graphics.LEFT);
		graphics2.drawRegion(cocoTimeFont, cocoTimeX + secondOnes * cocoTimeSpacing, cocoTimeY, cocoTimeDigitW, cocoTimeDigitH, Sprite.TRANS_NONE, cocoTimeBaseX + 4 * cocoTimeStep, cocoTimeBaseY, Graphics.TOP | Graphics.LEFT);
	}

	private void drawResultsLayer(final Graphics2 graphics2)
	{
		switch (resultStage)
		{
			case 0:
			{
				// Stage 0 shows the icons, the finish wording and the count, plus the coins earned
				// outside demo mode. Stage 2 lasts a single update, so only the icons show then.
				drawCoconutIcons(graphics2);
				final int count = GameScene.instance.coconutsHit;
				if (StoryScreen.plainMode)
				{
					graphics2.setColor(14294611);
					graphics2.setFont(mediumFont);
					graphics2.drawString("\u672c\u6b21\u6253\u5f97\u6930\u5b50\u6570\uff1a", screenCenterX, screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
					graphics2.setColor(16450821);
					graphics2.setFont(largeFont);
					graphics2.drawString("" + count, screenCenterX, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				graphics2.drawRegion(cocoTextFont, cocoFinishX, cocoFinishY, cocoFinishW, cocoFinishH, Sprite.TRANS_NONE, cocoFinishBaseX, cocoFinishBaseY, Graphics.TOP | Graphics.LEFT);
				graphics2.drawRegion(cocoTextFont, cocoWord2X, cocoWord2Y, cocoWord2W, cocoWord2H, Sprite.TRANS_NONE, cocoWord2BaseX, cocoFinishBaseY, Graphics.TOP | Graphics.LEFT);
				drawDigitsWithSheet(graphics2, count, cocoCountX, cocoFinishBaseY, cocoTextFont, cocoLetterSheetX, cocoLetterSheetY, cocoLetterSheetW, cocoLetterSheetH, pointsTextW, 20);
				if (StoryScreen.demoMode != 1)
				{
					final int earned = GameScene.instance.score;
					graphics2.drawRegion(cocoTextFont, cocoWord4X, cocoWord4Y, cocoWord4W, cocoWord4H, Sprite.TRANS_NONE, cocoWord4BaseX, cocoWord4BaseY, Graphics.TOP | Graphics.LEFT);
					drawDigitsWithSheet(graphics2, earned, cocoEarnedX, cocoWord4BaseY, cocoTextFont, cocoLetterSheetX, cocoLetterSheetY, cocoLetterSheetW, cocoLetterSheetH, pointsTextW, 20);
					return;
				}
				break;
			}
			case 2:
			{
				drawCoconutIcons(graphics2);
				break;
			}
			case 3:
			{
				drawCoconutIcons(graphics2);
				pauseBackAnim.draw(graphics2);
				if (highscoreReady)
				{
					graphics2.drawRegion(cocoTextFont, cocoWord3X, cocoWord3Y, cocoWord3W, cocoWord3H, Sprite.TRANS_NONE, cocoWord3BaseX, cocoWord3BaseY, Graphics.TOP | Graphics.HCENTER);
					// Draws three row labels from adjacent cells of the text sheet, one per place.
					// Each score is drawn to the right of its label, offset by cocoLetterW.
					for (int i = 0; i < 3; ++i)
					{
						graphics2.drawRegion(cocoTextFont, cocoHighscoreX + i * cocoHighscoreSpacing, cocoHighscoreY, cocoHighscoreW, cocoHighscoreH, Sprite.TRANS_NONE, cocoLetterX, cocoLetterY + i * cocoLetterStep, Graphics.TOP | Graphics.LEFT);
					}
					drawDigitsWithSheet(graphics2, bestScore, cocoLetterX + cocoLetterW, cocoLetterY, cocoTextFont, cocoLetterSheetX, cocoLetterSheetY, cocoLetterSheetW, cocoLetterSheetH, pointsTextW, 20);
					drawDigitsWithSheet(graphics2, secondScore, cocoLetterX + cocoLetterW, cocoLetterY + cocoLetterStep, cocoTextFont, cocoLetterSheetX, cocoLetterSheetY, cocoLetterSheetW, cocoLetterSheetH, pointsTextW, 20);
					drawDigitsWithSheet(graphics2, thirdScore, cocoLetterX + cocoLetterW, cocoLetterY + 2 * cocoLetterStep, cocoTextFont, cocoLetterSheetX, cocoLetterSheetY, cocoLetterSheetW, cocoLetterSheetH, pointsTextW, 20);
					return;
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void computeTrail()
	{
		// Trail points are sampled every 3 pixels between the ball's screen x and aimPoints[2].
		// For example, 30 to 210 gives 60 points. If the distance is under 3, trailLength is 0 and
		// step becomes infinite, so no points are written. trailX holds screenWidth / 3 entries,
		// so the distance must stay within the screen width.
		trailLength = aimPoints[2] - ballScreenPoint[0];
		trailLength /= 3;
		// Each sample follows the curve from the ball through control point (aimPoints[0],
		// aimPoints[1]) to end point (aimPoints[2], aimPoints[3]) at t = i / trailLength. y is
		// flipped so it counts up from the bottom.
		final float step = 1.0f / trailLength;
		int hit = 0;
		for (int i = 0; i < trailLength; ++i)
		{
			final float x = Vec3Math.quadraticBezier(ballScreenPoint[0], aimPoints[0], aimPoints[2], i * step);
			final float y = Vec3Math.quadraticBezier(screenHeight - ballScreenPoint[1], screenHeight - aimPoints[1], screenHeight - aimPoints[3], i * step);
			// A point counts as on target when it is within 2 pixels horizontally and 3 vertically
			// of the coconut. Only the first such point matters, because hit is never cleared
			// within one pass.
			final float dx = MathUtils.absValue(x - GameScene.instance.coconutScreenPoint[0]);
			if (dx < 1.0f)
			{
				if (hit == 0 && MathUtils.absValue(y - (screenHeight - GameScene.instance.coconutScreenPoint[1])) < 3.0f)
				{
					hit = 1;
				}
			}
			else
			{
				if (dx < 2.0f && hit == 0 && MathUtils.absValue(y - (screenHeight - GameScene.instance.coconutScreenPoint[1])) < 3.0f)
				{
					hit = 1;
				}
			}
			trailX[i] = (int)x;
			trailY[i] = (int)y;
		}
		// trailColor and the ball's armed flag are set together from the same pass, so the drawn
		// arrow colour always matches what the ball records.
		if (hit == 0)
		{
			trailColor = trailColorNormal;
			BallEntity.instance.armed = false;
			return;
		}
		trailColor = trailColorHit;
		BallEntity.instance.armed = true;
	}

	private void drawBallMarker(final Graphics2 graphics2)
	{
		graphics2.setColor(14294611);
		// A 1-by-1 outline at the ball's projected screen point marks where the trail starts.
		graphics2.drawRect(ballScreenPoint[0], ballScreenPoint[1], 1, 1);
		graphics2.setColor(6923300);
	}

	private void drawTrail(final Graphics2 graphics2)
	{
		graphics2.setColor(lineColor);
		// Stored y values count up from the bottom, so each is flipped back to screen y before
		// drawing.
		for (int i = 0; i < trailLength - 1; ++i)
		{
			graphics2.drawLine(trailX[i], screenHeight - trailY[i], trailX[i + 1], screenHeight - trailY[i + 1]);
			// Every sample within 2 pixels of the coconut's x gets arrow marks, so more than one
			// cluster can appear. The colour is reset to lineColor after each sample so the next
			// segment keeps the base colour.
			if (MathUtils.absValue(trailX[i] - GameScene.instance.coconutScreenPoint[0]) <= 2.0f)
			{
				// arrow marks around the point where the trail meets the target
				graphics2.setColor(trailColor);
				final int x = trailX[i];
				final int y = screenHeight - trailY[i];
				// Draws four small triangles to the left, right, top and bottom of the point, each
				// pointing away from it.
				graphics2.drawLine(x - 2, y + 3, x - 2, y - 3);
				graphics2.drawLine(x - 2, y - 3, x - 2 - 3, y);
				graphics2.drawLine(x - 2 - 3, y, x - 2, y + 3);
				graphics2.drawLine(x + 2, y - 3, x + 2, y + 3);
				graphics2.drawLine(x + 2, y + 3, x + 2 + 3, y);
				graphics2.drawLine(x + 2 + 3, y, x + 2, y - 3);
				graphics2.drawLine(x + 3, y - 2, x - 3, y - 2);
				graphics2.drawLine(x - 3, y - 2, x, y - 3 - 2);
				graphics2.drawLine(x, y - 3 - 2, x + 3, y - 2);
				graphics2.drawLine(x + 3, y + 2, x - 3, y + 2);
				graphics2.drawLine(x - 3, y + 2, x, y + 3 + 2);
				graphics2.drawLine(x, y + 3 + 2, x + 3, y + 2);
			}
			graphics2.setColor(lineColor);
		}
	}

	private void drawTalkers(final Graphics2 graphics2)
	{
		for (int i = 0; i < talkerBubbles.length; ++i)
		{
			talkerBubbles[i].draw(graphics2);
		}
	}

	private void drawReplay(final Graphics2 graphics2)
	{
		// All replay overlays are drawn every frame while hudState is 7.
		replaySkip.draw(graphics2);
		replayInfo.draw(graphics2);
		for (int i = 0; i < replayDots.length; ++i)
		{
			replayDots[i].draw(graphics2);
		}
	}

	public final void drawTouchButton(final Graphics2 graphics2)
	{
		if (touchButton != null)
		{
			touchButton.render(graphics2);
		}
	}

	@Override
	public final void updatePlaying(final int dt)
	{
		// The base update runs first; hudState then decides what this frame's input and timers do.
		super.updatePlaying(dt);
		switch (hudState)
		{
			case 0:
			{
				cameraOffset = cameraBase;
				hudState = 1;
				return;
			}
			case 1:
			{
				// A confirm key while in this state hands the scene back to its phase 1.
				if ((GameLoop.pressedKeys & 0x1080) != 0x0)
				{
					GameScene.instance.phase = 1;
				}
				return;
			}
			case 2:
			{
				switch (slideStage)
				{
					case 1:
					{
						// The slide step is scaled by frame time, and any overshoot is clamped to
						// slideMax before the 2-second hold starts.
						slideOffset += (int)ModelReader.scaleByFrameTime(slideSpeed);
						if (slideOffset > slideMax)
						{
							slideOffset = slideMax;
							slideStage = 3;
							phaseTimer.reset();
						}
						break;
					}
					case 2:
					{
						if (slideOffset > -headHalfHeight)
						{
							slideOffset -= (int)ModelReader.scaleByFrameTime(slideSpeed);
							break;
						}
						// Once the heads are back above the top the intro is done. Later frames
						// stay in this stage and just repeat these flags.
						showingPlayers = false;
						introDone = true;
						break;
					}
					case 3:
					{
						if (phaseTimer.running)
						{
							phaseTimer.tick();
						}
						if (phaseTimer.elapsed > 2000L)
						{
							slideStage = 2;
						}
						break;
					}
					default:
					{
						break;
					}
				}
				if (playInfo.isShowing())
				{
					playInfo.update();
					if (!playInfo.isShowing())
					{
						hidePlayInfo();
					}
				}
				// Pausing is off while the training prompts show. Mask 0x1 ends training without
				// marking it asked, mask 0x2 ends it and marks it asked, and both allow pausing
				// again.
				if (introDone && gameScene.trainingMode)
				{
					pauseAllowed = false;
					if ((GameLoop.pressedKeys & 0x1) != 0x0)
					{
						gameScene.trainingMode = false;
						gameScene.trainingAsked = false;
						pauseAllowed = true;
						return;
					}
					if ((GameLoop.pressedKeys & 0x2) != 0x0)
					{
						gameScene.trainingMode = false;
						gameScene.trainingAsked = true;
						pauseAllowed = true;
					}
				}
				return;
			}
			case 3:
			{
				// The heads slide back down to slideMax and stay there; a key in mask 0x1081 moves
				// the scene on.
				if (slideOffset < slideMax)
				{
					slideOffset += (int)ModelReader.scaleByFrameTime(slideSpeed);
					if (slideOffset > slideMax)
					{
						slideOffset = slideMax;
					}
				}
				if ((GameLoop.pressedKeys & 0x1081) != 0x0)
				{
					GameScene.instance.phase = 1;
				}
				return;
			}
			case 6:
			{
				// Either answer to the training question sets trainingMode and leaves
				// trainingAsked false, then goes on to the first-set banner with a fresh timer.
				if ((GameLoop.pressedKeys & 0x1081) != 0x0)
				{
					gameScene.trainingMode = true;
					gameScene.trainingAsked = false;
					hudState = 9;
					if (StoryScreen.plainMode)
					{
						setLabelText = "第一局";
					}
					else
					{
						setTextFrame.play("set1".hashCode());
					}
					pauseAllowed = true;
					phaseTimer.reset();
					return;
				}
				if ((GameLoop.pressedKeys & 0x2) != 0x0)
				{
					gameScene.trainingMode = false;
					gameScene.trainingAsked = false;
					hudState = 9;
					if (StoryScreen.plainMode)
					{
						setLabelText = "第一局";
					}
					else
					{
						setTextFrame.play("set1".hashCode());
					}
					phaseTimer.reset();
					pauseAllowed = true;
					return;
				}
				break;
			}
			case 7:
			{
				if ((GameLoop.pressedKeys & 0x2) != 0x0 || (GameLoop.pressedKeys & 0x1080) != 0x0)
				{
					GameScene.instance.phase = 1;
				}
				return;
			}
			case 8:
			{
				// cameraOffset drops by cameraStep each frame until it is zero or below, so
				// cameraStep must be positive for this state to end.
				if (cameraOffset > 0)
				{
					cameraOffset -= cameraStep;
					break;
				}
				GameScene.instance.phase = 1;
				return;
			}
			case 9:
			{
				if (matchResult != 0)
				{
					if (phaseTimer.running)
					{
						phaseTimer.tick();
					}
					// Point banners wait 2 seconds in text mode, or until the zoom reports state
					// -1. Set banners wait 2.5 seconds, or until the frame finishes. Only then
					// does the scene move on to its phase 2.
					switch (matchResult)
					{
						case 1:
						case 2:
						{
							if (StoryScreen.plainMode)
							{
								if (phaseTimer.elapsed > 2000L)
								{
									break;
								}
								return;
							}
							matchPointZoom.stepY();
							if (matchPointZoom.phaseY == -1)
							{
								break;
							}
							return;
						}
						case 3:
						{
							if (StoryScreen.plainMode)
							{
								if (phaseTimer.elapsed > 2500L)
								{
									break;
								}
								return;
							}
							if (!setTextFrame.isFinished())
							{
								setTextFrame.update(1, false);
								return;
							}
							break;
						}
						default:
						{
							return;
						}
					}
					GameScene.instance.phase = 2;
				}
				return;
			}
			case 10:
			case 11:
			case 12:
			{
				return;
			}
			case 13:
			{
				if ((GameLoop.pressedKeys & 0x1080) != 0x0)
				{
					// Clearing the pressed keys keeps this same confirm from acting anywhere else
					// this frame.
					GameLoop.pressedKeys = 0;
					hudState = 2;
					pauseAllowed = true;
					gameScene.resume();
				}
				return;
			}
			case 14:
			{
				for (int i = 0; i < talkerBubbles.length; ++i)
				{
					// Any bubble finishing, or a confirm key, ends the talk: the scene goes to
					// phase 4 and the HUD back to the idle state 5.
					if (talkerBubbles[i].update() == 2)
					{
						gameScene.phase = 4;
						hudState = 5;
					}
				}
				if ((GameLoop.pressedKeys & 0x1080) != 0x0)
				{
					gameScene.phase = 4;
					hudState = 5;
				}
				return;
			}
			case 15:
			{
				// The trail is recomputed every frame so it follows the moving aim height.
				computeTrail();
				switch (aimStage)
				{
					case 0:
					{
						// Stage 0 only starts the swing; the first movement is downward, in stage
						// 1.
						aimStage = 1;
						break;
					}
					case 1:
					{
						// The aim height swings between aimMinY and aimMaxY, clamped at each
						// end, until confirm locks it.
						aimPoints[1] -= (int)ModelReader.scaleByFrameTime(VolleyballGameScreen.aimSpeed);
						if (aimPoints[1] < aimMinY)
						{
							aimPoints[1] = aimMinY;
							aimStage = 2;
						}
						break;
					}
					case 2:
					{
						aimPoints[1] += (int)ModelReader.scaleByFrameTime(VolleyballGameScreen.aimSpeed);
						if (aimPoints[1] > aimMaxY)
						{
							aimPoints[1] = aimMaxY;
							aimStage = 1;
						}
						break;
					}
					default:
					{
						break;
					}
				}
				if ((GameLoop.pressedKeys & 0x1080) != 0x0)
				{
					hudState = 16;
					// The trail is recomputed once more at lock-in so the ball's armed flag matches
					// the final aim.
					computeTrail();
				}
				return;
			}
			case 16:
			{
				// The state moves to 21 at once, so the remap below runs only once per lock-in.
				hudState = 21;
				final float aimY = GameScene.instance.coconutScreenPoint[1];
				final float serveY = GameScene.instance.coconutPosition.values[1];
				final float nearY = GameScene.instance.bottomProjection[1];
				// Aim and court positions are remapped from world space into the locked aim
				// points. These set the ball's target, and then the camera is refreshed.
				final float height = Vec3Math.remap(aimY, serveY, nearY, 0.0f, aimPoints[3]);
				final float aimHeight = Vec3Math.remap(aimY, serveY, nearY, 0.0f, aimPoints[1]);
				final float distance = Vec3Math.remap(GameScene.instance.bottomProjection[0], 0.0f, GameScene.instance.topProjection[0], 70.0f, aimPoints[2]);
				final float depth = Vec3Math.remap(BallEntity.instance.position.values[0], BallEntity.instance.position.values[2], GameScene.instance.coconutPosition.values[0], GameScene.instance.coconutPosition.values[2], distance);
				BallEntity.instance.landing.setXyz(distance, height, depth);
				BallEntity.instance.peak.values[1] = aimHeight;
				GameScene.instance.camera.refresh();
				// The aim is locked: the player kicks (after the purchase check).
				gameScene.serve();
				return;
			}
			case 17:
			case 18:
			{
				return;
			}
			case 20:
			{
				// Result stages are stepped here and drawn by drawResultsLayer.
				updateResults();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	@Override
	public final void updatePaused(final int dt)
	{
		super.updatePaused(dt);
		switch (pauseStage)
		{
			case 0:
			{
				// The panel slides in first. Once phaseX reaches 2, the menu takes input and
				// pausing is allowed again.
				pauseBackAnim.update();
				if (pauseBackAnim.phaseX == 2)
				{
					pauseStage = 1;
					pauseAllowed = true;
					return;
				}
				break;
			}
			case 1:
			{
				// Mode 2 uses the pause list without training. Both paths count the rows afresh
				// every frame.
				if (matchInfo.gameMode == 2)
				{
					pauseOptionCount = optionsSetF.length;
					handlePauseKeys(pauseOptionCount, optionsSetF);
					updatePauseFrame();
					break;
				}
				pauseOptionCount = optionsSetE.length;
				handlePauseKeys(pauseOptionCount, optionsSetE);
				updatePauseFrame();
				return;
			}
			case 2:
			{
				pauseBackAnim.update();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	// draws each '$'-terminated line of the text below the previous one
	private static void drawCenteredText(final Graphics2 graphics2, final String s, final int x, final int y, final int lineHeight, final int anchor)
	{
		// The font is always replaced by a platform font, and every line is drawn top-centred at
		// x. Example: "ab$cd$" draws "ab" at y and "cd" at y plus lineHeight; text after the last
		// '$' is not drawn, so each line must end in '$'.
		graphics2.setFont(GameLoop.platform.createFont(0, 0, 8));
		int start = 0;
		int line = 0;
		for (int i = 0; i < s.length(); ++i)
		{
			if (s.charAt(i) == '$')
			{
				graphics2.drawSubstring(s, start, i - start, x, y + lineHeight * line, Graphics.TOP | Graphics.HCENTER);
				++line;
				start = i + 1;
			}
		}
	}

	public final void startAiming()
	{
		// The screen-point and aim arrays are allocated on first use and reused after that.
		if (ballScreenPoint == null)
		{
			ballScreenPoint = new int[2];
		}
		toScreenCoords(BallEntity.instance.position, ballScreenPoint);
		if (aimPoints == null)
		{
			aimPoints = new int[4];
		}
		for (int i = 0; i < 4; ++i)
		{
			aimPoints[i] = initialAim[i];
		}
		// The swing range is centred on the initial aim height, plus or minus aimRange.
		aimMinY = aimPoints[1] - aimRange;
		aimMaxY = aimPoints[1] + aimRange;
		// The trail is built before hudState becomes 15, so it exists for the first draw. aimStage
		// 0 lets the next update start the swing.
		computeTrail();
		hudState = 15;
		aimStage = 0;
	}

	public static void toScreenCoords(final Quaternion position, final int[] result)
	{
		// The position is worked on in Vec3Math.scratchC with w set to 1, transformed by the
		// camera's view-projection matrix, then divided by w.
		Vec3Math.scratchC.copyFrom(position);
		Vec3Math.scratchC.values[3] = 1.0f;
		GameScene.instance.camera.viewProjection.transform(Vec3Math.scratchC.values);
		final float x = Vec3Math.scratchC.values[0] / Vec3Math.scratchC.values[3];
		final float y = Vec3Math.scratchC.values[1] / Vec3Math.scratchC.values[3];
		int screenX = 0;
		int screenY = 0;
		// layoutMode 1 scales the divided coordinates by a fixed factor before MathUtils.approach
		// maps them, and layoutMode 0 maps them as they are; any other layoutMode leaves the
		// result at 0, 0. In both mapped cases, half the screen height is taken off y.
		if (StoryScreen.layoutMode == 1)
		{
			screenX = (int)MathUtils.approach(StoryScreen.screenWidth, StoryScreen.screenCenterX, x * 2.5557227f);
			screenY = (int)MathUtils.approach(StoryScreen.screenCenterY, StoryScreen.screenHeight, y * 2.5557227f) - (StoryScreen.screenHeight >> 1);
		}
		else if (StoryScreen.layoutMode == 0)
		{
			screenX = (int)MathUtils.approach(StoryScreen.screenWidth, StoryScreen.screenCenterX, x);
			screenY = (int)MathUtils.approach(StoryScreen.screenCenterY, StoryScreen.screenHeight, y) - (StoryScreen.screenHeight >> 1);
		}
		result[0] = screenX;
		result[1] = screenY;
	}

	public final void onCoconutHit()
	{
		// After a hit, state 19 keeps the timer and icons on screen without the aim trail.
		hudState = 19;
	}

	public final void onCocoEnd()
	{
		// Starts the results at stage 0 with a fresh timer and pausing turned off.
		pauseAllowed = false;
		hudState = 20;
		resultStage = 0;
		phaseTimer.reset();
	}
}
