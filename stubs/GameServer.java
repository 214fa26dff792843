/*
 * Stand-in for the game server, which this project does not hold. It seats two clients, starts a
 * round when both are ready and relays moves, passes and counting messages between them. What
 * only the real server decides (a five-in-a-row result, a Go count, game over, a restore) is typed
 * on its console: "S text" sends a line to seat S, "* text" to both seats.
 *
 * Run: java stubs/GameServer.java [port] [board size]   (9000 and 19 when not given)
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameServer {
    static final PrintWriter[] seats = new PrintWriter[2];
    static final int[] ids = {-1, -1};
    static final boolean[] ready = new boolean[2];
    static int nextId = 1, round = 0, size;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        size = args.length > 1 ? Integer.parseInt(args[1]) : 19;
        ServerSocket server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        System.out.println("stand-in game server on localhost:" + port + ", board " + size);
        Thread console = new Thread(GameServer::console);
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void serve(Socket s) {
        int seat;
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            synchronized (GameServer.class) {
                seat = seats[0] == null ? 0 : seats[1] == null ? 1 : -1;
                if (seat < 0) {
                    System.out.println("table full, connection closed");
                    return;
                }
                seats[seat] = out;
                ids[seat] = nextId++;
                ready[seat] = false;
                sendTable();
            }
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    receive(seat, line.trim());
                }
            } finally {
                synchronized (GameServer.class) {
                    seats[seat] = null;
                    ids[seat] = -1;
                    ready[0] = ready[1] = false;
                    System.out.println(seat + " left");
                    sendTable();
                }
            }
        } catch (Exception e) {
            System.out.println("connection: " + e);
        }
    }

    static synchronized void receive(int seat, String line) {
        System.out.println(seat + " > " + line);
        if (line.equals("1")) {
            ready[seat] = true;
            if (ready[0] && ready[1]) {
                ready[0] = ready[1] = false;
                int dealer = round % 2;
                round++;
                for (int i = 0; i < 2; i++) {
                    send(i, "200&myTurn=" + i + "&zhuang=" + dealer + "&ChuPaiMaxDelay=30&curstageno=" + round
                            + "&X=" + size + "&Y=" + size);
                }
            }
        } else if (line.startsWith("201&") || line.equals("202") || line.startsWith("202&")) {
            String relayed = line + "&idx=" + seat + (line.contains("&resultid=") ? "" : "&resultid=0");
            send(0, relayed);
            send(1, relayed);
        } else if (line.startsWith("203&req=start")) {
            if (line.contains("&ok=")) {
                send(0, line);
                send(1, line);
            } else {
                send(1 - seat, line);
            }
        } else if (line.startsWith("203&req=end&d=")) {
            send(1 - seat, line.replace("req=end", "req=dp"));
        }
    }

    static void sendTable() {
        for (int i = 0; i < 2; i++) {
            send(i, "10&myTurn=" + i + "&ids=" + ids[0] + "," + ids[1]);
        }
    }

    static synchronized void send(int seat, String line) {
        if (seats[seat] != null) {
            System.out.println(seat + " < " + line);
            seats[seat].println(line);
        }
    }

    static void console() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                int space = line.indexOf(' ');
                if (space < 0) {
                    continue;
                }
                String to = line.substring(0, space), text = line.substring(space + 1).trim();
                if (to.equals("*") || to.equals("0")) {
                    send(0, text);
                }
                if (to.equals("*") || to.equals("1")) {
                    send(1, text);
                }
            }
        } catch (Exception e) {
            System.out.println("console: " + e);
        }
    }
}
