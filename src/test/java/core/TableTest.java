/*
 * Tests the client's table for the five-in-a-row game by acting as its server through a Table
 * helper. Each test builds a Table, feeds it server lines with send, waits with until for the
 * client to react, and then checks game fields, screen pixels, the board or the lines the client
 * writes back (expect, in.readLine). Lines are an action number followed by &key=value pairs.
 * BaseGame.state is static, so it carries over from one test to the next unless a new Table resets
 * it.
 */
package core;

import static core.Table.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
/**
 * The table's jobs, T1 to T6, through a five-in-a-row client.
 */
public class TableTest {
    static final String FIVE = "game.fivechess.FiveChessGame";
    Table t;

    /**
     * Runs even after a failed assertion, so no table is left open for the next test.
     */
    @After
    public void close() throws Exception {
        if (t != null) {
            t.close();
        }
    }

    @Test
    public void startWaitsForTheRoundOrShowsWhyTheServerCannotBeReached() throws Exception {
        t = new Table(FIVE, true);
        assertEquals(-2, BaseGame.state);
        assertEquals("\u7b49\u5f85\u5f00\u5c40...", t.game().message);
        // Closes the first table here because @After only closes the one t holds at the end.
        t.close();
        t = new Table(FIVE, false);
        assertEquals(-2, BaseGame.state);
        assertTrue(t.game().message, t.game().message.indexOf("refused") >= 0);
    }

    @Test
    public void tableSeatsPlayersAndShowsTheirAvatars() throws Exception {
        t = new Table(FIVE, true);
        t.send("10&myTurn=1&ids=5,-1");
        until(() -> t.game().seatPlayers[0] == 5);
        assertEquals(1, t.game().mySeat);
        assertEquals(0x40e0e0, t.pixel(88, 10));
        assertEquals(0xFEB22E, t.pixel(88, MainCanvas.height - 10));
        t.send("10&myTurn=1&ids=5,6");
        until(() -> t.game().seatPlayers[1] == 6);
        assertEquals(0x806040, t.pixel(88, MainCanvas.height - 10));
    }

    @Test
    public void startOfRoundGivesTheTurnToTheDealerAndStartsTheClock() throws Exception {
        t = new Table(FIVE, true);
        t.send("200&myTurn=1&zhuang=1&ChuPaiMaxDelay=20&curstageno=1&X=11&Y=11");
        until(() -> t.game().timer > 0);
        assertEquals(102, BaseGame.state);
        assertEquals(1, t.game().mySeat);
        assertEquals(1, t.game().currentTurn);
        assertTrue(t.game().timer >= 19 && t.game().timer <= 20);
        assertEquals(-1, t.board()[5][5]);
    }

    @Test
    public void clockCountsDownPlacesOnTimeoutAndSyncsWhileWaiting() throws Exception {
        // Starts with a round already running, with the clock counting down.
        t = new Table(FIVE, 0, 0, 11);
        int start = t.game().timer;
        Thread.sleep(1100);
        assertTrue(t.game().timer < start);
        // With one second left, the clock runs out and the client places a move by itself: 5,5,
        // with a move count of 1.
        t.game().timer = 1;
        t.expect("201&x=5&y=5&all_MoveCount=1");
        t.send("201&idx=0&x=5&y=5&resultid=0");
        until(() -> t.game().currentTurn == 1);
        // Waits until the relayed move has been handled before the clock is changed again.
        Thread.sleep(100);
        // Setting the clock to 21 while the other seat is to move makes the client ask for a sync
        // (204) with its move count.
        t.game().timer = 21;
        assertEquals("204&all_MoveCount=1", t.in.readLine());
        // Builds an 11 by 11 map with ';' between cells and ',' after each row; every cell is 1
        // except row 7, column 2, which is -1.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            for (int j = 0; j < 11; j++) {
                rows.append(i == 7 && j == 2 ? "-1" : "1").append(j < 10 ? ";" : ",");
            }
        }
        // The restore gives the turn back to seat 0 (this client), so it places on the only empty
        // cell, 7,2, with count 60 + 1 = 61.
        t.send("25&all_MoveCount=60&CurClientState=102&CurwhosTurn=0&CurwhosTurnUseTime=29&myTurn=0&arrMapShow=" + rows);
        t.expect("201&x=7&y=2&all_MoveCount=61");
    }

    @Test
    public void leavingTheResultScreenShowsTheResultAndSendsReady() throws Exception {
        t = new Table(FIVE, 0, 0, 11);
        // A non-zero resultid ends the round and opens the result screen (state -103).
        t.send("201&idx=0&x=1&y=1&resultid=1");
        until(() -> BaseGame.state == -103);
        // Key -7 leaves that screen; the state stays -4 until the client has sent ready ("1"),
        // then it becomes -2.
        t.key(-7);
        assertEquals(-4, BaseGame.state);
        t.expect("1");
        assertEquals(-2, BaseGame.state);
        assertEquals("\u60a8\u8d62\u4e86", t.game().message);
    }

    @Test
    public void leftButtonAsksBeforeLeaving() throws Exception {
        t = new Table(FIVE, 0, 0, 11);
        // The bottom-left tap opens a confirming Form. BACK returns to the canvas with the round
        // untouched, while OK leaves and closes the connection, so readLine gives null.
        t.tap(1, MainCanvas.height - 1);
        until(() -> MainMidlet.display.getCurrent() instanceof Form);
        MainMidlet.midlet.commandAction(new Command("", Command.BACK, 1), MainMidlet.display.getCurrent());
        until(() -> MainMidlet.display.getCurrent() == MainMidlet.canvas);
        assertEquals(102, BaseGame.state);
        t.tap(1, MainCanvas.height - 1);
        until(() -> MainMidlet.display.getCurrent() instanceof Form);
        MainMidlet.midlet.commandAction(new Command("", Command.OK, 1), MainMidlet.display.getCurrent());
        assertNull(t.in.readLine());
    }

    @Test
    public void messageReadsMissingKeysAsNullOrZero() {
        // The action is the number before the first '&'. A key with an empty value gives "", while
        // a missing key gives null as a string and 0 as an int.
        Message msg = new Message("203&req=end&d=&x=7");
        assertEquals(203, msg.getAction());
        assertEquals("end", msg.getString("req"));
        assertEquals("", msg.getString("d"));
        assertEquals(7, msg.getInt("x"));
        assertNull(msg.getString("result"));
        assertEquals(0, msg.getInt("idx"));
    }
}
