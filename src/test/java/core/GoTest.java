/*
 * Drives GoGame through Table: each test starts a round or restores a game with action 25 and a
 * list of x:y:colour stones, then presses keys and taps and checks the lines sent, the board,
 * BaseGame.state and pixels. Form answers go straight to the game's commandAction.
 */
package core;

import static core.Table.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import game.weiqi.GoGame;

/**
 * Go's jobs, G1 to G13, and the rules of captures, ko, suicide and counting they rest on.
 */
public class GoTest {
    static final String GO = "game.weiqi.GoGame";
    /** The ko example: colour 2 round (1,1), colour 1 round (2,1) but for its right side. */
    static final String KO = "1:1:2;2:0:2;3:1:2;2:2:2;1:0:1;0:1:1;1:2:1";
    /** A colour-1 stone in the corner, its region closed by colour-2 stones. */
    static final String CORNER = "0:0:1;2:0:2;1:1:2;0:2:2";
    Table t;

    @After
    public void close() throws Exception {
        t.close();
    }

    GoGame go() {
        return (GoGame) t.game();
    }

    void tapPoint(int x, int y) {
        t.tap(GoGame.offsetX + x * GoGame.cellSize, GoGame.offsetY + y * GoGame.cellSize);
    }

    /** A restore (action 25) of a 19x19 game for seat, with turn to play, in state. */
    void restore(int seat, int turn, int state, String stones) throws Exception {
        t = new Table(GO, true);
        t.send("25&X=19&Y=19&all_MoveCount=0&ChuPaiMaxDelay=30&zhuang=0&curstageno=1&CurClientState=" + state
                + "&CurwhosTurn=" + turn + "&myTurn=" + seat + "&l=" + stones);
        // The reader thread handles lines in order, so once the ids of action 10 are in, the
        // restore before them has been applied too.
        t.send("10&myTurn=" + seat + "&ids=3,4");
        until(() -> t.game().seatPlayers[0] == 3);
    }

    void answer(int type) {
        go().commandAction(new Command("", type, 1), MainMidlet.display.getCurrent());
    }

    @Test
    public void cursorStaysOnTheBoardAndScrollsABoardTooBigForTheScreen() throws Exception {
        // Fourteen steps end at 24, the last point of a 25x25 board; t.pixel draws a frame before
        // offsetX is read, expected at 11 - 7 * 9 = -52.
        t = new Table(GO, 0, 0, 25);
        for (int i = 0; i < 14; i++) {
            t.key(-4);
            t.key(56);
        }
        assertEquals(24, go().cursorX);
        assertEquals(24, go().cursorY);
        t.pixel(0, 0);
        assertEquals(11 - (24 - 17) * 9, GoGame.offsetX);
        t.key(-1);
        assertEquals(23, go().cursorY);
    }

    @Test
    public void placeCapturesAndRefusesOccupiedAndSuicidePoints() throws Exception {
        // In KO the colour-2 stone at (1,1) has its last liberty at (2,1); the four added stones
        // leave (10,10) no liberty for colour 1, and the colour-2 pair at (5,5) and (6,5) has its
        // last liberty at (6,6).
        restore(0, 0, 102, KO + ";10:9:2;9:10:2;11:10:2;10:11:2;5:5:2;6:5:2;4:5:1;5:4:1;6:4:1;7:5:1;5:6:1");
        // The occupied (1,1) and the suicide point (10,10) must send nothing, so the first line
        // read is the capture at (2,1).
        tapPoint(1, 1);
        tapPoint(10, 10);
        tapPoint(2, 1);
        t.expect("201&x=2&y=1&resultid=0&all_MoveCount=1");
        assertEquals(1, t.board()[2][1]);
        assertEquals(-1, t.board()[1][1]);
        assertEquals(-1, t.board()[10][10]);
        t.send("201&x=16&y=16&resultid=0&all_MoveCount=2&idx=1");
        until(() -> t.game().currentTurn == 0);
        tapPoint(6, 6);
        t.expect("201&x=6&y=6&resultid=0&all_MoveCount=3");
        assertEquals(-1, t.board()[5][5]);
        assertEquals(-1, t.board()[6][5]);
    }

    @Test
    public void receivedMoveCapturesAndItsKoPointWaitsOneMove() throws Exception {
        // Seat 1 plays colour 2, and seat 0's move at (2,1) takes the stone at (1,1).
        restore(1, 0, 102, KO);
        t.send("201&x=2&y=1&resultid=0&all_MoveCount=1&idx=0");
        until(() -> t.game().currentTurn == 1);
        assertEquals(-1, t.board()[1][1]);
        // The immediate retake of (1,1) must send nothing; after one move each way the same point
        // is accepted and takes (2,1).
        tapPoint(1, 1);
        tapPoint(15, 15);
        t.expect("201&x=15&y=15&resultid=0&all_MoveCount=2");
        t.send("201&x=16&y=16&resultid=0&all_MoveCount=3&idx=0");
        until(() -> t.game().currentTurn == 1);
        tapPoint(1, 1);
        t.expect("201&x=1&y=1&resultid=0&all_MoveCount=4");
        assertEquals(-1, t.board()[2][1]);
    }

