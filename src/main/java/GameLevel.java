/*
 * Runs one level of the game: update() is called once per tick and moves units, the player, the
 * train wave, the escort, hazards and bullets, then collects pickups and resolves hits, while
 * paint() draws the same entities in layers through the Camera. A message box (briefings, failure,
 * level complete, victory) pauses the tick, and dismissing it can queue a transition through
 * requestRetry; the following update() then runs startLevel or advanceLevel. save and load write
 * and read the whole level state in one fixed order, so a field added to one must be added to the
 * other in the same place. The entity lists start null and are created only by the reset methods,
 * which startLevel and resetLevelState call, so one of those must run before any update, add or
 * load.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Runs one level: entity updates, collisions, the message box and save state.
public final class GameLevel {
    /**
     * Owning canvas; returnToMenu switches its state machine.
     */
    public MainCanvas gameCanvas;
    public Random random;
    /**
     * Built with this level and supplies stageIndex, combat, tilesWide and the map drawing that
     * every tick and frame use.
     */
    public Camera stage;
    public Player2 player;
    /**
     * Null whenever no escort is present, so every method that uses it checks for null first.
     */
    public Blabrich escort;
    /**
     * hazards damage units and the escort, bullets damage the player and the escort, and
     * collectedItems holds picked-up items animating in screen coordinates until they report done.
     */
    public Vector hazards,
            bullets,
            units,
            items,
            collectedItems;


    /**
     * The *Held flags follow key down and up, while firePressed and hashPressed latch until read;
     * actionPending and retryPending carry a queued transition to the next update.
     */
    public boolean inCombat, gameOver, showingMessages, repeatLevel, autoRestart, retryPending, actionPending, loadingScreen, key0Held, leftHeld, downHeld, rightHeld, upHeld, fireHeld, hashHeld, starHeld, blinkOn, firePressed, hashPressed;
    public String[] messages;
    /**
     * scrollPos and scrollMax are in pixels, not lines; lineHeight is the font height taken when
     * the box opens.
     */
    public int lineHeight, scrollMax, scrollPos;
    /**
     * messageStart enforces the 1500 ms lock on dismissing messages, endTime the 5000 ms lock on
     * leaving the end screen, and blinkTime times the arrow blink.
     */
    public long blinkTime, messageStart, endTime;
    public Image screenImage;

    public boolean waveActive;
    public int waveX, waveY, waveWidth;
    /**
     * Each pair is {x offset of the segment within the train image, segment width}.
     */
    public static final int[][] waveFrames = {{0, 40}, {40, 32}, {72, 32}, {104, 42}};
    /**
     * Segment order across the wave; its widths sum to 40 + 42 + 10 * 32 = 402 pixels.
     */
    public static final int[] waveSequence = {0, 1, 2, 2, 1, 2, 2, 2, 1, 2, 2, 3};

    /**
     * Indexed by stage.stageIndex, so there must be one briefing for each stage index 0 to 4.
     */
    public String[][] briefings = {
            {"The kidnapping of Mr.", "Late's has too many", "questions unanswered...",
                    "Pull some strings,", "call your informants", "and bring the bad guys",
                    "to justice."},
            {"Shotbat spilled the", "beans! According to him,", "an underboss has been",
                    "called to town to do", "eliminate someone. Find",
                    "who this underboss is", "and stop him before he", "reaches his goal."},
            {"After interrogating", "Cyclops, D.J. found out", "about a new drug that's",
                    "on the streets called", "\"Nighthype\". Talk to a", "reporter called Blabrich",
                    "to get more intel!"},
            {"According to Blabrich,", "this crime organization", "is run by a guy known as",
                    "Black Noah. Make your", "way to the docks and", "find this mysterious",
                    "character."},
            {"Now strike the final", "blow and stop that", "tanker from heading",
                    "out to sea and", "distributing Nighthype",
                    "all over the world!"}
    };

    /**
     * The entity lists are not created here, so startLevel or resetLevelState has to run before
     * the first update.
     */
    public GameLevel(MainCanvas mainCanvas) {
        gameCanvas = mainCanvas;
        // Seeded from the clock, so item bob phases differ between runs.
        random = new Random(System.currentTimeMillis());
        stage = new Camera(this);
        player = new Player2(this);
    }

    public final void spawnEscort() {
        escort = new Blabrich(this);
    }

    public final void addUnit(Enemy enemy) {
        units.addElement(enemy);
    }

    public final void addBullet(Actor actor) {
        bullets.addElement(actor);
    }

    public final void addHazard(Actor hazard) {
        hazards.addElement(hazard);
    }

    /**
     * A random start index into bobTable keeps pickups that spawn together from bobbing in step.
     */
    public final void addItem(int type, int pixelX, int pixelY) {
        Pickup item = new Pickup(type, pixelX, pixelY);
        item.animIndex = Math.abs(random.nextInt(Pickup.bobTable.length));
        items.addElement(item);
    }

    /**
     * Recomputes the width from the tables (402) and places the wave's left edge one full width
     * before x 0 at y 128, so it enters from the left.
     */
    public final void initWave() {
        waveActive = true;
        waveY = 128;
        waveWidth = 0;
        for (int i = 0; i < waveSequence.length; ++i) {
            final int frame = waveSequence[i];
            waveWidth += waveFrames[frame][1];
        }
        waveX = -waveWidth;
    }

    /**
     * Skipped entirely while the player's hit cooldown runs; an overlapping live bullet is killed
     * here, but it leaves the list only once updateBullets sees it removed.
     */
    public final void checkPlayerHits() {
        if (player.hitCooldown > 0) {
            return;
        }
        for (int i = 0; i < bullets.size(); ++i) {
            Actor actor = (Actor) bullets.elementAt(i);
            if (!actor.dying && player.collidesWith(actor.x, actor.y, actor.width, actor.height, actor.getHitHeight())) {
                actor.kill();
            }
        }
    }

    /**
     * The player box is 16 wide and its top moves down by stateTimer while its bottom stays at
     * worldY + 32; with stateTimer 10 it spans worldY + 10 to worldY + 32. Pickups test as 16 by
     * 16 squares.
     */
    public final void collectItems() {
        final int playerX = Player2.worldX;
        final int playerY = Player2.worldY + player.stateTimer;
        final int playerHeight = 32 - player.stateTimer;
        for (int i = 0; i < items.size(); ++i) {
            Pickup pickup = (Pickup) items.elementAt(i);
            if (pickup.pixelX + 16 >= playerX && pickup.pixelX <= playerX + 16 && pickup.pixelY + 16 >= playerY && pickup.pixelY <= playerY + playerHeight) {
                player.applyPickup(pickup.type);
                // Removing shifts later items down one slot, hence the --i below.
                items.removeElementAt(i);
                // Converted to screen coordinates, because collected pickups are drawn without the
                // camera offset in drawItems.
                pickup.pixelX -= Camera.scrollX;
                pickup.pixelY -= Camera.scrollY;
                collectedItems.addElement(pickup);
                --i;
            }
        }
    }

    /**
     * Each hazard overlapping a unit that is not untouchable, dying or invulnerable deals its
     * getHitHeight value and is killed; a type 15 hazard stays in the list and can hit further
     * units in the same pass, while any other type is removed at once.
     */
    public final void resolveUnitHits() {
        for (int i = 0; i < units.size(); ++i) {
            Enemy enemy = (Enemy) units.elementAt(i);
            if (!enemy.untouchable && !enemy.dying && !enemy.invulnerable) {
                for (int j = 0; j < hazards.size(); ++j) {
                    final Actor actor = (Actor) hazards.elementAt(j);
                    if (enemy.overlaps(actor.x, actor.y, actor.width, actor.height)) {
                        enemy.takeDamage(actor.getHitHeight(), false);
                        actor.kill();
                        if (actor.type != 15) {
                            hazards.removeElementAt(j);
                            --j;
                        }
                    }
                }
            }
        }
    }

    /**
     * Bullets and hazards both hurt the escort, but only bullets that are not already dying count;
     * hazards are checked without that test.
     */
    public final void resolveEscortHits() {
        if (escort == null) {
            return;
        }
        if (!escort.untouchable && !escort.dying) {
            for (int i = 0; i < bullets.size(); ++i) {
                Actor actor = (Actor) bullets.elementAt(i);
                if (!actor.dying && escort.overlaps(actor.x, actor.y, actor.width, actor.height)) {
                    escort.takeDamage(actor.getHitHeight(), false);
                    actor.kill();
                }
            }
            // Hazards touching the escort are killed but not removed here; updateHazards drops them
            // once they report removed.
            for (int j = 0; j < hazards.size(); ++j) {
                final Actor actor2 = (Actor) hazards.elementAt(j);
                if (escort.overlaps(actor2.x, actor2.y, actor2.width, actor2.height)) {
                    escort.takeDamage(actor2.getHitHeight(), false);
                    actor2.kill();
                }
            }
        }
    }

    /**
     * Clears the held flags and the two latched press flags together, so no stale press survives a
     * reset.
     */
    public final void clearKeys() {
        key0Held =
                downHeld =
                        fireHeld =
                                firePressed =
                                        leftHeld =
                                                hashHeld =
                                                        hashPressed =
                                                                rightHeld =
                                                                        starHeld =
                                                                                upHeld = false;
    }

    /**
     * Checks only untouchable and overlap; dying and invulnerable are not tested here, and
     * takeDamage gets the caller's direction with true instead of the false that the other hit
     * passes use.
     */
    public final void damageUnitsInRect(int rectX, int rectY, int rectWidth, int rectHeight, int bulletDirection) {
        for (int i = 0; i < units.size(); ++i) {
            Enemy enemy = (Enemy) units.elementAt(i);
            if (!enemy.untouchable && enemy.overlaps(rectX, rectY, rectWidth, rectHeight)) {
                enemy.takeDamage(bulletDirection, true);
            }
        }
    }

    /**
     * Level images and the end-screen image are dropped and a collection is requested before the
     * menu takes over, freeing memory for the high score check.
     */
    public final void returnToMenu() {
        GameAssets.releaseLevelImages();
        screenImage = null;
        System.gc();
        gameCanvas.state.setState(MenuScreen.ST_HISCORECHECK);
    }

    /**
     * autoRestart is true, so dismissing this box calls requestRetry(false) and the next update
     * runs advanceLevel.
     */
    public final void showLevelComplete() {
        showMessages(new String[]{"Level complete!"}, true);
    }

    /**
     * Reads fields in exactly the order save writes them and appends to the existing lists, so the
     * lists must already be created and empty.
     */
    public final void load(DataInputStream dataInputStream) throws Exception {
        inCombat = dataInputStream.readBoolean();
        showingMessages = dataInputStream.readBoolean();
        gameOver = dataInputStream.readBoolean();
        repeatLevel = dataInputStream.readBoolean();
        stage.loadState(dataInputStream);
        // Boss images are not part of the stage state, so they are reloaded when the save was
        // taken during combat.
        if (inCombat) {
            GameAssets.loadBossImages(stage.stageIndex);
        }
        player.readState(dataInputStream);
        Actor.globalFlag = dataInputStream.readBoolean();
        final int hazardCount = dataInputStream.readInt();
        for (int i = 0; i < hazardCount; ++i) {
            Actor actor = new Actor(0, 0, 0, 0, 0, stage);
            actor.readState(dataInputStream);
            hazards.addElement(actor);
        }
        // Read between the hazards and the units to match save.
        Enemy.assassinsAlive = dataInputStream.readInt();
        loadEntities(dataInputStream);
        final int bulletCount = dataInputStream.readInt();
        for (int j = 0; j < bulletCount; ++j) {
            Actor actor2 = new Actor(0, 0, 0, 0, 0, stage);
            actor2.readState(dataInputStream);
            bullets.addElement(actor2);
        }
        final int itemCount = dataInputStream.readInt();
        for (int k = 0; k < itemCount; ++k) {
            Pickup pickup = new Pickup(0, 0, 0);
            pickup.readState(dataInputStream);
            items.addElement(pickup);
        }
        // The message block exists in the stream only when the box was open at save time.
        if (showingMessages) {
            messages = new String[dataInputStream.readInt()];
            for (int l = 0; l < messages.length; ++l) {
                messages[l] = dataInputStream.readUTF();
            }
            scrollPos = dataInputStream.readInt();
            lineHeight = dataInputStream.readInt();
            scrollMax = dataInputStream.readInt();
            // The stored duration is taken off the current clock, so the box has been open as long
            // as when it was saved.
            messageStart = System.currentTimeMillis() - dataInputStream.readLong();
            autoRestart = dataInputStream.readBoolean();
        }
        // Presence flag written by save ahead of the escort data.
        if (dataInputStream.readBoolean()) {
            escort = new Blabrich(this);
            // Skips the type tag that saveExtra writes first.
            dataInputStream.readInt();
            escort.loadState(dataInputStream);
        }
        // The wave fields come last, as in save.
        waveActive = dataInputStream.readBoolean();
        waveX = dataInputStream.readInt();
        waveY = dataInputStream.readInt();
        waveWidth = dataInputStream.readInt();
    }

    /**
     * Clears all lists and the escort before loading images, then shows the briefing for the
     * camera's resulting stage index, which must be 0..4.
     */
    public final void startLevel(int levelIndex) {
        // The wave stays off until initWave runs in the new level.
        waveActive = false;
        resetHazards();
        resetBullets();
        resetUnits();
        resetItems();
        clearEscort();
        inCombat = false;
        // Images are loaded before setStage and spawn, which come after the lists are cleared.
        GameAssets.loadLevelImages(levelIndex);
        stage.setStage(levelIndex);
        player.spawn();
        // Uses autoRestart false, so dismissing the briefing just resumes play.
        showMessages(briefings[stage.stageIndex]);
    }

    /**
     * Game over with no message box freezes the tick; paint alone handles that screen.
     */
    public final void update() {
        if (gameOver && !showingMessages) {
            return;
        }
        // A transition queued by requestRetry runs at the start of the next tick, so the frame in
        // between can show the loading screen; retryPending restarts through startLevel(0),
        // otherwise advanceLevel picks the stage.
        if (actionPending) {
            actionPending = false;
            if (retryPending) {
                startLevel(0);
                retryPending = false;
                return;
            }
            advanceLevel();
            return;
        } else {
            // Copied every tick so paint and save see the camera's current combat state.
            inCombat = stage.combat;
            // An open message box pauses all movement and collisions.
            if (showingMessages) {
                updateMessages();
                return;
            }

            // Everything moves before any collision pass, so hits are tested against this tick's
            // positions.
            updateUnits();
            player.update();
            updateWave();
            updateEscort();
            updateHazards();
            updateBullets();
            collectItems();
            checkPlayerHits();
            resolveUnitHits();
            resolveEscortHits();
        }
    }

    /**
     * After failLevel the box is open, so update returns before reaching here until it is
     * dismissed, and the queued advanceLevel then rebuilds the stage through startLevel, which
     * clears the escort; the failure therefore fires only once.
     */
    public final void updateEscort() {
        if (escort == null) {
            return;
        }
        escort.updateMovement();
        // Checked again because escort can be null after its own movement update.
        if (escort == null) {
            return;
        }
        // A removed escort with health left is dropped quietly. One removed at zero health or less
        // fails the level.
        if (escort.removed) {
            if (escort.health > 0) {
                escort = null;
                return;
            }
            failLevel();
        }
    }

    /**
     * Units report removed during their own movement update and are dropped in the same pass; --i
     * revisits the slot that the removal shifted.
     */
    public final void updateUnits() {
        for (int i = 0; i < units.size(); ++i) {
            Enemy enemy = (Enemy) units.elementAt(i);
            enemy.updateMovement();
            if (enemy.removed) {
                units.removeElementAt(i);
                --i;
            }
        }
    }

    /**
     * Same remove-in-place loop as updateUnits.
     */
    public final void updateBullets() {
        for (int i = 0; i < bullets.size(); ++i) {
            Actor actor = (Actor) bullets.elementAt(i);
            actor.update();
            if (actor.removed) {
                bullets.removeElementAt(i);
                --i;
            }
        }
    }

    public final void updateHazards() {
        for (int i = 0; i < hazards.size(); ++i) {
            Actor actor = (Actor) hazards.elementAt(i);
            actor.update();
            if (actor.removed) {
                hazards.removeElementAt(i);
                --i;
            }
        }
    }

    public final void updateMessages() {
        // Fire is honoured only 1500 ms after the box opens; an earlier press stays latched and
        // dismisses the box as soon as the lock expires.
        if (firePressed && messageStart + 1500L < System.currentTimeMillis()) {
            // endTime starts the 5000 ms wait that paint enforces when this box sat over a
            // game-over screen.
            endTime = System.currentTimeMillis();
            showingMessages = false;
            firePressed = false;
            // Boxes opened with autoRestart queue a level transition; the others simply close.
            if (autoRestart) {
                requestRetry(false);
                return;
            }
        }
        // Scrolls one pixel per tick while held, clamped to 0 through scrollMax.
        if (upHeld && scrollPos > 0) {
            --scrollPos;
        }
        if (downHeld && scrollPos < scrollMax) {
            ++scrollPos;
        }
    }

    /**
     * Moves 20 pixels per tick and wraps once the left edge passes the level's right edge; with
     * tilesWide 100 that edge is x 1600, and the wave restarts at -402.
     */
    public final void updateWave() {
        if (!waveActive) {
            return;
        }
        waveX += 20;
        if (waveX > stage.tilesWide * 16) {
            waveX = -waveWidth;
        }
    }

    /**
     * Clears game over and resets the player, then queues a restart that the next update runs
     * through startLevel(0).
     */
    public final void retryLevel() {
        gameOver = false;
        player.reset();
        requestRetry(true);
    }

    /**
     * Called on both press and release with pressed set to match; a key that fits several tests
     * sets each matching flag.
     */
    public final void setKeyState(int keyCode, int gameAction, boolean pressed) {
        // Each flag follows either a MIDP game action or a keypad key.
        if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            leftHeld = pressed;
        }
        if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            rightHeld = pressed;
        }
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            upHeld = pressed;
        }
        if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            downHeld = pressed;
        }
        if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            fireHeld = pressed;
            if (pressed) {
                // firePressed and hashPressed latch on press and are not cleared on release, so a
                // tap between updates is not lost. Their readers or clearKeys reset them.
                firePressed = true;
            }
        }
        if (keyCode == Canvas.KEY_NUM0) {
            key0Held = pressed;
        }
        if (keyCode == Canvas.KEY_STAR) {
            starHeld = pressed;
        }
        if (keyCode == Canvas.KEY_POUND) {
            hashHeld = pressed;
            if (pressed) {
                hashPressed = true;
            }
        }
    }

    /**
     * Stage indices run 0 to 4, matching the five briefings; past index 4 the game is won. After a
     * failure, repeatLevel cancels the +1 so the same stage restarts, the last one too.
     */
    public final void advanceLevel() {
        // Released first because startLevel loads the next stage's images.
        GameAssets.releaseLevelImages();
        if (stage.stageIndex < 4 || repeatLevel) {
            // Stage 2 goes to 3; with repeatLevel set, stage 4 gives 4 + 1 - 1 = 4 and replays.
            int nextLevel = stage.stageIndex + 1;
            if (repeatLevel) {
                repeatLevel = false;
                nextLevel--;
            }
            startLevel(nextLevel);
            return;
        }
        // Reached only when stage 4 is finished without a pending repeat.
        showVictory();
    }

    public final void paint(Graphics graphics) {
        // The end screen ignores the world; holding fire returns to the menu only 5000 ms after
        // endTime.
        if (gameOver && !showingMessages) {
            graphics.setClip(0, 0, 176, 220);
            graphics.drawImage(screenImage, 0, 0, 0);
            graphics.drawImage(screenImage, 0, 0, 0);
            if (fireHeld && endTime + 5000L < System.currentTimeMillis()) {
                returnToMenu();
            }
            return;
        }
        // Set by requestRetry; the loading text is drawn for a single frame and the flag cleared,
        // before the next update does the heavy load.
        if (loadingScreen) {
            drawLoading(graphics);
            loadingScreen = false;
            return;
        }
        // The camera is moved to the player before anything draws, so every layer below uses the
        // same scroll values.
        stage.follow(Player2.worldX, Player2.worldY);
        stage.drawStage(graphics, 0, 0);
        drawItems(graphics);
        drawUnits(graphics);
        drawEscort(graphics);
        player.draw(graphics);
        drawHazards(graphics);
        drawBullets(graphics);
        drawWave(graphics);
        // The arrow prompt appears only during combat in stage 3.
        if (stage.stageIndex == 3 && inCombat) {
            drawPrompt(graphics);
        }
        if (showingMessages) {
            drawMessages(graphics);
        }
    }

    /**
     * The arrow stays visible 500 ms and hidden 200 ms; the timer advances only while this method
     * is being called from paint.
     */
    public final void drawPrompt(Graphics g) {
        if (blinkOn) {
            g.setClip(MainCanvas.screenWidth - GameAssets.arrow.getWidth(), MainCanvas.screenHeight / 2,
                    GameAssets.arrow.getWidth(), GameAssets.arrow.getHeight());
            g.drawImage(GameAssets.arrow, MainCanvas.screenWidth - GameAssets.arrow.getWidth(),
                    MainCanvas.screenHeight / 2, 0);
            if (blinkTime + 500L < System.currentTimeMillis()) {
                blinkTime = System.currentTimeMillis();
                blinkOn = !blinkOn;
            }
        } else if (blinkTime + 200L < System.currentTimeMillis()) {
            blinkTime = System.currentTimeMillis();
            blinkOn = !blinkOn;
        }
    }

    /**
     * The top cap, bottom cap and thumb are different slices of one image, chosen by clipping and
     * offsetting the draw. A totalLength of 0 or less is raised to 1 so the division cannot fault.
     */
    public final void drawScrollbar(Graphics graphics, int x, int y, int height, int totalLength, int scrollPos) {
        if (totalLength <= 0) {
            totalLength = 1;
        }
        graphics.setClip(x, y, 11, 7);
        graphics.drawImage(GameAssets.scrollGfx, x, y, 0);
        graphics.setClip(x, y + height - 7, 11, 7);
        graphics.drawImage(GameAssets.scrollGfx, x, y + height - 14, 0);
        // What is left after the caps is the range the thumb top can move over.
        height -= 23;
        // 16.16 fixed-point position of the thumb along the track
        final int thumbOffset = scrollPos * ((height << 16) / totalLength) >> 16;
        graphics.setClip(x, y + 7 + thumbOffset, 11, 10);
        graphics.drawImage(GameAssets.scrollGfx, x, y + 7 + thumbOffset - 16, 0);
    }

    /**
     * Skipped when the escort lies entirely left or right of the visible strip; only horizontal
     * extent is tested.
     */
    public final void drawEscort(Graphics g) {
        if (escort == null) {
            return;
        }
        if (escort.getRight() < Camera.scrollX || escort.getLeft() > Camera.scrollX + MainCanvas.screenWidth) {
            return;
        }
        escort.draw(g);
    }

    public final void drawUnits(Graphics g) {
        for (int i = 0; i < units.size(); ++i) {
            Enemy enemy = (Enemy) units.elementAt(i);
            if (enemy.getRight() >= Camera.scrollX && enemy.getLeft() <= Camera.scrollX + MainCanvas.screenWidth) {
                enemy.draw(g);
            }
        }
    }

    public final void drawBullets(Graphics g) {
        for (int i = 0; i < bullets.size(); ++i) {
            Actor actor = (Actor) bullets.elementAt(i);
            // Bullets and hazards are culled by their x origin alone, not by their width.
            if (actor.x >= Camera.scrollX && actor.x <= Camera.scrollX + MainCanvas.screenWidth) {
                actor.render(g);
            }
        }
    }

    public final void drawHazards(Graphics g) {
        for (int i = 0; i < hazards.size(); ++i) {
            Actor actor = (Actor) hazards.elementAt(i);
            if (actor.x >= Camera.scrollX && actor.x <= Camera.scrollX + MainCanvas.screenWidth) {
                actor.render(g);
            }
        }
    }

    /**
     * Fills a 3 by 3 grid of 50 by 40 frame tiles, outlines the box, then draws up to nine lines.
     */
    public final void drawMessages(Graphics g) {
        g.setClip(12, 49, 151, 121);
        for (int i = 0; i < 9; ++i) {
            g.drawImage(GameAssets.blankFrame, 13 + i % 3 * 50, 50 + (i / 3) * 40, 0);
        }
        g.setColor(205, 205, 205);
        g.drawRect(12, 49, 150, 120);
        g.setColor(255, 255, 255);
        for (int i = 0; i < 9 && i + scrollPos / lineHeight < messages.length; ++i) {
            g.drawString(messages[i + scrollPos / lineHeight], 15, 52 + lineHeight * i - scrollPos % lineHeight, 0);
        }
        if (scrollMax > 0) {
            drawScrollbar(g, 163, 50, 120, scrollMax, scrollPos);
        }
    }

    /**
     * Pickups still in the level are drawn in world space; collected ones are stepped by move()
     * here during paint and dropped once done.
     */
    public final void drawItems(Graphics g) {
        for (int i = 0; i < items.size(); ++i) {
            Pickup pickup = (Pickup) items.elementAt(i);
            if (pickup.pixelX + 16 >= Camera.scrollX && pickup.pixelX <= Camera.scrollX + MainCanvas.screenWidth) {
                pickup.render(g);
            }
        }
        for (int i = 0; i < collectedItems.size(); ++i) {
            Pickup collected = (Pickup) collectedItems.elementAt(i);
            collected.move();
            if (!collected.done) {
                Pickup.drawTile(g, collected.type, collected.pixelX, collected.pixelY);
            } else {
                collectedItems.removeElementAt(i);
                --i;
            }
        }
    }

    public final void drawLoading(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("Please wait. Loading...", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Walks the segments left to right, skipping those entirely left of the view and stopping at
     * the first one past its right edge.
     */
    public final void drawWave(Graphics g) {
        if (!waveActive) {
            return;
        }
        int x = waveX;
        for (int i = 0; i < waveSequence.length; ++i) {
            final int frame = waveSequence[i];
            final int frameOffset = waveFrames[frame][0];
            final int frameWidth = waveFrames[frame][1];
            if (x + frameWidth < Camera.scrollX) {
                x += frameWidth;
            } else {
                if (x > Camera.scrollX + MainCanvas.screenWidth) {
                    break;
                }
                // The clip exposes one segment 69 pixels tall, and drawing the image shifted left
                // by the segment's offset places that slice in the clip.
                g.setClip(x - Camera.scrollX, waveY - Camera.scrollY, frameWidth, 69);
                g.drawImage(GameAssets.train, x - Camera.scrollX - frameOffset, waveY - Camera.scrollY, 0);
                x += frameWidth;
            }
        }
    }

    /**
     * Pads with leading zeros up to spaces digits, so 42 with spaces 4 becomes "0042"; each digit
     * is an 8-pixel cell of the numbers strip picked by char - 48, and cells advance 7 pixels.
     */
    public final void drawNumber(Graphics graphics, int number, int spaces, int x, int y) {
        StringBuffer sb = new StringBuffer(Integer.toString(number));
        if (sb.length() < spaces) {
            for (int spaces2 = spaces - sb.length(), i = 0; i < spaces2; ++i) {
                sb.insert(0, '0');
            }
        }
        for (int i = 0; i < sb.length(); ++i) {
            graphics.setClip(x, y, 8, 11);
            graphics.drawImage(GameAssets.numbers, x - (sb.charAt(i) - 48) * 8, y, 0);
            x += 7;
        }
    }

    /**
     * Opening a box clears any latched fire press, so a press made before it cannot close it.
     */
    public final void showMessages(String[] msgs, boolean restart) {
        autoRestart = restart;
        showingMessages = true;
        scrollPos = 0;
        messages = msgs;
        lineHeight = GameAssets.font.getHeight();
        scrollMax = 0;
        // Up to 7 lines fit without scrolling. With 8 lines scrollMax is 5, and with 10 lines at
        // lineHeight 14 it is 5 + 2 * 14 = 33.
        if (msgs.length > 7) {
            scrollMax = 5 + (msgs.length - 8) * lineHeight;
        }
        firePressed = false;
        messageStart = System.currentTimeMillis();
    }

    public final void showMessages(String[] msgs) {
        showMessages(msgs, false);
    }

    /**
     * Clears entities, the player and the keys, but loads no images and shows no briefing, unlike
     * startLevel.
     */
    public final void resetLevelState() {
        resetHazards();
        resetBullets();
        resetUnits();
        resetItems();
        clearEscort();
        player.reset();
        clearKeys();
    }

    /**
     * The leading int of each record picks the class, whose loadState reads the rest; a tag with
     * no case adds nothing and reads nothing further.
     */
    public final void loadEntities(DataInputStream dataInputStream) throws Exception {
        final int count = dataInputStream.readInt();
        for (int i = 0; i < count; ++i) {
            switch (dataInputStream.readInt()) {
                case 8:
                    SniperWindow sniperWindow = new SniperWindow(this, 0, 0);
                    sniperWindow.loadState(dataInputStream);
                    addUnit(sniperWindow);
                    break;

                case 14:
                    Boss bossUnit = new Boss(this, 0, 0);
                    bossUnit.loadState(dataInputStream);
                    addUnit(bossUnit);
                    break;

                case 0:
                    Rat rat = new Rat(this, 0, 0);
                    rat.loadState(dataInputStream);
                    addUnit(rat);
                    break;

                case 1:
                    Mutt mutt = new Mutt(this, 0, 0);
                    mutt.loadState(dataInputStream);
                    addUnit(mutt);
                    break;

                case 2:
                    PitBull pitBull = new PitBull(this, 0, 0);
                    pitBull.loadState(dataInputStream);
                    addUnit(pitBull);
                    break;

                case 3:
                    ThugEnemy thugEnemy = new ThugEnemy(this, 0, 0);
                    thugEnemy.loadState(dataInputStream);
                    addUnit(thugEnemy);
                    break;

                case 6:
                    Cop cop = new Cop(this, 0, 0);
                    cop.loadState(dataInputStream);
                    addUnit(cop);
                    break;

                case 4:
                    WalkerEnemy walkerEnemy = new WalkerEnemy(this, 0, 0);
                    walkerEnemy.loadState(dataInputStream);
                    addUnit(walkerEnemy);
                    break;

                case 5:
                    Soldier soldier = new Soldier(this, 0, 0);
                    soldier.loadState(dataInputStream);
                    addUnit(soldier);
                    break;

                case 11:
                    ShotBat shotBat = new ShotBat(this, 0, 0);
                    shotBat.loadState(dataInputStream);
                    addUnit(shotBat);
                    break;

                case 7:
                    SniperGround sniperGround = new SniperGround(this, 0, 0);
                    sniperGround.loadState(dataInputStream);
                    addUnit(sniperGround);
                    break;

                case 9:
                    Shooter shooter = new Shooter(this, 0, 0);
                    shooter.loadState(dataInputStream);
                    addUnit(shooter);
                    break;

                // Tag 15 rebuilds a Blabrich, stores it as the escort and also adds it to units.
                case 15:
                    escort = new Blabrich(this);
                    escort.loadState(dataInputStream);
                    addUnit(escort);
                    break;

                case 13:
                    Cyclops cyclops = new Cyclops(this, 0, 0);
                    cyclops.loadState(dataInputStream);
                    addUnit(cyclops);
                    break;

                case 12:
                    Assassin assassin = new Assassin(this, 0, 0);
                    assassin.loadState(dataInputStream);
                    addUnit(assassin);
                    break;

                case -3:
                    BouncingEnemy bouncingEnemy = new BouncingEnemy(this, 0, 0);
                    bouncingEnemy.loadState(dataInputStream);
                    addUnit(bouncingEnemy);
                    break;

                case -2:
                    Helicopter helicopter = new Helicopter(this);
                    helicopter.loadState(dataInputStream);
                    addUnit(helicopter);
                    break;

                case 10:
                    MonsieurTot monsieurTot = new MonsieurTot(this, 0, 0);
                    monsieurTot.loadState(dataInputStream);
                    addUnit(monsieurTot);
                    break;
            }
        }
    }

    /**
     * Uses the same horizontal test as drawUnits, but removes units instead of skipping them.
     */
    public final void removeOffscreenUnits() {
        for (int i = 0; i < units.size(); ++i) {
            Enemy enemy = (Enemy) units.elementAt(i);
            if (enemy.getRight() < Camera.scrollX || enemy.getLeft() > Camera.scrollX + MainCanvas.screenWidth) {
                units.removeElementAt(i);
                --i;
            }
        }
    }

    public final void clearEscort() {
        escort = null;
    }

    /**
     * The reset methods replace each list with a new Vector instead of emptying the old one.
     */
    public final void resetUnits() {
        units = new Vector();
    }

    public final void resetBullets() {
        bullets = new Vector();
    }

    public final void resetHazards() {
        hazards = new Vector();
    }

    public final void resetItems() {
        items = new Vector();
        collectedItems = new Vector();
    }

    /**
     * The write order here is the read order in load. Each unit's saveState has to begin with the
     * int tag that loadEntities switches on.
     */
    public final void save(DataOutputStream dataOutputStream) throws Exception {
        dataOutputStream.writeBoolean(inCombat);
        dataOutputStream.writeBoolean(showingMessages);
        dataOutputStream.writeBoolean(gameOver);
        dataOutputStream.writeBoolean(repeatLevel);
        stage.saveState(dataOutputStream);
        player.writeState(dataOutputStream);
        dataOutputStream.writeBoolean(Actor.globalFlag);
        dataOutputStream.writeInt(hazards.size());
        for (int i = 0; i < hazards.size(); ++i) {
            ((Actor) hazards.elementAt(i)).writeState(dataOutputStream);
        }
        // Static counters are saved alongside the entities so they match the restored lists.
        dataOutputStream.writeInt(Enemy.assassinsAlive);
        dataOutputStream.writeInt(units.size());
        for (int i = 0; i < units.size(); ++i) {
            ((Enemy) units.elementAt(i)).saveState(dataOutputStream);
        }
        dataOutputStream.writeInt(bullets.size());
        for (int i = 0; i < bullets.size(); ++i) {
            ((Actor) bullets.elementAt(i)).writeState(dataOutputStream);
        }
        dataOutputStream.writeInt(items.size());
        for (int i = 0; i < items.size(); ++i) {
            ((Pickup) items.elementAt(i)).writeState(dataOutputStream);
        }
        if (showingMessages) {
            dataOutputStream.writeInt(messages.length);
            for (int i = 0; i < messages.length; ++i) {
                dataOutputStream.writeUTF(messages[i]);
            }
            dataOutputStream.writeInt(scrollPos);
            dataOutputStream.writeInt(lineHeight);
            dataOutputStream.writeInt(scrollMax);
            // Written as time elapsed since the box opened rather than as a clock reading; load
            // takes it off the clock.
            dataOutputStream.writeLong(System.currentTimeMillis() - messageStart);
            dataOutputStream.writeBoolean(autoRestart);
        }
        // A presence flag comes before the escort state, so load knows whether to read it.
        dataOutputStream.writeBoolean(escort != null);
        if (escort != null) {
            escort.saveState(dataOutputStream);
        }
        // The wave position is saved even while the wave is inactive, keeping the layout fixed.
        dataOutputStream.writeBoolean(waveActive);
        dataOutputStream.writeInt(waveX);
        dataOutputStream.writeInt(waveY);
        dataOutputStream.writeInt(waveWidth);
    }

    /**
     * repeatLevel makes the queued advanceLevel replay the same stage, and autoRestart queues that
     * transition when the box is dismissed.
     */
    public final void failLevel() {
        repeatLevel = true;
        showMessages(new String[]{"You failed to escort", "Blabrich...", "", "Try again!"}, true);
    }

    /**
     * No message is opened, so update freezes at once and paint shows the image; the 5000 ms exit
     * lock starts now.
     */
    public final void showGameOver() {
        gameOver = true;
        endTime = System.currentTimeMillis();
        screenImage = GameAssets.loadImage("gameover");
    }

    /**
     * Only records the request; the work happens at the start of the next update, after one
     * loading frame has been painted.
     */
    public final void requestRetry(boolean bDoRetry) {
        loadingScreen = true;
        retryPending = bDoRetry;
        actionPending = true;
    }

    /**
     * gameOver is set while the box is open, so update keeps running updateMessages; dismissing
     * the box sets endTime, after which paint shows the victory image and fire returns to the menu
     * after 5000 ms.
     */
    public final void showVictory() {
        gameOver = true;
        showMessages(Enemy.messages[4]);
        screenImage = GameAssets.loadImage("victory");
    }
}
