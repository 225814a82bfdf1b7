/*
 * Runs the in-game screen as a state machine on the inherited state field, with 4 playing, 5
 * pause, 6 item screen, 10 game over, and 9 and 11 idle. updateState reads GameLoop.pressedKeys
 * and asks for changes by writing pendingState. drawAndSync renders the layer for the current
 * state and then calls applyPending, so a change made in either pass takes effect only after that
 * frame is drawn. onEnter must run before any state that renders or pauses, because it loads the
 * three layers that suspendState later releases. Button actions are matched against hashes of
 * fixed strings.
 */
package unnamed;

/**
 * States: 4 playing, 5 pause, 6 items, 10 game over, 9 and 11 idle; changes go through pendingState
 * and apply when drawing.
 */
public abstract class GameplayScreen extends GameState {
  /**
   * Taken from GameLoop.currentScreen when the object is built, and set to null by suspendState.
   */
  public GameScreen game = GameLoop.currentScreen;
  public GameScreen3 screenController;
  private FrameSequence hudLayer;
  private FrameSequence itemLayer;
  private FrameSequence pauseLayer;
  /**
   * These four ids are set in the constructor and compared with sprite.action in onItemSelected
   * and handleButtonEvent.
   */
  private static int resumeGameId;
  private static int goMainMenuId;
  private static int audioId;
  private static int restartId;

  /**
   * String.hashCode is fixed by the Java spec, so each id has the same value on every run and for
   * every instance.
   */
  public GameplayScreen() {
    resumeGameId = "resumeGame".hashCode();
    goMainMenuId = "goMainMenu".hashCode();
    audioId = "audio".hashCode();
    restartId = "restart".hashCode();
  }

  /**
   * The layout must be loaded before the getSequence lookups. Any of the three layers may come
   * back null, and the render methods check for that. State 11 is only queued here and applies at
   * the next applyPending.
   */
  public void onEnter() {
    loadFromStream("/gui/hud.xma");
    hudLayer = getSequence("hud".hashCode());
    itemLayer = getSequence("item".hashCode());
    pauseLayer = getSequence("pause".hashCode());
    pendingState = 11;
  }

  /**
   * States 9 and 11 ignore input. The item screen closes on key bit 1 and the pause screen on key
   * bit 2, the same bits that open them, so one key toggles each screen. States not listed fall
   * through to the superclass.
   */
  public final void updateState(int dt) {
    switch (state) {
      case 9: {
        return;
      }

      case 4: {
        updatePlaying(dt);
        return;
      }

      case 6: {
        if ((GameLoop.pressedKeys & 1) != 0) {
          resumeGame();
          return;
        }

        updatePaused(dt);
        return;
      }

      case 5: {
        if ((GameLoop.pressedKeys & 2) != 0) {
          resumeGame();
          return;
        }

        updatePaused(dt);
        return;
      }

      case 10: {
        updateGameOver(dt);
        return;
      }

      case 11: {
        return;
      }
    }

    super.updateState(dt);
  }

  /**
   * Pause counts as requested only when a pause layer was loaded, so state 5 is never entered
   * without one.
   */
  public boolean isPauseRequested() {
    return (GameLoop.pressedKeys & 2) != 0 && pauseLayer != null;
  }

  public void updatePlaying(int dt) {
    // The item check runs first, so if both key bits are down in one frame the item screen opens,
    // not pause.
    if ((GameLoop.pressedKeys & 1) != 0 && itemLayer != null) {
      pendingState = 6;
      screenController.pause();
      return;
    }

    if (isPauseRequested()) {
      openPause();
    }
  }

  /**
   * This is also called in state 6, so keys on the item screen go to the pause layer.
   */
  public void updatePaused(int dt) {
    pauseLayer.handleKeys();
  }

  public void updateGameOver(int dt) {
  }

  /**
   * State 9 draws the HUD like state 4 but takes no input. State 11 draws nothing and commits
   * pendingState here as well as after the switch.
   */
  public final void drawAndSync(Graphics2 graphics) {
    switch (state) {
      case 6: {
        if (itemLayer != null) {
          itemLayer.render(graphics);
        }
        break;
      }

      case 9: {
        renderHud(graphics);
        break;
      }

      case 4: {
        renderHud(graphics);
        break;
      }

      case 10: {
        renderGameOver(graphics);
        break;
      }

      case 5: {
        renderPause(graphics);
        break;
      }

      case 11: {
        applyPending();
        break;
      }

      default: {
        super.drawAndSync(graphics);
        break;
      }
    }

    // This runs every frame, whatever branch ran, and is where pendingState becomes state.
    applyPending();
  }

  public void renderPause(Graphics2 graphics) {
    if (pauseLayer != null) {
      pauseLayer.render(graphics);
    }
  }

  public void renderGameOver(Graphics2 graphics) {
  }

  public void renderHud(Graphics2 graphics) {
    if (hudLayer != null) {
      hudLayer.render(graphics);
    }
  }

  public void onResume() {
  }

  public void onMenuOpen() {
  }

  /**
   * The screen keeps its current state until the next applyPending, so onResume still sees the old
   * state.
   */
  public final void resumeGame() {
    pendingState = 4;
    onResume();
    screenController.resume();
  }

  public final void openPause() {
    pendingState = 5;
    onMenuOpen();
    screenController.pause();
  }

  /**
   * Uses the same pause path as openPause but queues 10, which sends later button presses to
   * handleButtonEvent.
   */
  public final void openGameOver() {
    pendingState = 10;
    onMenuOpen();
    screenController.pause();
  }

  /**
   * In pause, an action that matches none of the four ids does nothing. Game over handles the same
   * buttons except resume. Playing, item and idle states ignore selections.
   */
  public final void onItemSelected(SpriteLayer sprite) {
    switch (state) {
      case 10: {
        handleButtonEvent(sprite);
        break;
      }

      case 9: {
        return;
      }

      case 5: {
        if (sprite.action == resumeGameId) {
          resumeGame();
          return;
        }

        if (sprite.action == goMainMenuId) {
          onGoMainMenu();
          return;
        }

        if (sprite.action == audioId) {
          toggleAudio();
          return;
        }

        if (sprite.action == restartId) {
          restartGame();
        }

        return;
      }

      case 4: {
        return;
      }

      case 6: {
        return;
      }
    }
  }

  /**
   * Drops the screen reference and releases each loaded layer before the superclass suspends.
   */
  public void suspendState() {
    if (game != null) {
      game = null;
    }

    if (pauseLayer != null) {
      pauseLayer.release();
    }

    if (itemLayer != null) {
      itemLayer.release();
    }

    if (hudLayer != null) {
      hudLayer.release();
    }

    super.suspendState();
  }

  /**
   * Game-over buttons. The resume id is not checked here.
   */
  public void handleButtonEvent(SpriteLayer sprite) {
    if (sprite.action == goMainMenuId) {
      onGoMainMenu();
      return;
    }

    if (sprite.action == audioId) {
      toggleAudio();
      return;
    }

    if (sprite.action == restartId) {
      restartGame();
    }
  }

  /**
   * The onRestart hook runs first, then playing is queued, and then the controller switches to
   * screen 19.
   */
  public final void restartGame() {
    onRestart();
    pendingState = 4;
    screenController.changeScreen(19);
  }

  public void onRestart() {
  }

  /**
   * Flips the shared static toggle on GameScreen, so every screen sees the change.
   */
  private void toggleAudio() {
    GameScreen.audioToggle.flip();
  }

  public void onGoMainMenu() {
  }
}