    @Test
    public void menuOpensWithKeyOneAndShadesWhatTheStateRulesOut() throws Exception {
        t = new Table(GO, 0, 0, 19);
        // KEY_NUM1 opens the menu in state 60, with one item expected blue and another shaded
        // grey.
        t.key(49);
        assertEquals(60, BaseGame.state);
        assertEquals(0x3060c0, t.pixel(30, 105));
        assertEquals(0x909090, t.pixel(80, 105));
        t.key(-4);
        t.key(-5);
        assertEquals(60, BaseGame.state);
        t.key(49);
        assertEquals(102, BaseGame.state);
    }

    @Test
    public void passGoesToTheServerAndTheOpponentsPassIsShown() throws Exception {
        t = new Table(GO, 0, 0, 19);
        t.key(49);
        // Left then fire picks pass, and the turn goes to seat 1 without waiting for the server.
        t.key(-3);
        t.key(-5);
        t.expect("202");
        assertEquals(102, BaseGame.state);
        assertEquals(1, t.game().currentTurn);
        t.send("202&idx=1&resultid=0");
        until(() -> t.game().currentTurn == 0);
        assertEquals("pass\uff01", t.game().tipLine1);
        assertEquals(1, t.game().tipSeat);
    }

    @Test
    public void countingRequestIsAnsweredThroughADialog() throws Exception {
        t = new Table(GO, 0, 0, 19);
        t.key(49);
        // The item selected on opening asks for counting, in state 101 until the server answers;
        // ok=0 refuses and returns to play.
        t.key(-5);
        t.expect("203&req=start");
        assertEquals(101, BaseGame.state);
        t.send("203&req=start&ok=0");
        until(() -> BaseGame.state == 102);
        // A request without ok comes from the opponent: a form opens in state 99, OK answers ok=1,
        // and the server's ok=1 starts counting in state 103.
        t.send("203&req=start");
        until(() -> MainMidlet.display.getCurrent() instanceof Form);
        assertEquals(99, BaseGame.state);
        answer(Command.OK);
        t.expect("203&req=start&ok=1");
        t.send("203&req=start&ok=1");
        until(() -> BaseGame.state == 103);
    }

    @Test
    public void markingTogglesTheRegionOfYourOwnStoneAndRestartClearsIt() throws Exception {
        restore(0, 0, 103, CORNER);
        // The array is read once, so the checks after each tap show the marks change in place.
        boolean[][] marked = (boolean[][]) t.field("markedGroup");
        tapPoint(0, 0);
        assertTrue(marked[0][0] && marked[1][0] && marked[0][1]);
        assertFalse(marked[1][1] || marked[3][3]);
        // A colour-2 stone is not this seat's own, so the tap gives an error tip and marks
        // nothing.
        tapPoint(1, 1);
        assertEquals("\u9519\u8bef!\u70b9\u76ee\u65f6\u5fc5\u987b", t.game().tipLine1);
        assertFalse(marked[1][1]);
        // Left and up from (1,1) reach (0,0), so the first fire unmarks the region and the second
        // marks it again.
        t.key(-3);
        t.key(-1);
        t.key(-5);
        assertFalse(marked[0][0] || marked[1][0]);
        t.key(-5);
        assertTrue(marked[1][0]);
        t.send("203&req=start&ok=2");
        // Read afresh, so the check holds whether ok=2 clears the array or replaces it.
        until(() -> !((boolean[][]) t.field("markedGroup"))[1][0]);
    }

    @Test
    public void finishCountSendsTheDeadListThatMarksTheOpponentsBoard() throws Exception {
        restore(0, 0, 103, CORNER);
        tapPoint(0, 0);
        t.key(49);
        t.key(-4);
        t.key(-5);
        String sent = t.next();
        // The dead list names the marked stone with a trailing comma, and the sender waits in
        // state 100.
        assertEquals("203&req=end&d=0:0,&dcolor=2", sent);
        assertEquals(100, BaseGame.state);
        t.close();
        // A second client on seat 1 gets the same list as req=dp and must mark the whole region in
        // opponentMarks.
        restore(1, 0, 103, CORNER);
        t.send(sent.replace("req=end", "req=dp"));
        until(() -> BaseGame.state == 104);
        boolean[][] marks = (boolean[][]) t.field("opponentMarks");
        assertTrue(marks[0][0] && marks[1][0] && marks[0][1]);
        assertFalse(marks[1][1]);
    }

