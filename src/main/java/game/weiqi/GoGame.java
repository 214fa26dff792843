/*
 * Runs the client side of a networked Go match on a J2ME canvas: the board is a grid where -1 is
 * empty and 1 and 2 are the two stone colours, and key or pointer input moves a cursor, places
 * stones and drives a three-option menu for counting and passing. Local actions are sent as action
 * strings (201 move, 202 pass, 203 counting), and server messages come back through onMessage,
 * which routes them by action number to handlers that replay moves, passes, counting steps,
 * restores and the game result. Captures go through applyMove, findCaptured and hasLiberty, which
 * share the visited grid, so it is cleared before every group walk. The inherited state value
 * selects the phase: 102 is normal play, 103 and 104 are counting, 60 is the open menu, 99 to 101
 * are waiting, and negative values are result or message screens; draw, tick and the input
 * handlers all branch on it. initRound must run before setupBoard, which onGameStart or onRestore
 * call before any board access.
 */
package game.weiqi;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import core.BaseGame;
import core.MainCanvas;
import core.MainMidlet;
import core.Message;
import core.Room;

/**
 * Implements CommandListener so that the confirmation Forms built by showDialog report their OK or
 * BACK choice to commandAction.
 */
public final class GoGame extends BaseGame implements CommandListener {

    // board
    private int[][] board;
    /**
     * Scratch marks shared by hasLiberty, findCaptured, floodFill and collectDeadGroup; the
     * contents mean something only right after one walk and are cleared before the next.
     */
    private boolean[][] visited;
    public int cursorX, cursorY;
    /**
     * Pixel distance between adjacent lines, recomputed by setupBoard and never below 9.
     */
    public static int cellSize = 9;
    /**
     * Pixel position of column 0. When shrinkBoard is set, draw rewrites it on every frame to
     * scroll the cursor into view, and it can go negative.
     */
    public static int offsetX = 3;
    public static int offsetY = 3;
    /**
     * Set by setupBoard when the board cannot fit at 9 px per cell; nothing here sets it back to
     * false.
     */
    private boolean shrinkBoard = false;
    private int margin = 11;
    /**
     * Point the local player may not play on next, set by applyMove after the opponent captures a
     * single stone in a ko shape and reset on every move.
     */
    protected Point koPoint;
    /**
     * Static defaults of 9; the server's X and Y values replace them before the arrays are sized.
     */
    static int gridWidth = 9;
    static int gridHeight = 9;
    public int dealer;
    /**
     * One entry per applyMove call: the Vector of captured points, or null when nothing was taken.
     */
    private Vector history;
    /**
     * Accumulates "x:y," for each point findCaptured collects, including those from the probing
     * calls in isMoveAllowed; tryPlace empties it after sending a move.
     */
    private String moveLog = "";
    /**
     * Coordinates of the last move received from the server; -1 hides the last-move outline.
     */
    int lastX;
    int lastY;
    /**
     * Value the move timer resets to after each move, taken from the server's ChuPaiMaxDelay.
     */
    public static int moveDelay = 60;
    public static Image stoneImage;
    public static Image boardImage;
    public static Image menuImage;
    /**
     * Pixel widths of the three menu cells (119 in total), which drawMenu and handlePointer centre
     * on screen.
     */
    public static int[] menuWidths = {
        45, 45, 29
    };
    public static int menuHeight = 18;
    public static Image arrowImage;
    public Image cornerImage;
    /**
     * Points of groups the opponent declared dead, filled from a "dp" message and drawn only in
     * state 104.
     */
    private boolean[][] opponentMarks;
    /**
     * State in force when the menu opened. Closing the menu restores it, and the menu actions
     * check it to decide which option is active.
     */
    private int savedState = -1;
    /**
     * Selected menu option, 0 to 2, wrapping at both ends.
     */
    private int menuIndex = 0;
    /**
     * While true, draw shows only the overview board and processKey ignores every key except '3'.
     */
    private boolean showingHelp = false;
    /**
     * Count of moves made on this board, sent as all_MoveCount with each local move and returned
     * by pollSync.
     */
    int moveCount = 0;
    /**
     * Timer value at the last sync; pollSync compares the running timer against it.
     */
    int syncClock = 0;
    /**
     * Which confirmation dialog is open, 15 or 16, read back in commandAction.
     */
    int dialogType = 0;
    int[] captureCounts;
    /**
     * Counting marks that the player toggles on their own groups; drawStone shows them as small
     * squares.
     */
    boolean[][] markedGroup;
    /**
     * Holds one flag per marked group, at the point that was tapped; the submit action sends only
     * these points and the receiver expands each one into its group.
     */
    boolean[][] deadStones;

    public GoGame() {
        // -1 means no last move yet, so drawBoard skips the outline.
        lastX = -1;
        lastY = -1;
        resPath = "/g/";
    }

    /**
     * Must run before setupBoard, which calls removeAllElements on history, and it sizes
     * captureCounts by the inherited maxPlayers.
     */
    public final void initRound() {
        history = new Vector();
        captureCounts = new int[maxPlayers];
        dealer = -1;
        currentTurn = -1;
    }

    /**
     * Example of the sizing: a 176x208 non-touch screen with a 9x9 grid gives width 174 and height
     * 198, so the cell sizes are 19 and 22 and cellSize becomes 19; then offsetX = (176 - 152) / 2
     * = 12 and offsetY = (208 - 152) / 2 = 28.
     */
    private final void setupBoard() {
        moveCount = 0;
        syncClock = 0;
        board = new int[gridWidth][gridHeight];
        opponentMarks = new boolean[gridWidth][gridHeight];
        visited = new boolean[gridWidth][gridHeight];
        markedGroup = new boolean[gridWidth][gridHeight];
        deadStones = new boolean[gridWidth][gridHeight];

        int width = MainCanvas.width - 2;
        int height = MainCanvas.height - 10;
        if (MainCanvas.touchScreen) {
            height = MainCanvas.height - 2 * buttonHeight;
        }

        cellSize = 9;

        int cellByWidth = width / gridWidth;
        int cellByHeight = height / gridHeight;
        cellSize = cellByWidth < cellByHeight ? cellByWidth : cellByHeight;
        // Below 9 px the lines would crowd together, so the board keeps 9 px cells, starts at
        // margin and scrolls instead of fitting the screen.
        if (cellSize < 9) {
            shrinkBoard = true;
            offsetX = margin;
            offsetY = margin;
            cellSize = 9;
        } else {
            // Only gridWidth - 1 spans are centred, because stones sit on the intersections and
            // not inside the cells.
            offsetX = (MainCanvas.width - cellSize * (gridWidth - 1)) / 2;
            offsetY = (MainCanvas.height - cellSize * (gridHeight - 1)) / 2;
        }

        // stones
        stoneImage = MainCanvas.loadImage(resPath + "qz2.png");
        // menu icons
        menuImage = MainCanvas.loadImage(resPath + "menu.png");
        arrowImage = MainCanvas.loadImage(resPath + "arrow.png");

        // board
        if (MainCanvas.height != 128) {
            boardImage = Image.createImage(MainCanvas.width, MainCanvas.height);
            renderBoardImage();
        }

        cornerImage = MainCanvas.loadImage(resPath + "f.png");
        history.removeAllElements();

        cursorX = gridWidth / 2;
        cursorY = gridHeight / 2;
        lastX = -1;
        lastY = -1;

        // A new int array is filled with 0, which isOccupied does not treat as a stone, so every
        // point is set to -1 explicitly to mark it empty.
        for (int x = 0; x < gridWidth; x++) {
            for (int y = 0; y < gridHeight; y++) {
                board[x][y] = -1;
                visited[x][y] = false;
                markedGroup[x][y] = false;
                opponentMarks[x][y] = false;
            }
        }
    }

