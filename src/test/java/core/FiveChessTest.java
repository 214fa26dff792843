/*
 * Drives FiveChessGame through Table as its only client on a loopback socket, checking the cursor,
 * the board array, the lines sent and pixels of the drawn screen; each test builds its own Table,
 * which the @After method shuts down.
 */
package core;

import static core.Table.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import game.fivechess.FiveChessGame;

/**
 * Five in a row's jobs, F1 to F4.
 */
public class FiveChessTest {
    static final String FIVE = "game.fivechess.FiveChessGame";
    Table t;

    @After
    public void close() throws Exception {
        t.close();
    }

    FiveChessGame five() {
        return (FiveChessGame) t.game();
    }

    void tapPoint(int x, int y) {
        t.tap(FiveChessGame.originX + x * FiveChessGame.cellSize, FiveChessGame.originY + y * FiveChessGame.cellSize);
    }

    @Test
    public void cursorMovesWithArrowsAndNumbersAndStaysOnTheBoard() throws Exception {
        // 52, 56 and 50 are KEY_NUM4, KEY_NUM8 and KEY_NUM2; twelve steps are more than the 11x11
        // board has, so the cursor must stop at 10 and then at 0.
        t = new Table(FIVE, 0, 1, 11);
        t.key(-1);
        t.key(52);
        assertEquals(4, five().cursorY);
        assertEquals(4, five().cursorX);
        for (int i = 0; i < 12; i++) {
            t.key(-4);
            t.key(56);
        }
        assertEquals(10, five().cursorX);
        assertEquals(10, five().cursorY);
        for (int i = 0; i < 12; i++) {
            t.key(-3);
            t.key(50);
        }
        assertEquals(0, five().cursorX);
        assertEquals(0, five().cursorY);
    }

    @Test
    public void placeSendsTheMoveOnlyOnAFreePointOnYourTurn() throws Exception {
        t = new Table(FIVE, 0, 0, 11);
        // KEY_NUM5 fires at the starting cursor (5, 5), and seat 0's stones are 1 in the board
        // array.
        t.key(53);
        assertEquals(1, t.board()[5][5]);
        // The second fire, one point right, must send nothing, else the line expected after the
        // tap at (0, 3) would differ.
        t.key(-4);
        t.key(-5);
        t.expect("201&x=5&y=5&all_MoveCount=1");
        t.send("201&idx=0&x=5&y=5&resultid=0");
        t.send("201&idx=1&x=6&y=6&resultid=0");
        until(() -> five().currentTurn == 0);
        tapPoint(5, 5);
        tapPoint(6, 6);
        // The taps on the two occupied points and on the screen's right edge must send nothing, so
        // the next line is the move at (0, 3), counted 3 after the two echoed moves.
        t.tap(MainCanvas.width - 1, FiveChessGame.originY);
        tapPoint(0, 3);
        t.expect("201&x=0&y=3&all_MoveCount=3");
        assertEquals(1, t.board()[0][3]);
        // The last stone is expected to be marked red half a cell left of its point.
        int last = FiveChessGame.originX - FiveChessGame.cellSize / 2;
        assertEquals(0xFF0000, t.pixel(last, FiveChessGame.originY + 3 * FiveChessGame.cellSize));
        assertEquals(2, t.board()[6][6]);
    }

    @Test
    public void receivedMovesPassTheTurnAndEndTheRound() throws Exception {
        t = new Table(FIVE, 1, 0, 11);
        // The timer is lowered first so the check below shows the opponent's move reset it; 29
        // allows for one tick of the clock.
        t.game().timer = 10;
        t.send("201&idx=0&x=0&y=3&resultid=0");
        until(() -> t.game().currentTurn == 1);
        assertEquals(1, t.board()[0][3]);
        int last = FiveChessGame.originX - FiveChessGame.cellSize / 2;
        assertEquals(0xFF0000, t.pixel(last, FiveChessGame.originY + 3 * FiveChessGame.cellSize));
        assertTrue(t.game().timer >= 29);
        t.send("201&idx=0&x=2&y=3&resultid=1");
        until(() -> BaseGame.state == -104);
        assertEquals(-1, t.game().currentTurn);
        t.send("201&idx=1&x=4&y=4&resultid=2");
        until(() -> BaseGame.state == -105);
        assertEquals(2, t.board()[4][4]);
    }

    @Test
    public void restoreRebuildsBoardTurnSeatAndClock() throws Exception {
        t = new Table(FIVE, true);
        t.send("25&all_MoveCount=4&ZhuangJia_Idx=0&CurClientState=102&CurwhosTurn=1&CurwhosTurnUseTime=10"
                + "&DuiJia_Last_X=1&DuiJia_Last_Y=2&myTurn=1&arrMapShow=-1;1,2;-1;1");
        until(() -> t.game().mySeat == 1);
        assertEquals(102, BaseGame.state);
        assertEquals(1, t.board()[0][1]);
        assertEquals(2, t.board()[1][0]);
        assertEquals(1, t.board()[1][2]);
        assertEquals(-1, t.board()[1][1]);
        assertEquals(1, t.game().mySeat);
        assertTrue(t.game().timer >= 19 && t.game().timer <= 20);
        // The count goes on from the restored all_MoveCount of 4, so this move is sent as 5.
        t.key(-5);
        t.expect("201&x=5&y=5&all_MoveCount=5");
    }
}
