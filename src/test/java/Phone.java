import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator with no display, its record stores in a fresh folder for
 * each test JVM, and presses its keys the way the emulator's keypad does.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;
    public static final int KEY_0 = 48, KEY_POUND = 35;

    public interface Condition {
        boolean holds();
    }

    private static boolean started;

    /** Starts the MIDlet, once per JVM unless it has quit, and waits for its menu screen. */
    public static synchronized void start() {
        if (!started || DetectiveMIDlet.instance == null) {
            if (!started) {
                System.setProperty("java.awt.headless", "true");
                try {
                    System.setProperty("user.home", Files.createTempDirectory("phone").toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            started = true;
            Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "DetectiveMIDlet"});
        }
        waitFor("the MIDlet", new Condition() {
            public boolean holds() {
                return DetectiveMIDlet.instance != null && DetectiveMIDlet.instance.canvas.state != null;
            }
        });
    }

    /** Starts the MIDlet if need be and passes the intro with a key. */
    public static void mainMenu() {
        start();
        if (menu().state == 5) {
            exitToMenu();
        }
        if (menu().state == 0) {
            waitFor("the splash", new Condition() {
                public boolean holds() {
                    return menu().splashState == 1;
                }
            });
            key(FIRE);
        }
        waitForState(1);
    }

    /** Play, then New Game: stage 0 starts with its briefing. */
    public static void newGame() {
        mainMenu();
        key(FIRE);
        waitForState(14);
        key(FIRE);
        waitForState(5);
        waitFor("the first briefing", new Condition() {
            public boolean holds() {
                return !game().actionPending && game().showingMessages;
            }
        });
    }

    /** The pause menu's Exit, back to the main menu. */
    public static void exitToMenu() {
        key(RIGHT_SOFT);
        waitFor("the pause menu", new Condition() {
            public boolean holds() {
                return menu().paused;
            }
        });
        key(DOWN);
        key(FIRE);
        waitForState(1);
    }

    public static MenuScreen menu() {
        return DetectiveMIDlet.instance.canvas.state;
    }

    public static GameLevel game() {
        return DetectiveMIDlet.instance.canvas.game;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A short press and release, as a menu reads it. */
    public static void key(int key) {
        hold(key, 90);
    }

    public static void hold(int key, long millis) {
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
        sleep(150);
    }

    public static void waitForMessage() {
        waitFor("a message", new Condition() {
            public boolean holds() {
                return game().showingMessages;
            }
        });
    }

    /** Fire closes the open message once it has shown for 1.5 s. */
    public static void dismissMessage() {
        waitForMessage();
        final GameLevel game = game();
        while (game.messageStart + 1600 > System.currentTimeMillis()) {
            sleep(50);
        }
        key(FIRE);
        waitFor("the message to close", new Condition() {
            public boolean holds() {
                return !game.showingMessages || game.messageStart + 1000 > System.currentTimeMillis();
            }
        });
    }

    /** Starts a stage from its briefing, as advancing to it does. */
    public static void playStage(final int stage) {
        run(new Runnable() {
            public void run() {
                game().startLevel(stage);
            }
        });
        dismissMessage();
    }

    /** Puts the player just short of the arena and walks in until combat starts. */
    public static void walkIntoArena() {
        run(new Runnable() {
            public void run() {
                Player2.worldX = game().stage.tilesWide * 16 - MainCanvas.screenWidth + 74;
            }
        });
        display().keyPressed(RIGHT);
        waitFor("combat", new Condition() {
            public boolean holds() {
                return game().stage.combat;
            }
        });
        display().keyReleased(RIGHT);
        sleep(150);
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Waits for a menu state and for the next frame, by which its enter step has run. */
    public static void waitForState(final int state) {
        waitFor("menu state " + state, new Condition() {
            public boolean holds() {
                return menu().state == state && !menu().stateChanging;
            }
        });
    }

    /** Runs a step on the MIDlet's event thread, between two frames, and waits for it. */
    public static void run(final Runnable step) {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(DetectiveMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done[0] = true;
            }
        });
        waitFor("a step on the event thread", new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
