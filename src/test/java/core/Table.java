package core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * One client started in-process by MicroEmulator's Headless mode, with the test in the game
 * server's place on a loopback socket.
 */
class Table {
    ServerSocket server;
    Socket socket;
    BufferedReader in;
    PrintWriter out;

    /** Starts a client of the game class; with connect false nothing listens on its port. */
    Table(String game, boolean connect) throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        if (!connect) {
            server.close();
        }
        File jad = File.createTempFile("table", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("Game: " + game + "\nServer: socket://127.0.0.1:" + server.getLocalPort() + "\n");
        }
        BaseGame.state = -2;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad",
                jad.getPath(), "core.MainMidlet"});
        if (connect) {
            server.setSoTimeout(5000);
            socket = server.accept();
            socket.setSoTimeout(8000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            expect("1");
        }
        until(() -> MainMidlet.display.getCurrent() == MainMidlet.canvas);
    }

    /** Seats this client on seat, starts a round with dealer on a size x size board. */
    Table(String game, int seat, int dealer, int size) throws Exception {
        this(game, true);
        send("10&myTurn=" + seat + "&ids=3,4");
        send("200&myTurn=" + seat + "&zhuang=" + dealer + "&ChuPaiMaxDelay=30&curstageno=1&X=" + size + "&Y=" + size);
        until(() -> BaseGame.state == 102 && game().timer > 0);
    }

    BaseGame game() {
        return MainCanvas.game;
    }

    void send(String line) {
        out.println(line);
    }

    /** The next line the client sends, passing over syncs. */
    String next() throws Exception {
        String line;
        do {
            line = in.readLine();
        } while (line != null && line.startsWith("204"));
        return line;
    }

    void expect(String line) throws Exception {
        assertEquals(line, next());
    }

    void key(int keyCode) {
        MainMidlet.canvas.keyPressed(keyCode);
    }

    void tap(int x, int y) {
        MainMidlet.canvas.pointerPressed(x, y);
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }

    /** A private field of the game, such as its board. */
    Object field(String name) {
        try {
            Field f = game().getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int[][] board() {
        return (int[][]) field("board");
    }

    /** The colour at (x, y) of the game drawn into an image. */
    int pixel(int x, int y) {
        Image image = Image.createImage(MainCanvas.width, MainCanvas.height);
        game().draw(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    void close() throws Exception {
        MainMidlet.midlet.destroyApp(true);
        server.close();
        if (socket != null) {
            socket.close();
        }
    }
}
