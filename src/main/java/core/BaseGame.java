package core;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

/**
 * Base of the games on the table. MainMidlet creates the game that the JAD names, MainCanvas hands
 * it keys, taps, painting and the clock, and the Connection hands it the server's messages.
 */
public abstract class BaseGame {
    /**
     * -2 is the waiting screen, and -4 a result screen that was just left.
     */
    public static int state = -2;
    public int mySeat;
    public int currentTurn = -1;
    public int maxPlayers = Room.seatCount;
    /**
     * Seconds left on the move clock.
     */
    public int timer;
    /**
     * The waiting screen's text.
     */
    public String message = "";
    public String resPath = "/";
    /**
     * Player id per seat, -1 for an empty seat.
     */
    public int[] seatPlayers = new int[Room.seatCount];
    public int tipLines;
    public String tipLine1, tipLine2, tipLine3;
    public int tipSeat = -1;
    public int tipTicks;
    /**
     * Eight avatars side by side.
     */
    public Image avatarImage;
    public int avatarStripWidth, avatarHeight;
    public Image leftButtonImage;
    public int leftButtonX, buttonY, buttonWidth, buttonHeight;

    protected BaseGame() {
        for (int i = 0; i < seatPlayers.length; i++) {
            seatPlayers[i] = -1;
        }
        avatarImage = MainCanvas.loadImage("/core/avatar.png");
        avatarStripWidth = avatarImage.getWidth();
        avatarHeight = avatarImage.getHeight();
        leftButtonImage = MainCanvas.loadImage("/core/left.png");
        buttonWidth = leftButtonImage.getWidth();
        buttonHeight = leftButtonImage.getHeight();
        leftButtonX = 0;
        buttonY = MainCanvas.height - buttonHeight;
    }

    /**
     * Sets up the game once, before the connection is opened.
     */
    public abstract void initRound();

    /**
     * Action 200, the start of a round.
     */
    protected abstract void onGameStart(Message msg);

    /**
     * keyCode is the raw key code, key its game action.
     */
    public abstract void handleKey(int keyCode, int key);

    public abstract void handlePointer(int x, int y);

    public abstract void draw(Graphics g);

    /**
     * Runs once a second while isTurnBased, after the timer has dropped.
     */
    public abstract void tick();

    public abstract boolean isTurnBased();

    /**
     * Every action but 10 and 200.
     */
    public abstract void onMessage(Message msg);

    /**
     * A non-zero move count is sent to the server as a sync.
     */
    public abstract int pollSync();

    public abstract void release();

    public void requestRepaint() {
        MainMidlet.canvas.repaint();
    }

    /**
     * The seat after idx round the table.
     */
    public int nextTurn(int idx) {
        return (idx + 1) % Room.seatCount;
    }

    /**
     * Draws frame (col, row) of an image made of cols x rows equal frames.
     */
    public void drawFrame(Graphics g, Image image, int x, int y, int cols, int rows, int col, int row) {
        int w = image.getWidth() / cols;
        int h = image.getHeight() / rows;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(image, x - col * w, y - row * h, Graphics.LEFT | Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * A framed panel.
     */
    public void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xFFF0C0);
        g.fillRect(x, y, w, h);
        g.setColor(0x7D3A06);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * The avatar of the player on seat idx.
     */
    public void drawPlayer(Graphics g, int idx, int x, int y) {
        drawFrame(g, avatarImage, x, y, 8, 1, seatPlayers[idx] % 8, 0);
    }

    public boolean hitTest(int x, int y, int left, int top, int w, int h) {
        return x >= left && x < left + w && y >= top && y < top + h;
    }

    /**
     * The waiting screen shows this seat's result of the round: resultid 2 is a draw, otherwise
     * seat idx has won.
     */
    public void applyResult(Message msg) {
        if (msg.getInt("resultid") == 2) {
            message = "\u5e73\u5c40";
        } else if (msg.getInt("idx") == mySeat) {
            message = "\u60a8\u8d62\u4e86";
        } else {
            message = "\u60a8\u8f93\u4e86";
        }
    }

    /**
     * Puts the game's canvas back on the display after a Form.
     */
    public void restoreDisplay(boolean repaint) {
        MainMidlet.display.setCurrent(MainMidlet.canvas);
        if (repaint) {
            requestRepaint();
        }
    }

    /**
     * Asks whether to leave the game; MainMidlet acts on the answer.
     */
    public void onLeftButton() {
        Form form = new Form("\u9000\u51fa");
        form.append(new StringItem(null, "\u786e\u5b9a\u79bb\u5f00\u6e38\u620f\uff1f"));
        form.addCommand(new Command("\u662f", Command.OK, 1));
        form.addCommand(new Command("\u5426", Command.BACK, 1));
        form.setCommandListener(MainMidlet.midlet);
        MainMidlet.display.setCurrent(form);
    }

    /**
     * Splits on delim, dropping empty tokens.
     */
    public static Vector split(String text, char delim) {
        Vector tok = new Vector();
        splitInto(tok, text, String.valueOf(delim));
        return tok;
    }

    public static int toInt(String text) {
        return Integer.parseInt(text.trim());
    }

    /**
     * Empty tokens are dropped, so "1:2,,3:4," split on "," gives {"1:2", "3:4"}. Null or empty
     * text gives an empty array.
     */
    public static final String[] splitString(String text, String delim) {
        Vector tok = new Vector();
        splitInto(tok, text, delim);
        int n = tok.size();
        String[] s = new String[n];
        tok.copyInto(s);
        return s;
    }

    public static final void splitInto(Vector tok, String text, String delim) {
        tok.removeAllElements();
        if (text == null) {
            return;
        }
        if (text.length() == 0) {
            return;
        }
        int oldPos = 0;
        int delimLen = delim.length();
        int pos = 0;
        String s;
        while (pos < text.length()) {
            pos = text.indexOf(delim, oldPos);
            if (pos == -1) {
                break;
            }
            // A delimiter at position 0 is skipped as a leading separator.
            if (pos <= 0) { //ignore pos=0
                oldPos = pos + delimLen;
            } else {
                if ((s = text.substring(oldPos, pos)).length() <= 0) {
                    oldPos = pos + delimLen;
                    continue;
                }
                tok.addElement(s);
                oldPos = pos + delimLen;
            }
        }

        // The text after the last delimiter becomes the final token unless it is empty.
        if ((s = text.substring(oldPos)).length() <= 0) {
            return;
        }
        tok.addElement(s);

    }

}
