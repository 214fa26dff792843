package core;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The full-screen canvas that shows the game, hands it keys and taps, and runs its clock once a
 * second.
 */
public class MainCanvas extends Canvas implements Runnable {
    public static int width;
    public static int height;
    public static boolean touchScreen;
    static BaseGame game;
    static Connection connection;
    boolean running = true;

    MainCanvas() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        touchScreen = hasPointerEvents();
    }

    /**
     * An image from the MIDlet's resources, or null when it can't be read.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static Connection getConnection() {
        return connection;
    }

    /**
     * A short tone, higher for higher n. Without a sound device nothing is played.
     */
    public static void playSound(int n) {
        try {
            Manager.playTone(72 + 4 * n, 100, 60);
        } catch (Throwable e) {
        }
    }

    protected void paint(Graphics g) {
        game.draw(g);
    }

    /**
     * The game gets the key code and its game action. 2, 4, 6, 8 and 5 steer and fire on keypads
     * that give them no game action.
     */
    protected void keyPressed(int keyCode) {
        int key = getGameAction(keyCode);
        if (key == 0) {
            switch (keyCode) {
                case KEY_NUM2:
                    key = UP;
                    break;
                case KEY_NUM4:
                    key = LEFT;
                    break;
                case KEY_NUM5:
                    key = FIRE;
                    break;
                case KEY_NUM6:
                    key = RIGHT;
                    break;
                case KEY_NUM8:
                    key = DOWN;
                    break;
            }
        }
        game.handleKey(keyCode, key);
    }

    protected void pointerPressed(int x, int y) {
        game.handlePointer(x, y);
    }

    /**
     * The clock: once a second the move timer drops and the game ticks, a sync is sent when the
     * game asks for one, and a result screen that was left turns into the waiting screen with a
     * ready sent, so that the next round can start.
     */
    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (!running) {
                return;
            }
            if (game.isTurnBased()) {
                if (game.timer > 0) {
                    game.timer--;
                }
                game.tick();
            }
            int moves = game.pollSync();
            if (moves != 0) {
                connection.send("204&all_MoveCount=" + moves);
            }
            if (BaseGame.state == -4) {
                BaseGame.state = -2;
                connection.send("1");
                game.requestRepaint();
            }
        }
    }
}
