package core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The program's start. The JAD names the game class (Game) and the server (Server,
 * socket://host:port).
 */
public class MainMidlet extends MIDlet implements CommandListener {
    public static Display display;
    static MainMidlet midlet;
    static MainCanvas canvas;
    private boolean started;

    protected void startApp() throws MIDletStateChangeException {
        // startApp can run again after a pause, and this flag keeps a second game, connection and
        // clock thread from being made.
        if (started) {
            return;
        }
        started = true;
        midlet = this;
        display = Display.getDisplay(this);
        canvas = new MainCanvas();
        BaseGame game;
        try {
            game = (BaseGame) Class.forName(getAppProperty("Game")).newInstance();
        } catch (Exception e) {
            throw new MIDletStateChangeException(e.toString());
        }
        MainCanvas.game = game;
        game.initRound();
        MainCanvas.connection = new Connection(game);
        try {
            MainCanvas.connection.open(getAppProperty("Server"));
            game.message = "\u7b49\u5f85\u5f00\u5c40...";
            MainCanvas.connection.send("1");
        } catch (Exception e) {
            game.message = e.toString();
        }
        display.setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
        MainCanvas.game.release();
        MainCanvas.connection.close();
    }

    /**
     * The answer to the leave question of BaseGame.onLeftButton.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            destroyApp(true);
            notifyDestroyed();
        } else {
            MainCanvas.game.restoreDisplay(true);
        }
    }
}