    protected final void onGameStart(Message msg) {
        // The sizes must be read before setupBoard, because it allocates every grid from them.
        gridWidth = msg.getInt("X");
        gridHeight = msg.getInt("Y");
        setupBoard();
        dealer = Integer.parseInt(msg.getString("zhuang"));
        currentTurn = dealer;
        Integer.parseInt(msg.getString("curstageno"));
        moveDelay = msg.getInt("ChuPaiMaxDelay");

        // allow input immediately
        state = 102;
        timer = moveDelay;
        syncClock = timer;
        requestRepaint();
    }

    public final void handleKey(int keyCode, int key) {
        // On the three result screens any key dismisses the result to state -4; states -2, -600,
        // -6 and -5 drop keys completely.
        if (state == -103 || state == -104 || state == -105) {
            state = -4;
            MainCanvas.playSound(2);
            requestRepaint();
        } else if (state != -2 && state != -600 && state != -6 && state != -5) {
            processKey(keyCode, key);

        }
    }

    public final void processKey(int keyCode, int key) {
        if (showingHelp) {
            // KEY_NUM3 reaches the default branch, which turns the overview off, so it is the only
            // way back to the board.
            if (keyCode != Canvas.KEY_NUM3) {
                return;
            }
        }

        switch (key) {
            case Canvas.UP:
                // Up and down do nothing while the menu is open; only left and right change the
                // selection.
                if (state == 60) {
                    return;
                }

                if (cursorY > 0) {
                    cursorY--;
                    requestRepaint();
                    return;
                }
                break;
            case Canvas.DOWN:
                if (state == 60) {
                    return;
                }
                if (cursorY < gridHeight - 1) {
                    cursorY++;
                    requestRepaint();
                    return;
                }
                break;
            case Canvas.LEFT:
                if (state == 60) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 2;
                    }
                    requestRepaint();
                    return;
                }
                if (cursorX > 0) {
                    cursorX--;
                    requestRepaint();
                    return;
                }
                break;
            case Canvas.RIGHT:
                if (state == 60) {
                    menuIndex++;
                    if (menuIndex >= 3) {
                        menuIndex = 0;
                    }
                    requestRepaint();
                    return;
                }
                if (cursorX < gridWidth - 1) {
                    cursorX++;
                    requestRepaint();
                    return;
                }
                break;
            case Canvas.FIRE:
                // Each menu option works only in the phase it belongs to: 0 requests counting
                // during play, 1 submits dead stones during counting, and 2 passes on your own
                // turn. Otherwise the menu just stays open.
                if (state == 60) {
                    if (menuIndex == 0 && savedState == 102) {
                        // request count
                        MainCanvas.getConnection().send("203&req=start");
                        // Replacing state with 101 closes the menu and shows the waiting box until
                        // the server answers.
                        state = 101;
                    } else if (menuIndex == 1 && savedState >= 103) {
                        // submit dead stones
                        String dead = "";
                        // Scans row by row, so dead flags at (2,3) and (4,1) give "4:1,2:3,". The
                        // trailing comma leaves an empty last entry, which the "dp" handler skips.
                        for (int y = 0; y < gridHeight; y++) {
                            for (int x = 0; x < gridWidth; x++) {
                                if (deadStones[x][y]) {
                                    dead += x + ":" + y + ",";
                                }
                            }
                        }

                        MainCanvas.getConnection().send("203&req=end&d=" + dead + "&dcolor=" + opponentColor());
                        state = 100;
                    } else if (menuIndex == 2 && mySeat == currentTurn && savedState == 102) {
                        // pass
                        MainCanvas.getConnection().send("202");
                        // The turn moves on locally at once instead of waiting for the server's
                        // echo.
                        currentTurn = nextTurn(mySeat);
                        state = 102;
                    }

                    requestRepaint();
                    return;
                }
                tryPlace(cursorX, cursorY);
                break;
            default:
                // '1' toggles the menu, '3' toggles the overview board
                if (keyCode == Canvas.KEY_NUM1) {
                    if (state == 60) {
                        // Key '1' toggles the menu: closing it restores the phase it was opened
                        // from, and opening it saves the current phase.
                        state = savedState;
                    } else {
                        savedState = state;
                        state = 60;
                    }
                    requestRepaint();
                    return;
                } else if (keyCode == Canvas.KEY_NUM3) {
                    showingHelp = !showingHelp;
                    requestRepaint();
                    return;
                }
                break;
        }
    }

    /**
     * Tries every point with canPlace, which always tests the local player's colour, so this
     * answers for the player about to move.
     */
    final boolean noLegalMove() {
        for (int y = 0; y < gridHeight; y++) {
            for (int x = 0; x < gridWidth; x++) {
                if (canPlace(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    private final void tryPlace(int x, int y) {
        // State 101 waits for the opponent's answer to a counting request, so taps and FIRE do
        // nothing.
        if (state == 101) {
            return;
        }
        if (state > 102) { // counting phase
            if (x < 0) {
                return;
            }
            // Only the player's own stones can be marked; touching anything else shows an error
            // tip on their own seat.
            int color = currentColor();
            if (board[cursorX][cursorY] == color) {
                // The flood fill also passes through empty points, so the group includes empties
                // and any same-coloured stones joined through empty areas. Toggling every member
                // and then putting the dead flag only on the cursor point keeps one flag per
                // group: marking an unmarked three-stone group sets all three marks, isDead is
                // true, and only the tapped point gets a deadStones flag.
                Vector group = collectDeadGroup(cursorX, cursorY);
                markedGroup[cursorX][cursorY] = !markedGroup[cursorX][cursorY];
                boolean isDead = false;
                for (int i = 0; i < group.size(); i++) {
                    Point p = (Point) group.elementAt(i);
                    if (cursorX != p.x || cursorY != p.y) {
                        markedGroup[p.x][p.y] = !markedGroup[p.x][p.y];
                    }
                    if (markedGroup[p.x][p.y]) {
                        isDead = true;
                    }
                    if (deadStones[p.x][p.y]) {
                        deadStones[p.x][p.y] = false;
                    }
                }
                deadStones[cursorX][cursorY] = isDead;
                requestRepaint();
            } else {
                showTip(mySeat, 2, "\u9519\u8bef!\u70b9\u76ee\u65f6\u5fc5\u987b", "\u70b9\u4e2d\u81ea\u5df2\u7684\u6b7b\u5b50", "");
            }
        } else { // normal place
            if (mySeat != currentTurn) {
                return;
            }
            if (!canPlace(x, y)) {
                return;
            }
            int color = currentColor();
            // The stone goes on the board before applyMove, so findCaptured sees it when checking
            // the neighbouring groups.
            board[x][y] = color;
            applyMove(mySeat, x, y);
            // Result code sent to the server: 0 to continue, 1 for a win, and 2 when the player
            // has no legal point left.
            int result = 0;
            if (checkWin(x, y, color)) {
                result = 1;
            } else if (noLegalMove()) {
                result = 2;
            }

            currentTurn = nextTurn(mySeat);
            // The move timer restarts only in play states and not in 99, where a dialog is waiting
            // for an answer.
            if (state <= 102 && state != 99) {
                timer = moveDelay;
                syncClock = timer;
            }
            requestRepaint();

            StringBuffer sb = new StringBuffer();
            sb.append(201);
            sb.append("&x=");
            sb.append(x);
            sb.append("&y=");
            sb.append(y);
            sb.append("&resultid=");
            sb.append(result);
            // Pre-increment, so the first local move is reported as 1.
            sb.append("&all_MoveCount=" + ++moveCount);
            MainCanvas.getConnection().send(sb.toString());
            moveLog = "";
            MainCanvas.playSound(0);
        }
    }

    /**
     * isOccupied runs first and indexes the board directly, so callers must pass coordinates
     * inside the grid.
     */
    public final boolean canPlace(int x, int y) {
        if (!isOccupied(x, y)) {
            if (!isOutside(x, y)) {
                if (isMoveAllowed(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the placed stone has no neighbour of its own colour and exactly one empty
     * neighbour, which after a single-stone capture is the point just emptied. Points off the
     * board count as neither. Example: a stone whose only empty neighbour is the point above it,
     * with opponent stones or the edge on the other three sides, returns true.
     */
    public final boolean isKoShape(int x, int y, int color) {
        Point neighbors[] = new Point[4];
        neighbors[0] = new Point(x, y - 1);
        neighbors[1] = new Point(x - 1, y);
        neighbors[2] = new Point(x + 1, y);
        neighbors[3] = new Point(x, y + 1);

        int emptyCount = 0;
        for (int i = 0; i < 4; i++) {
            Point p = neighbors[i];
            if (isInside(p) && board[p.x][p.y] == -1) {
                emptyCount++;
            } else if (isInside(p) && board[p.x][p.y] == color) {
                return false;
            }
        }

        if (emptyCount == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A point with any empty neighbour is legal at once. Otherwise the stone is placed temporarily
     * and two capture probes decide: first whether own groups beside the nearest enemy stone lose
     * their last liberty, then, after the ko check, whether the move takes an enemy group.
     */
    public final boolean isMoveAllowed(int x, int y) {
        int selfColor = currentColor();
        int enemyColor = opponentColor();

        Point neighbors[] = new Point[4];
        neighbors[0] = new Point(x, y - 1);
        neighbors[1] = new Point(x - 1, y);
        neighbors[2] = new Point(x + 1, y);
        neighbors[3] = new Point(x, y + 1);


        for (int i = 0; i < 4; i++) {
            Point p = neighbors[i];
            if (isInside(p) && board[p.x][p.y] == -1) {
                return true;
            }
        }

        // This temporary placement is undone before either result is used, so the board is left as
        // it was.
        board[x][y] = selfColor;

        // find the nearest enemy stone
        int ex = 0, ey = 0;
        // Starts above any possible Manhattan distance, whose largest value is gridWidth +
        // gridHeight - 2. Ties keep the first stone found in column order, and when there are no
        // enemy stones ex and ey stay at (0,0).
        int dist = gridWidth * gridHeight;
        for (int i = 0; i < gridWidth; i++) {
            for (int j = 0; j < gridHeight; j++) {
                if (board[i][j] == enemyColor) {
                    if (Math.abs(i - x) + Math.abs(j - y) < dist) {
                        ex = i;
                        ey = j;
                        dist = Math.abs(i - x) + Math.abs(j - y);
                    }
                }
            }
        }
        Vector enemyDeadStones = findCaptured(ex, ey, enemyColor, false);
        board[x][y] = -1;

        if (enemyDeadStones == null) {
            return true;
        }

        // The ko point is checked only after the first probe, so it blocks the move only when the
        // probe found a group that would be left without liberties.
        if (koPoint != null && koPoint.x == x && koPoint.y == y) {
            return false;
        }

        board[x][y] = selfColor;
        // Reports enemy-coloured groups next to (x, y) left without a liberty. The point is legal
        // only if one is found, so the move captures.
        Vector selfDeadStones = findCaptured(x, y, selfColor, false);
        board[x][y] = -1;

        if (selfDeadStones != null) {
            return true;
        }
        return false;
    }

    public final boolean checkWin(int x, int y, int color) {
        return false;
    }

    private final boolean isOutside(int x, int y) {
        if (x >= gridWidth || x < 0) {
            return true;
        }
        if (y >= gridHeight || y < 0) {
            return true;
        }
        return false;
    }

    /**
     * Only 1 and 2 count as stones; -1 and any other value read as empty.
     */
    public final boolean isOccupied(int x, int y) {
        if (board[x][y] == 1 || board[x][y] == 2) {
            return true;
        }
        return false;
    }

    final void onCountMessage(Message msg) {
        // A "start" reply with ok 1 starts counting, ok 0 returns to play, ok 2 restarts counting
        // with all marks cleared, and a "start" with no ok is the opponent's request, which opens
        // a confirmation dialog.
        if ("start".equals(msg.getString("req"))) {
            String ok = msg.getString("ok");
            if ("1".equals(ok)) {
                // accepted
                timer = 180 * 100;
                syncClock = timer;
                state = 103;
                showTip(mySeat, 2, "\u9009\u4e2d\u81ea\u5df2\u7684\u6b7b\u5b50", "\u5f00\u59cb\u70b9\u76ee\uff01", null);
                requestRepaint();
                return;
            }
            if ("0".equals(ok)) {
                // refused
                state = 102;
                // The tip is shown on the other seat, taken as 1 - mySeat for seats 0 and 1.
                showTip(1 - mySeat, 1, "\u4e0d\u540c\u610f\u70b9\u76ee\uff01", null, null);
                return;
            }
            if ("2".equals(ok)) {
                //restart
                state = 103;
                showTip(mySeat, 2, "\u5bf9\u5bb6\u4e0d\u540c\u610f\u70b9\u76ee\u7ed3\u679c",
                        "\u91cd\u65b0\u5f00\u59cb\u70b9\u76ee\uff01", null);
                // Fresh arrays drop every mark from the previous counting attempt.
                opponentMarks = new boolean[gridWidth][gridHeight];
                deadStones = new boolean[gridWidth][gridHeight];
                markedGroup = new boolean[gridWidth][gridHeight];
                requestRepaint();
                return;
            }

            showConfirm("请求点目",
                    "\u5bf9\u624b\u8bf7\u6c42\u70b9\u76ee\uff0c\u60a8\u662f\u5426\u540c\u610f\uff1f",
                    "请求点目");
            // State 99 shows the waiting box until commandAction sends the answer.
            state = 99;
            return;
        }
        if ("dp".equals(msg.getString("req"))) {
            String d = msg.getString("d");
            // Example: "4:1,2:3," splits into "4:1" and "2:3" plus an empty trailing entry, which
            // the null and empty checks skip.
            String[] deadList = splitString(d, ",");
            for (int i = 0; i < deadList.length; i++) {
                if (deadList[i] != null && !deadList[i].equals("")) {
                    String[] xy = splitString(deadList[i], ":");
                    if (xy.length == 2) {
                        int x = Integer.parseInt(xy[0]);
                        int y = Integer.parseInt(xy[1]);
                        if (inBounds(x, y)) {
                            // Each received point stands for a whole group, so collectDeadGroup
                            // expands it; it returns null on an empty point, which the loop guard
                            // handles.
                            Vector group = collectDeadGroup(x, y);
                            for (int j = 0; group != null && j < group.size(); j++) {
                                Point p = (Point) group.elementAt(j);
                                opponentMarks[p.x][p.y] = true;
                            }
                        }
                    }
                }
            }

            // State 104 shows the opponent's marks for checking, and tick leaves the timer alone
            // in this state.
            state = 104;
            requestRepaint();
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            return;
        }
        if ("end".equals(msg.getString("req"))) {
            state = 99;
            String result = msg.getString("result");
            showConfirm("点目结果", result + "\uff0c\u60a8\u662f\u5426\u540c\u610f\uff1f", "点目结果");
            return;
        }
    }

    private final void onMove(Message msg) {
        int idx;
        System.out.println("addd");
        // idx is the seat that moved; seat 0 plays colour 1 and seat 1 plays colour 2.
        idx = Integer.parseInt(msg.getString("idx"));
        int moveX = Integer.parseInt(msg.getString("x"));
        int moveY = Integer.parseInt(msg.getString("y"));
        // Coordinates outside the grid drop the message before any state changes.
        if (!inBounds(moveX, moveY)) {
            return;
        }
        lastX = moveX;
        lastY = moveY;
        // Only opponent moves are counted here, because tryPlace already counts the local player's
        // moves.
        if (idx != mySeat) {
            moveCount++;
        }
        int color = (idx == 0) ? 1 : 2;
        board[lastX][lastY] = color;
        applyMove(idx, lastX, lastY);
        MainCanvas.playSound(0);

        currentTurn = nextTurn(idx);
        timer = moveDelay;
        syncClock = timer;
        requestRepaint();
    }

    /**
     * value is the cell's value: 1 and 2 draw a stone, anything else none.
     */
    public final void drawStone(Graphics g, int x, int y, int value) {
        // Pixel centre of the intersection. Centres closer than 5 px to the scrolled-off edge or
        // to the far screen edge are skipped; for example, with offsetX -7, column 1 lands at 2,
        // which is below margin - 5 = 6, so it is not drawn.
        int x_offset = cellSize * x + offsetX;
        int y_offset = cellSize * y + offsetY;
        if (x_offset < margin - 5 || y_offset < margin - 5) {
            return;
        }
        if (x_offset >= (MainCanvas.width - 5) || y_offset >= (MainCanvas.height - 5)) {
            return;
        }
        if (value == 1) {
            // The stone image is a strip of 3 frames: frame 0 for colour 1, frame 1 for colour 2,
            // and frame 2 for the opponent's dead marks. Both axes are offset by half the image
            // height to centre the frame.
            drawFrame(g, stoneImage,
                    x_offset - stoneImage.getHeight() / 2,
                    y_offset - stoneImage.getHeight() / 2, 3, 1, 0, 0);
        }
        if (value == 2) {
            drawFrame(g, stoneImage,
                    x_offset - stoneImage.getHeight() / 2, y_offset
                    - stoneImage.getHeight() / 2, 3, 1, 1, 0);
        }

        // During counting, marks are drawn in the colour that contrasts with the player's own
        // stones: white over colour 1 and black over colour 2.
        if (state >= 103) {
            if (currentColor() == 1) {
                g.setColor(255, 255, 255);
            } else if (currentColor() == 2) {
                g.setColor(0, 0, 0);
            }

            if (markedGroup[x][y]) {
                g.fillRect(x_offset - 2, y_offset - 2, 4, 4);
            }
        }
    }

    /**
     * Picks the text from the three result states and draws a prompt one font height plus 2 px
     * below it.
     */
    final void drawResult(Graphics g) {
        g.setColor(0xffffff);
        Font font = Font.getDefaultFont();
        g.setFont(font);
        String text = "";
        if (state == -103) {
            text = "\u606d\u559c\uff0c\u60a8\u8d62\u4e86";
        }
        if (state == -104) {
            text = "\u60a8\u8f93\u4e86\uff0c\u8bf7\u52a0\u6cb9";
        }
        if (state == -105) {
            text = "平 局";
        }
        g.drawString(text,
                MainCanvas.width / 2,
                MainCanvas.height / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("任意键继续...",
                MainCanvas.width / 2,
                g.getFont().getHeight() + 2 + MainCanvas.height / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Builds a box 4 px larger than the message text and centres it on screen.
     */
    final void drawMessage(Graphics g) {
        int w, h, x, y;

        w = g.getFont().stringWidth(message) + 4;
        h = g.getFont().getHeight() + 4;
        x = (MainCanvas.width - w) / 2;
        y = (MainCanvas.height - h) / 2;

        drawBox(g, x, y, w, h);

        g.setColor(0);
        g.drawString(message, x + 2, y + 2,
                Graphics.LEFT | Graphics.TOP);

        if (MainCanvas.touchScreen) {
            g.drawImage(leftButtonImage,
                    leftButtonX, buttonY, Graphics.LEFT | Graphics.TOP);
        }

        // Zeroing tipLines makes drawSeat draw avatars only, and it also drops any tip still
        // pending.
        tipLines = 0;
        for (int i = 0; i < Room.seatCount; i++) {
            drawSeat(g, i);
        }
    }

    public final void draw(Graphics g) {
        if (showingHelp) {
            drawOverview(g);
            return;
        }

        if (state == -2) {
            g.setColor(0xA78016);
            g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
            drawMessage(g);
            return;
        }

        if (shrinkBoard) {
            // last is the highest column that fits at the normal margin. On a 128 px screen with
            // cellSize 9 it is (128 - 16) / 9 = 12, so cursorX 15 gives offsetX = 11 - 3 * 9 =
            // -16, and column 15 then sits at 119, inside the screen.
            int last = (MainCanvas.width - margin - 5) / cellSize;
            if (cursorX > last) {
                offsetX = margin - (cursorX - last) * cellSize;
            } else {
                offsetX = margin;
            }

            last = (MainCanvas.height - margin - 5) / cellSize;
            if (cursorY > last) {
                offsetY = margin - (cursorY - last) * cellSize;
            } else {
                offsetY = margin;
            }
        }

        if (MainCanvas.height != 128) {
            g.drawImage(boardImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            drawGrid(g);
        }

        g.setColor(0);
        if (gridWidth == 19) {
            for (int i = 0; i < gridHeight; i++) {
                for (int j = 0; j < gridWidth; j++) {
                    if (offsetX + i * cellSize + 1 >= margin && offsetY + j * cellSize + 1 >= margin && offsetX + i * cellSize - 1 <= MainCanvas.width - margin && offsetY + j * cellSize - 1 <= MainCanvas.height - margin) {
                        if ((i == 3 || i == 9 || i == 15) && (j == 3 || j == 9 || j == 15)) {
                            g.fillRect(offsetX + i * cellSize - 1, offsetY + j * cellSize - 1, 3, 3);
                        }
                    }
                }
            }
        }
        if (state != -103 && state != -104 && state != -105) {
            drawBoard(g);
            drawTip(g);
            // The play, counting and menu states end here. States 99, 100 and 101 fall through to
            // add a centred waiting box over the board.
            if (state != 100 && state != 101 && state != 99) {
                if (state == 60) {
                    drawMenu(g);
                }
                return;
            }

            String text = "";
            if (state == 100) {
                text = "完成点目请等待对家";
            }
            if (state == 101) {
                text = "等待对家确定点目";
            }
            if (state == 99) {
                text = "等待对家响应";
            }
            int w, h, x, y;

            w = g.getFont().stringWidth(text) + 4;
            h = g.getFont().getHeight() + 4;
            x = (MainCanvas.width - w) / 2;
            y = (MainCanvas.height - h) / 2;

            drawBox(g, x, y, w, h);

            g.setColor(0);
            g.drawString(text, x + 2, y + 2,
                    Graphics.LEFT | Graphics.TOP);
            return;
        } else {
            drawResult(g);
        }
    }

    final void drawBoard(Graphics g) {
        for (int y = 0; y < gridHeight; y++) {
            for (int x = 0; x < gridWidth; x++) {
                drawStone(g, x, y, board[x][y]);
            }
        }

        if (shrinkBoard) {
            // The scroll bars are two white lines along the right and bottom edges with red thumbs
            // that move with the negative offset; for example, offsetX -16 puts the bottom thumb
            // at 0 + 16 + 11 = 27.
            int left = offsetX < 0 ? 0 : margin;
            int top = offsetY < 0 ? 0 : margin;
            g.setColor(0xffffff);
            g.drawLine(left, MainCanvas.height - 4, MainCanvas.width - 3, MainCanvas.height - 4);
            g.drawLine(left, MainCanvas.height - 3, MainCanvas.width - 3, MainCanvas.height - 3);
            g.drawLine(MainCanvas.width - 4, top, MainCanvas.width - 4, MainCanvas.height - 3);
            g.drawLine(MainCanvas.width - 3, top, MainCanvas.width - 3, MainCanvas.height - 3);
            g.setColor(0xff0000);
            g.drawRect(left - offsetX + margin, MainCanvas.height - 5, MainCanvas.width / 2, 3);
            g.drawRect(MainCanvas.width - 5, top - offsetY + margin, 3, MainCanvas.height / 2);
        }

        g.setColor(mySeat == 0 ? 0x000000 : 0xffffff);
        // Cursor box is cellSize + 2 px wide around the intersection, drawn in the player's own
        // stone colour: black for seat 0 and white for seat 1.
        g.drawRect(offsetX + cursorX * cellSize - cellSize / 2 - 1, offsetY + cursorY * cellSize - cellSize / 2 - 1, cellSize + 2, cellSize + 2);

        // The last-move outline uses the opposite colour and is 1 px smaller, and it is drawn only
        // once a move exists and its box starts on screen.
        if (offsetX + lastX * cellSize - cellSize / 2 - 1 > 0 && offsetY + lastY * cellSize - cellSize / 2 - 1 > 0 && lastX >= 0 && lastY >= 0) {
            g.setColor(mySeat == 0 ? 0xffffff : 0x000000);
            g.drawRect(offsetX + lastX * cellSize - cellSize / 2 - 1, offsetY + lastY * cellSize - cellSize / 2 - 1, cellSize + 1, cellSize + 1);
        }

        if (MainCanvas.touchScreen) {
            g.drawImage(leftButtonImage,
                    leftButtonX, buttonY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(cornerImage, MainCanvas.width, buttonY, Graphics.TOP | Graphics.RIGHT);
        }

        String s = mySeat == currentTurn ? "\u8bf7\u843d\u5b50" : "\u7b49\u5f85\u5bf9\u5bb6\u843d\u5b50";
        String tm = "";
        // The countdown appears in brackets only while the timer is positive.
        if (timer > 0) {
            tm = "[" + timer + "]";
        }
        g.setColor(0xff0000);
        if (state == 102) {
            g.drawString(s + tm, MainCanvas.width / 2, 2, Graphics.TOP | Graphics.HCENTER);
        }
        if (state == 103) {
            g.drawString("请点目", MainCanvas.width / 2, 2, Graphics.TOP | Graphics.HCENTER);
        }
        if (state == 104) {
            g.drawString("对家点目完成,请检查", MainCanvas.width / 2, 2, Graphics.TOP | Graphics.HCENTER);
            drawOpponentMarks(g);
        }
    }

    /**
     * Marks every point of the opponent's declared dead groups, empty points included, using the
     * third frame of the stone strip.
     */
    private final void drawOpponentMarks(Graphics g) {
        for (int i = 0; i < gridWidth; i++) {
            for (int j = 0; j < gridHeight; j++) {
                if (opponentMarks[i][j]) {
                    int x_offset = cellSize * i + offsetX;
                    int y_offset = cellSize * j + offsetY;
                    drawFrame(g, stoneImage,
                            x_offset - stoneImage.getHeight() / 2, y_offset
                            - stoneImage.getHeight() / 2, 3, 1, 2, 0);
                }
            }
        }
    }

    /**
     * The local seat's avatar sits at the bottom with its tip box above it, and the other seat's
     * avatar sits at the top with its box below. The box is as wide as the longest tip line plus 4
     * px and as tall as tipLines font heights plus 4 px.
     */
    public final void drawSeat(Graphics g, int idx) {
        if (idx < 0) {
            return;
        }
        if (seatPlayers[idx] < 0) {
            return;
        }

        int w1 = 0, h1 = 0, x1, y1, x2, y2;
        if (tipLines > 0) {
            if (tipLine1 != null) {
                w1 = g.getFont().stringWidth(tipLine1);
            }
            if (tipLine2 != null) {
                w1 = Math.max(g.getFont().stringWidth(tipLine2), w1);
            }
            if (tipLine3 != null) {
                w1 = Math.max(g.getFont().stringWidth(tipLine3), w1);
            }
            w1 += 4;

            h1 = g.getFont().getHeight() * tipLines + 4;
        }

        if (idx == mySeat) {
            x1 = (MainCanvas.width - avatarStripWidth / 8) / 2;
            y1 = MainCanvas.height - avatarHeight - 2;
            x2 = (MainCanvas.width - w1) / 2;
            y2 = y1 - h1;
        } else {
            x1 = (MainCanvas.width - avatarStripWidth / 8) / 2;
            y1 = 0;
            x2 = (MainCanvas.width - w1) / 2;
            y2 = y1 + avatarHeight + 2;
        }

        drawPlayer(g, idx, x1, y1);
        if (tipLines <= 0) {
            return;
        }

        drawBox(g, x2, y2, w1, h1);

        g.setColor(0);
        x2 += 2;
        y2 += 2;

        if (tipLines > 0 && tipLine1 != null) {
            g.drawString(tipLine1, x2, y2, Graphics.LEFT | Graphics.TOP);
            y2 += g.getFont().getHeight();
        }
        if (tipLines > 1 && tipLine2 != null) {
            g.drawString(tipLine2, x2, y2, Graphics.LEFT | Graphics.TOP);
            y2 += g.getFont().getHeight();
        }
        if (tipLines > 2 && tipLine3 != null) {
            g.drawString(tipLine3, x2, y2, Graphics.LEFT | Graphics.TOP);
            y2 += g.getFont().getHeight();
        }
    }

    public final void handlePointer(int x, int y) {
        // Checks run in order: result screens take any tap, then the left soft button, then the
        // right corner button that toggles the menu, then the menu cells, and finally the board.
        if (state == -103 || state == -104 || state == -105) {
            state = -4;
            MainCanvas.playSound(2);
            requestRepaint();
            return;
        } else if (state >= 102 || state == -2) {
            if (hitTest(x, y, leftButtonX, buttonY, buttonWidth, buttonHeight)) {
                onLeftButton();
                return;
            }
        }

        if (state >= 60) {
            if (hitTest(x, y, MainCanvas.width - buttonWidth, buttonY, buttonWidth, buttonHeight)) {
                if (state == 60) {
                    state = savedState;
                } else {
                    savedState = state;
                    state = 60;
                }
                requestRepaint();
                return;
            }
        }

        if (state == 60) {
            // Hit areas use the same centred layout as drawMenu, so a tap selects the cell drawn
            // under it.
            int w = menuWidths[0] + menuWidths[1] + menuWidths[2];
            int left = (MainCanvas.width - w) / 2;
            int top = (MainCanvas.height - menuHeight) / 2;
            int off = 0;
            for (int i = 0; i < 3; i++) {
                if (hitTest(x, y, left + off, top, menuWidths[i], menuHeight)) {
                    menuIndex = i;
                    // Reuses the key path: FIRE acts on the menuIndex just set.
                    processKey(Canvas.KEY_NUM5, Canvas.FIRE);
                    return;
                }
                off += menuWidths[i];
            }
        }

        if (state >= 102) {
            // Rounds to the nearest intersection. With cellSize 9 and offsetX 7, a tap at x = 30
            // gives (30 + 4 - 7 + 9)/9 - 1 = 3; a tap beyond the first line gives -1, not 0.
            x = (x + cellSize / 2 - offsetX + cellSize) / cellSize - 1;
            y = (y + cellSize / 2 - offsetY + cellSize) / cellSize - 1;
            if (x >= gridWidth || x < 0) {
                return;
            }
            if (y >= gridHeight || y < 0) {
                return;
            }
            cursorX = x;
            cursorY = y;
            tryPlace(cursorX, cursorY);
        }
    }

    /**
     * Timeout move: the first legal point from the cursor onwards, column by column, else the
     * nearest one before it. Nothing is played when the board holds none.
     */
    public final void autoPlace() {
        // Forward scan starts at the cursor and runs down its column before moving on. With the
        // cursor at (5,2) it tries (5,2), (5,3) and so on, then (6,0).
        for (int x = cursorX; x < gridWidth; x++) {
            for (int y = (x == cursorX ? cursorY : 0); y < gridHeight; y++) {
                if (canPlace(x, y)) {
                    tryPlace(x, y);
                    return;
                }
            }
        }
        // With the cursor at (0,0) the forward scan has already covered the whole board, so there
        // is nothing before it.
        if (cursorX <= 0 && cursorY <= 0) {
            return;
        }
        for (int x = cursorX; x >= 0; x--) {
            // Backward scan starts just above the cursor in its column and then takes whole
            // earlier columns from the bottom, for example (5,1), (5,0), then (4,8) on a 9x9
            // board.
            for (int y = (x == cursorX ? cursorY - 1 : gridHeight - 1); y >= 0; y--) {
                if (canPlace(x, y)) {
                    tryPlace(x, y);
                    return;
                }
            }
        }
    }

    final void drawTip(Graphics g) {
        // A tip is drawn only in positive states, for a real seat, while ticks remain.
        if (state <= 0) {
            return;
        }
        if (tipSeat < 0) {
            return;
        }
        if (tipTicks <= 0) {
            return;
        }

        drawSeat(g, tipSeat);
    }

    public final void tick() {
        // Each tick shortens the tip's lifetime. The timer itself is not changed here, only read.
        if (state > 0 && tipSeat >= 0 && tipTicks > 0) {
            tipTicks--;
        }
        if (state == 104) {
            return;
        }
        // A negative timer means it is switched off, as after onGameOver sets it to -1.
        if (timer < 0) {
            return;
        }
        if (timer <= 0) {
            // At zero, a move is made automatically only during play on the local player's turn.
            if (state != 102) {
                return;
            }
            if (mySeat != currentTurn) {
                return;
            }
            autoPlace();
        }
        requestRepaint();
    }

    public final boolean isInside(Point p) {
        if (p.x >= gridWidth || p.x < 0) {
            return false;
        }
        if (p.y >= gridHeight || p.y < 0) {
            return false;
        }
        return true;
    }

    public final boolean inBounds(int x, int y) {
        if (x >= gridWidth || x < 0) {
            return false;
        }
        if (y >= gridHeight || y < 0) {
            return false;
        }
        return true;
    }

    /**
     * The caller must clear visited first, as findCaptured does. On a false result visited holds
     * exactly the whole connected group, which findCaptured then collects; on a true result it may
     * hold only part of it. A start point already marked returns true at once.
     */
    public final boolean hasLiberty(int[][] g, Point p) {
        if (visited[p.x][p.y]) {
            return true;
        }
        visited[p.x][p.y] = true;
        Point neighbors[] = new Point[4];
        neighbors[0] = new Point(p.x, p.y - 1);
        neighbors[1] = new Point(p.x - 1, p.y);
        neighbors[2] = new Point(p.x + 1, p.y);
        neighbors[3] = new Point(p.x, p.y + 1);
        for (int i = 0; i < 4; i++) {
            Point n = neighbors[i];
            if (isInside(n) && g[n.x][n.y] == -1) {
                return true;
            }
        }
        for (int i = 0; i < 4; i++) {
            Point n = neighbors[i];
            // Recursion follows only unvisited neighbours of the same value, so each stone in the
            // group is expanded at most once.
            if (isInside(n) && !visited[n.x][n.y] && g[n.x][n.y] == g[p.x][p.y]) {
                if (hasLiberty(g, n)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int currentColor() {
        // Seat 0 plays colour 1 and every other seat plays colour 2; opponentColor gives the
        // reverse for seats 0 and 1.
        return (mySeat == 0) ? 1 : 2;
    }

    public final int opponentColor() {
        return (mySeat == 1) ? 1 : 2;
    }

    public final void clearVisited() {
        for (int ty = 0; ty < gridHeight; ty++) {
            for (int tx = 0; tx < gridWidth; tx++) {
                if (visited[tx][ty]) {
                    visited[tx][ty] = false;
                }
            }
        }
    }

    public final void markPoint(int x, int y) {
        new Point(x, y);
    }

    /**
     * For each neighbour holding a stone that is not of color, visited is cleared and the group is
     * walked. A group without a liberty is collected point by point; with remove set, its points
     * are emptied at once, so groups checked later see them as liberties. Example: white at (1,0)
     * between black stones at (0,0) and (2,0), and black plays (1,1); the white group has no
     * liberty, so {(1,0)} is returned and "1:0," is added to moveLog.
     */
    public final Vector findCaptured(int x, int y, int color, boolean remove) {
        Point ps[] = new Point[4];
        ps[0] = new Point(x, y - 1);
        ps[1] = new Point(x - 1, y);
        ps[2] = new Point(x + 1, y);
        ps[3] = new Point(x, y + 1);

        Vector changedGroup = new Vector();
        for (int n = 0; n < 4; n++) {
            clearVisited();
            Point p = ps[n];

            if (isInside(p) && board[p.x][p.y] != -1 && board[p.x][p.y] != color) {
                if (!hasLiberty(board, p)) {
                    for (int tx = 0; tx < gridWidth; tx++) {
                        for (int ty = 0; ty < gridHeight; ty++) {
                            if (visited[tx][ty]) {
                                Point q = new Point(tx, ty);
                                // Vector.contains compares with equals, so it only filters repeats
                                // if Point defines equality by coordinates.
                                if (!changedGroup.contains(q)) {
                                    changedGroup.addElement(q);
                                    moveLog += tx + ":" + ty + ",";
                                }
                                if (remove) {
                                    board[tx][ty] = -1;
                                    markPoint(tx, ty);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Returns null rather than an empty Vector when nothing was captured, which applyMove and
        // isMoveAllowed test for.
        if (changedGroup.size() > 0) {
            return changedGroup;
        } else {
            return null;
        }
    }

    public final void removeStones(Vector changedGroup) {
        if (changedGroup == null) {
            return;
        }

        for (int i = 0; i < changedGroup.size(); i++) {
            Point p = (Point) changedGroup.elementAt(i);
            removeStone(p.x, p.y);
        }
        System.out.println("remove chess Point");
    }

    public final void removeStone(int tx, int ty) {
        board[tx][ty] = -1;
        new Point(tx, ty);
    }

    /**
     * Synchronized because both the local key path and the server message path call it. Captures
     * are found and removed first, then recorded in history, and then the ko point is recomputed.
     */
    public final synchronized void applyMove(int idx, int x, int y) {
        int color = (idx == 0) ? 1 : 2;
        Vector changedGroup = findCaptured(x, y, color, true);
        history.addElement(changedGroup);
        removeStones(changedGroup);
        koPoint = null;
        if (changedGroup != null) {
            captureCounts[idx] += changedGroup.size();

            // A ko is recorded only when the opponent took exactly one stone with a stone in ko
            // shape; that stone's point then blocks the local player's immediate recapture in
            // isMoveAllowed.
            if (changedGroup.size() == 1 && idx != mySeat) {
                Point p = (Point) changedGroup.firstElement();
                if (isKoShape(x, y, color)) {
                    koPoint = p;
                }
            }
        }
    }

    /**
     * Floods from the point through empty points and stones of the same value, and returns
     * everything reached, including the empty points, or null when the start point is empty.
     */
    public final Vector collectDeadGroup(int x, int y) {
        if (board[x][y] == -1) {
            return null;
        }
        clearVisited();
        floodFill((byte) x, (byte) y, board[x][y]);
        Vector group = new Vector();
        for (int x2 = 0; x2 < gridWidth; x2++) {
            for (int y2 = 0; y2 < gridHeight; y2++) {
                if (visited[x2][y2] && board[x2][y2] != 0) {
                    markPoint(x2, y2);
                    group.addElement(new Point(x2, y2));
                }
            }
        }
        if (group.size() > 0) {
            return group;
        } else {
            return null;
        }
    }

    /**
     * lines sets how many of the three texts are drawn, and the tip lasts 3 ticks.
     */
    public final void showTip(int idx, int lines, String line1, String line2, String line3) {
        tipLines = lines;
        tipLine1 = line1;
        tipLine2 = line2;
        tipLine3 = line3;
        tipSeat = idx;
        // Three ticks, counted down by tick, after which drawTip stops drawing the tip.
        tipTicks = 3;

        requestRepaint();

    }

    /**
     * kind picks the dialog: 15 for a counting request, 16 for a counting result. Any other value
     * shows nothing.
     */
    public final void showConfirm(String title, String body, String kind) {
        if (kind.equals("请求点目")) {
            showDialog(title, "确认", "取消", body, 15);
        } else if (kind.equals("点目结果")) {
            showDialog(title, "确认", "取消", body, 16);
        }
    }

    public final boolean isTurnBased() {
        return true;
    }

    public final void onMessage(Message msg) {
        // Action 204 and any unknown action are ignored; 25 restores a game in progress.
        switch (msg.getAction()) {
            case 201:
                onMove(msg);
                break;
            case 202:
                onPass(msg);
                break;
            case 203:
                onCountMessage(msg);
                break;
            case 204:
                break;
            case 205:
                onGameOver(msg);
                break;
            case 25:
                onRestore(msg);
                break;
        }
    }

    /**
     * Rebuilds the board from the "l" list of "x:y:value" entries separated by ";". For example
     * "3:4:1;5:5:2" puts colour 1 at (3,4) and colour 2 at (5,5). Entries with fewer than three
     * parts or coordinates outside the grid are skipped.
     */
    private final void onRestore(Message msg) {
        gridWidth = msg.getInt("X");
        gridHeight = msg.getInt("Y");
        setupBoard();

        moveCount = msg.getInt("all_MoveCount");
        moveDelay = msg.getInt("ChuPaiMaxDelay");

        dealer = Integer.parseInt(msg.getString("zhuang"));
        currentTurn = dealer;
        Integer.parseInt(msg.getString("curstageno"));

        state = 102;
        timer = moveDelay;
        syncClock = timer;

        // State, turn and seat from the server replace the defaults set just above.
        state = msg.getInt("CurClientState");
        currentTurn = msg.getInt("CurwhosTurn");
        mySeat = msg.getInt("myTurn");

        String l = msg.getString("l");
        String[] pieceList = splitString(l, ";");
        for (int i = 0; i < pieceList.length; i++) {
            String[] piece = splitString(pieceList[i], ":");
            if (piece.length < 3) {
                continue;
            }

            int px = Integer.parseInt(piece[0]);
            int py = Integer.parseInt(piece[1]);
            if (inBounds(px, py)) {
                board[px][py] = Integer.parseInt(piece[2]);
            }
        }

        requestRepaint();
    }

    private final void onGameOver(Message msg) {
        int idx = Integer.parseInt(msg.getString("idx"));

        int resultId = Integer.parseInt(msg.getString("resultid"));
        currentTurn = -1;
        applyResult(msg);
        MainCanvas.playSound(0);
        // Result 1 is a win or a loss depending on whether the winner's idx is the local seat, and
        // result 2 is a draw. Any other value leaves the state unchanged.
        if (resultId == 1) {
            if (mySeat == idx) {
                state = -103;
            } else {
                state = -104;
            }
        } else if (resultId == 2) {
            state = -105; // draw
        }

        // -1 stops tick from making automatic moves.
        timer = -1;
        syncClock = timer;

        requestRepaint();
    }

    private final void onPass(Message msg) {
        int idx = Integer.parseInt(msg.getString("idx"));
        currentTurn = nextTurn(idx);
        timer = moveDelay;
        syncClock = timer;
        // The pass tip always appears on the seat opposite the local player.
        showTip(1 - mySeat, 1, "pass！", null, null);
        requestRepaint();
    }

    /**
     * Each cell is clipped and the menu image is drawn either in place or shifted left by the
     * total width, which shows the image's other half for options not usable in the saved phase.
     * Option 1 works only in phases 103 and 104, options 0 and 2 only in 102, and an arrow marks
     * the selected cell.
     */
    private final void drawMenu(Graphics g) {
        int w = menuWidths[0] + menuWidths[1] + menuWidths[2];
        int left = (MainCanvas.width - w) / 2;
        int top = (MainCanvas.height - menuHeight) / 2;
        int offset = 0;
        for (int i = 0; i < 3; i++) {
            if (i == menuIndex) {
                g.drawImage(arrowImage, left + offset + menuWidths[i] / 2 - arrowImage.getWidth() / 2, top - arrowImage.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(left + offset, top, menuWidths[i], menuHeight);
            if (savedState != 103 && savedState != 104 && i == 1) {
                g.drawImage(menuImage, left - w, top, Graphics.LEFT | Graphics.TOP);
            } else if (savedState != 102 && (i == 0 || i == 2)) {
                g.drawImage(menuImage, left - w, top, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(menuImage, left, top, Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
            offset += menuWidths[i];
        }
    }

    /**
     * Iterative depth-first fill using the Vector as a stack. Points are marked when pushed, so
     * none enters the stack twice; the fill spreads through empty points and stones of colour g.
     */
    private final void floodFill(byte i, byte j, int g) {
        Vector candidates = new Vector();
        candidates.addElement(new Point(i, j));

        while (!candidates.isEmpty()) {
            Point p = (Point) candidates.lastElement();
            candidates.removeElementAt(candidates.size() - 1);
            visited[p.x][p.y] = true;

            if (inBounds(p.x, p.y - 1)) {
                if (!visited[p.x][p.y - 1]) {
                    if (board[p.x][p.y - 1] == -1 || board[p.x][p.y - 1] == g) {
                        visited[p.x][p.y - 1] = true;
                        candidates.addElement(new Point(p.x, p.y - 1));
                    }
                }
            }
            if (inBounds(p.x, p.y + 1)) {
                if (!visited[p.x][p.y + 1]) {
                    if (board[p.x][p.y + 1] == -1 || board[p.x][p.y + 1] == g) {
                        visited[p.x][p.y + 1] = true;
                        candidates.addElement(new Point(p.x, p.y + 1));
                    }
                }
            }
            if (inBounds(p.x - 1, p.y)) {
                if (!visited[p.x - 1][p.y]) {
                    if (board[p.x - 1][p.y] == -1 || board[p.x - 1][p.y] == g) {
                        visited[p.x - 1][p.y] = true;
                        candidates.addElement(new Point(p.x - 1, p.y));
                    }
                }
            }
            if (inBounds(p.x + 1, p.y)) {
                if (!visited[p.x + 1][p.y]) {
                    if (board[p.x + 1][p.y] == -1 || board[p.x + 1][p.y] == g) {
                        visited[p.x + 1][p.y] = true;
                        candidates.addElement(new Point(p.x + 1, p.y));
                    }
                }
            }
        }
    }

    /**
     * Local cellSize and offsets hide the static ones, so the whole board fits the shorter screen
     * side without scrolling. Stones are drawn as filled circles in each cell, and the grid lines
     * are offset by half a cell.
     */
    private final void drawOverview(Graphics g) {
        g.setColor(0xA78016);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        int side = MainCanvas.width > MainCanvas.height ? MainCanvas.height : MainCanvas.width;
        int cellSize = side / gridWidth;
        int stoneSize = cellSize / 2;
        int offsetX = (MainCanvas.width - cellSize * gridWidth) / 2;
        int offsetY = (MainCanvas.height - cellSize * gridWidth) / 2;

        for (int i = 0; i < gridWidth; i++) {
            for (int j = 0; j < gridHeight; j++) {
                if (i + 1 < gridWidth && j + 1 < gridHeight) {
                    g.setColor(0);
                    g.drawRect(offsetX + stoneSize + i * cellSize, offsetY + stoneSize + j * cellSize, cellSize, cellSize);
                }
                if (board[i][j] == 1) {
                    g.setColor(0, 0, 0);
                    g.fillArc(offsetX + i * cellSize, offsetY + j * cellSize, cellSize, cellSize, 0, 360);
                }
                if (board[i][j] == 2) {
                    g.setColor(255, 255, 255);
                    g.fillArc(offsetX + i * cellSize, offsetY + j * cellSize, cellSize, cellSize, 0, 360);
                }
            }
        }
    }

    public final void showDialog(String title, String ok, String cancel, String body, int type) {
        // Returns early when a Form is already showing, so dialogs never stack; dialogType is kept
        // for commandAction.
        if (MainMidlet.display.getCurrent().getClass().getName().indexOf("Form") > -1) {
            return;
        }
        dialogType = type;
        Form form = new Form(title);
        form.append(new StringItem(null, body));

        if (ok != null) {
            form.addCommand(new Command(ok, Command.OK, 1));
        }
        if (cancel != null) {
            form.addCommand(new Command(cancel, Command.BACK, 1));
        }
        form.setCommandListener(this);
        MainMidlet.display.setCurrent(form);
    }

    public final void commandAction(Command c, Displayable d) {
        int type = c.getCommandType();

        if (dialogType == 15) {
            // Answers the opponent's counting request; accepting also starts the 18000-unit
            // counting timer.
            MainCanvas.getConnection().send("203&req=start&ok=" + (type == Command.OK ? "1" : "0"));
            if (type == Command.OK) {
                timer = 180 * 100;
                syncClock = timer;
            }
        } else if (dialogType == 16) {
            MainCanvas.getConnection().send("203&req=result&ok=" + (type == Command.OK ? "1" : "0"));
        }

        // Called on both paths, so either choice closes the Form.
        restoreDisplay(true);
    }

    public final int pollSync() {
        // Reports moveCount only while waiting on the opponent during play, once the timer has
        // dropped at least 10 since the last report. For example, syncClock 60 and timer 50
        // returns moveCount and sets syncClock to 50; otherwise it returns 0.
        if (currentTurn != -1 && currentTurn != mySeat && syncClock - timer >= 10) {
            if (state == 102) {
                syncClock = timer;
                return moveCount;
            }
        }
        return 0;
    }

    public final void release() {
        cornerImage = null;
        stoneImage = null;
        boardImage = null;
        history = null;
        captureCounts = null;
    }

    /**
     * Paints the background and four border rectangles, then draws one square per cell, leaving
     * out the last row and column so the squares form the grid lines. Cells that would reach
     * within 5 px of the far edges are left out.
     */
    public final void renderBoardImage() {
        Graphics g = boardImage.getGraphics();

        g.setColor(0xA78016);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        g.setColor(0xd2be82);
        g.drawRect(0, 0, MainCanvas.width - 1, MainCanvas.height - 1);
        g.setColor(0xa99273);
        g.drawRect(1, 1, MainCanvas.width - 3, MainCanvas.height - 3);
        g.setColor(0xeec585);
        g.drawRect(2, 2, MainCanvas.width - 5, MainCanvas.height - 5);
        g.setColor(0xeec585);
        g.drawRect(3, 3, MainCanvas.width - 7, MainCanvas.height - 7);

        for (int i = 0; i < gridHeight; i++) {
            for (int j = 0; j < gridWidth; j++) {
                int x_offset = cellSize * i + offsetX;
                int y_offset = cellSize * j + offsetY;

                if (x_offset + cellSize <= MainCanvas.width - 5 && y_offset + cellSize <= MainCanvas.height - 5) {
                    if (i < gridWidth - 1 && j < gridHeight - 1) {
                        g.setColor(0, 0, 0);
                        g.drawRect(x_offset, y_offset, cellSize, cellSize);
                    }
                }
            }
        }
    }

    /**
     * Used on 128 px high screens. Lines always start at margin and ignore the scroll offsets, and
     * their number is capped by what fits. For example, a width of 128 with cellSize 9 gives last
     * = 12, so 13 lines are drawn from 11 to 119.
     */
    public final void drawGrid(Graphics g) {
        g.setColor(0xA78016);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        g.setColor(0xd2be82);
        g.drawRect(0, 0, MainCanvas.width - 1, MainCanvas.height - 1);
        g.setColor(0xa99273);
        g.drawRect(1, 1, MainCanvas.width - 3, MainCanvas.height - 3);
        g.setColor(0xeec585);
        g.drawRect(2, 2, MainCanvas.width - 5, MainCanvas.height - 5);
        g.setColor(0xeec585);
        g.drawRect(3, 3, MainCanvas.width - 7, MainCanvas.height - 7);

        g.setColor(0x000000);
        int side = MainCanvas.width;
        if (MainCanvas.height < MainCanvas.width) {
            side = MainCanvas.height;
        }
        int last = (side - margin - 5) / cellSize;
        if (last >= gridWidth - 1) {
            last = gridWidth - 1;
        }

        for (int i = 0; i <= last; i++) {
            g.drawLine(margin, margin + cellSize * i, margin + last * cellSize, margin + cellSize * i);
        }
        for (int i = 0; i <= last; i++) {
            g.drawLine(margin + cellSize * i, margin, margin + cellSize * i, margin + last * cellSize);
        }

    }
}
