package core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The line connection to the game server: one UTF-8 line a message each way. A reader thread
 * hands each incoming line to the game.
 */
public class Connection implements Runnable {
    private BaseGame game;
    private StreamConnection socket;
    private InputStream in;
    private OutputStream out;

    Connection(BaseGame game) {
        this.game = game;
    }

    void open(String url) throws IOException {
        socket = (StreamConnection) Connector.open(url);
        in = socket.openInputStream();
        out = socket.openOutputStream();
        new Thread(this).start();
    }

    /**
     * Writes one line; nothing is sent while the connection is not open.
     */
    public synchronized void send(String line) {
        if (out == null) {
            return;
        }
        try {
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
        }
    }

    synchronized void close() {
        if (socket == null) {
            return;
        }
        out = null;
        try {
            in.close();
            socket.close();
        } catch (IOException e) {
        }
        socket = null;
    }

    public void run() {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\n') {
                    line.write(c);
                    continue;
                }
                String text = new String(line.toByteArray(), "UTF-8").trim();
                line.reset();
                if (text.length() > 0) {
                    receive(new Message(text));
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Action 10 is the table (myTurn, ids), 200 the start of a round; the game takes the rest.
     */
    void receive(Message msg) {
        if (msg.getAction() == 10) {
            game.mySeat = msg.getInt("myTurn");
            String[] ids = BaseGame.splitString(msg.getString("ids"), ",");
            for (int i = 0; i < ids.length && i < game.seatPlayers.length; i++) {
                game.seatPlayers[i] = Integer.parseInt(ids[i]);
            }
            game.requestRepaint();
        } else if (msg.getAction() == 200) {
            game.mySeat = msg.getInt("myTurn");
            game.onGameStart(msg);
        } else {
            game.onMessage(msg);
        }
    }
}