    @Test
    public void countResultIsConfirmedThroughADialog() throws Exception {
        t = new Table(GO, 0, 0, 19);
        // A counting result opens a form in state 99; BACK answers ok=0 and brings the canvas
        // back.
        t.send("203&req=end&result=\u9ed1\u80dc");
        until(() -> MainMidlet.display.getCurrent() instanceof Form);
        assertEquals(99, BaseGame.state);
        answer(Command.BACK);
        t.expect("203&req=result&ok=0");
        until(() -> MainMidlet.display.getCurrent() == MainMidlet.canvas);
    }

    @Test
    public void gameOverShowsTheResult() throws Exception {
        t = new Table(GO, 1, 0, 19);
        // Seat 0 wins, so seat 1 sees the text BaseGame.applyResult gives when idx is not mySeat,
        // and no seat has the turn.
        t.send("205&idx=0&resultid=1");
        until(() -> BaseGame.state == -104);
        assertEquals("\u60a8\u8f93\u4e86", t.game().message);
        assertEquals(-1, t.game().currentTurn);
    }

    @Test
    public void restoreRebuildsSizeStonesTurnStateAndSeat() throws Exception {
        t = new Table(GO, 0, 0, 19);
        // The restore shrinks the board to 9x9; of the entries 9:9:1, outside it, and 4:4, without
        // a colour, the test checks only that (4,4) stays empty.
        t.send("25&X=9&Y=9&all_MoveCount=6&ChuPaiMaxDelay=30&zhuang=0&curstageno=2&CurClientState=103"
                + "&CurwhosTurn=0&myTurn=1&l=0:0:1;8:8:2;9:9:1;4:4");
        t.send("10&myTurn=1&ids=7,8");
        until(() -> t.game().seatPlayers[0] == 7);
        int[][] board = t.board();
        assertEquals(9, board.length);
        assertEquals(1, board[0][0]);
        assertEquals(2, board[8][8]);
        assertEquals(-1, board[4][4]);
        assertEquals(103, BaseGame.state);
        assertEquals(0, t.game().currentTurn);
    }

    @Test
    public void keyThreeTogglesTheOverview() throws Exception {
        t = new Table(GO, 0, 0, 19);
        // KEY_NUM3 toggles the overview, seen in the bottom-left pixel; cursorX is expected at 9
        // after the left key.
        t.key(51);
        assertEquals(0xA78016, t.pixel(5, MainCanvas.height - 5));
        t.key(-3);
        assertEquals(9, go().cursorX);
        t.key(51);
        assertEquals(0xa02020, t.pixel(5, MainCanvas.height - 5));
    }

    @Test
    public void tapsActOnMenuItemsAndPlaceAtTheNearestPoint() throws Exception {
        t = new Table(GO, 0, 0, 19);
        // The corner tap opens the menu; the next lands 91 pixels into a 119 by 18 box centred on
        // the screen and sends a pass.
        t.tap(MainCanvas.width - 1, MainCanvas.height - 1);
        assertEquals(60, BaseGame.state);
        t.tap((MainCanvas.width - 119) / 2 + 45 + 45 + 1, (MainCanvas.height - 18) / 2 + 1);
        t.expect("202");
        t.send("201&x=0&y=10&resultid=0&all_MoveCount=1&idx=1");
        until(() -> t.game().currentTurn == 0);
        assertEquals(0xffffff, t.pixel(GoGame.offsetX - GoGame.cellSize / 2 - 1, GoGame.offsetY + 10 * GoGame.cellSize));
        // The tap at the screen's right edge must leave the cursor, so fire places at (9,9).
        t.tap(MainCanvas.width - 1, GoGame.offsetY);
        t.key(-5);
        t.expect("201&x=9&y=9&resultid=0&all_MoveCount=2");
        t.send("201&x=0&y=11&resultid=0&all_MoveCount=3&idx=1");
        until(() -> t.game().currentTurn == 0);
        // A tap 3 pixels off point (3,4) places on that nearest point.
        t.tap(GoGame.offsetX + 3 * GoGame.cellSize + 3, GoGame.offsetY + 4 * GoGame.cellSize - 3);
        t.expect("201&x=3&y=4&resultid=0&all_MoveCount=4");
    }

    @Test
    public void timeoutPlacesOnTheNextLegalPointFromTheCursor() throws Exception {
        StringBuilder column = new StringBuilder();
        for (int y = 0; y < 19; y++) {
            column.append("18:").append(y).append(":2;");
        }
        // Column 18 is full, so the tap at (18,0) sends nothing; with the timer at 1 the clock
        // runs out and the stone is expected at (17,18).
        restore(0, 0, 102, column.toString());
        tapPoint(18, 0);
        t.game().timer = 1;
        t.expect("201&x=17&y=18&resultid=0&all_MoveCount=1");
    }
}
