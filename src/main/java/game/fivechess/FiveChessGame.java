/*
 * Runs the client side of an eleven-by-eleven five-in-a-row board on a MIDP canvas. Grid lines and
 * pieces are painted into an off-screen board image, and each frame only adds the cursor, the
 * last-move frame and the turn text over it. Key and pointer input move a cursor and call
 * placePiece, which marks the board, sends a 201 message and gives up the turn. Incoming 201
 * messages apply a move by either seat, and 25 messages rebuild the whole board from a snapshot.
 * initRound must run first, because it creates the board array and the image that resetBoard,
 * drawGrid and drawPiece write into.
 */
package game.fivechess;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.MainCanvas;
import core.BaseGame;
import core.Message;
import core.Room;

public final class FiveChessGame extends BaseGame {
  /**
   * Coordinates of the most recent move, or -1 for none; paintBoard frames that cell only when
   * both lastX and lastY are non-negative.
   */
  int lastY = -1;
  /**
   * Counts this client's own placements and received moves by the other seat; it is sent with each
   * move, restored from a snapshot and returned by pollSync.
   */
  int moveCount;
  /**
   * Static and recomputed by layoutBoard from the screen size, so every instance shares the latest
   * value.
   */
  public static int cellSize = 5;// 棋盘每一个格子大小
  // 棋盘边沿留出的空放
  public static int originX = 1;
  public static int originY = 1;
  // 棋子图像
  public static Image pieceImage;
  // 棋盘
  public static Image boardImage;

  int lastX = -1;
  /**
   * Cursor intersection, kept within 0..10 by key handling; a touch may set it out of range, and
   * canPlace then rejects the placement.
   */
  public int cursorX;// 当前选中的位置XY
  public int cursorY;
  public int dealer;// 庄家
  // 棋盘
  private int[][] board;// 某位置的棋子情况 -1表示无子 棋盘11X11
  /**
   * Default countdown, replaced by the value sent in onGameStart.
   */
  public static int maxDelay = 30;// 落子最大延时
  /**
   * Timer value when the current turn began; pollSync measures elapsed time as turnTime minus
   * timer.
   */
  int turnTime;// 当前回合开始时的倒计时

  /**
   * 游戏逻辑类
   */
  public FiveChessGame() {
    resPath = "/g/";
  }

  public void initRound() {
    // The board must exist before layoutBoard, because resetBoard fills it.
    board = new int[11][11];
    layoutBoard();// 初始化界面
  }

  /**
   * 初始化界面
   */
  public void layoutBoard() {
    pieceImage = MainCanvas.loadImage(resPath + "qz1.png");
    // A full-screen mutable image; drawGrid and drawPiece paint into it, and paintBoard copies it
    // each frame.
    boardImage = Image.createImage(MainCanvas.width, MainCanvas.height);

    int w = MainCanvas.width - 2;
    int h = MainCanvas.height - 2;
    if (MainCanvas.touchScreen) {
      // On touch screens, two button heights are reserved for the on-screen button instead of the
      // 2-pixel margin.
      h = MainCanvas.height - 2 * buttonHeight;
    }

    // Eleven divisions for ten cells leave half a cell of margin for pieces on the edge lines. For
    // example, a 240x320 non-touch screen gives w 238 and h 318, so cellw 21 and cellh 28;
    // cellSize is 21, originX (240-210)/2 = 15 and originY (320-210)/2 = 55.
    int cellw = w / 11;
    // 根据手机的分辨率（是否含描述信息区）调整
    int cellh = h / 11;

    if (cellw < cellh) {
      cellSize = cellw;
    } else {
      cellSize = cellh;
    }
    // 矩阵偏移
    originX = (MainCanvas.width - cellSize * 10) / 2;
    originY = (MainCanvas.height - cellSize * 10) / 2;
    // -1 matches no seat, so nobody can place until onGameStart or loadState sets the turn.
    dealer = -1;
    currentTurn = dealer;

    resetBoard();
  }

  /**
   * 开局
   */
  private void resetBoard() {
    // 清除所有棋子
    moveCount = 0;
    turnTime = 0;
    cursorX = 5;
    cursorY = 5;
    this.lastX = -1;
    lastY = -1;
    for (int i = 0; i < 11; i++) {
      for (int j = 0; j < 11; j++) {
        board[i][j] = -1;
      }
    }
    drawGrid();
  }

  // ----------------------------------------------------------------------------
  protected void onGameStart(Message msg) {
    // 游戏正式开始
    resetBoard();

    // 为我的编号
    mySeat = Integer.parseInt(msg.getString("myTurn"));
    // Each field is parsed with Integer.parseInt, so a missing or non-numeric value throws before
    // the state changes to 102.
    maxDelay = Integer.parseInt(msg.getString("ChuPaiMaxDelay"));
    dealer = Integer.parseInt(msg.getString("zhuang"));
    currentTurn = dealer;
    Integer.parseInt(msg.getString("curstageno"));
    // 设置当前状态为游戏ing
    state = 102;
    // timer and turnTime start equal, so pollSync sees no elapsed time at the start of the game.
    timer = maxDelay;
    turnTime = timer;

    requestRepaint();
  }

  // ------------------------------------------------------------------------
  // 根据状态处理按键
  public void handleKey(int keyCode, int key) {
    // In any of the three result states, any key leaves the result screen by setting state -4;
    // otherwise the key moves the cursor or places a piece.
    if (state == -103 || state == -104 || state == -105) {
      state = -4;
      MainCanvas.playSound(2);
      requestRepaint();
    } else
      handleKeyCode(keyCode, key);
  }

  public void handleKeyCode(int keyCode, int key) {
    // Each direction is clamped to 0..10 and repaints only when the cursor actually moves; keys
    // other than the five handled here are ignored.
    switch (key) {
      case Canvas.UP:
        if (cursorY > 0) {
          cursorY--;
          requestRepaint();// 手动刷新
        }
        break;
      case Canvas.DOWN:
        if (cursorY < 10) {
          cursorY++;
          requestRepaint();// 手动刷新
        }
        break;
      case Canvas.LEFT:
        if (cursorX > 0) {
          cursorX--;
          requestRepaint();// 手动刷新
        }
        break;
      case Canvas.RIGHT:
        if (cursorX < 10) {
          cursorX++;
          requestRepaint();// 手动刷新
        }
        break;
      case Canvas.FIRE:
        placePiece(cursorX, cursorY);
        break;
    }
  }

  // ------------------------------------------------------------------------
  // 注意：为响应所有的按键或者其他触发
  /**
   * 下子
   *
   * @param x
   * @param y
   */
  private void placePiece(int x, int y) {
    // 鼠标点击、按键，跟踪超时
    if (mySeat != currentTurn) {
      return;
    }
    if (!canPlace(x, y)) {
      return;
    }

    // Seat 0 plays value 1 and any other seat plays 2, the same mapping that onMoveReceived uses.
    int p = (mySeat == 0) ? 1 : 2;
    board[x][y] = p;
    // /画棋
    drawPiece(x, y, p);
    this.lastX = x;
    this.lastY = y;

    // 等待对方下子
    currentTurn = -1;
    timer = 5;
    requestRepaint();

    // Builds a message such as 201&x=3&y=7&all_MoveCount=4; moveCount is incremented first, so the
    // sent count includes this move.
    StringBuffer sb = new StringBuffer();
    sb.append(201);
    sb.append("&x=");
    sb.append(x);
    sb.append("&y=");
    sb.append(y);
    moveCount++;
    sb.append("&all_MoveCount=").append(moveCount);

    MainCanvas.getConnection().send(sb.toString());
    MainCanvas.playSound(0);
  }

  /**
   * 是否可下子
   */
  public boolean canPlace(int x, int y) {
    // The && stops after isOutside, so isOccupied never indexes the array with off-board
    // coordinates.
    if (!isOutside(x, y) && !isOccupied(x, y)) {
      return true;
    }

    return false;
  }

  /**
   * 坐标在棋盘外
   */
  private boolean isOutside(int x, int y) {
    // 越界检查
    if ((x >= 11) || (x < 0)) {
      return true;
    }

    if ((y >= 11) || (y < 0)) {
      return true;
    }

    return false;
  }

  /**
   * 格子已有棋子
   */
  public boolean isOccupied(int x, int y) {
    // There is no bounds check here, so outside callers must pass 0..10 or get
    // ArrayIndexOutOfBoundsException; values other than 1 and 2 count as empty.
    if ((board[x][y] == 1) || (board[x][y] == 2)) {
      return true;
    }

    return false;
  }

  /**
   * 有人下子了（有可能就是自己或者对手）
   */
  private void onMoveReceived(Message msg) {
    // The board is written at the received x and y without a bounds check.
    int idx = Integer.parseInt(msg.getString("idx"));
    this.lastX = Integer.parseInt(msg.getString("x"));
    this.lastY = Integer.parseInt(msg.getString("y"));

    int resultid = Integer.parseInt(msg.getString("resultid"));// 0 继续，1 分出胜负，2 平局
    // 根据id处理不同的情况
    int p = (idx == 0) ? 1 : 2;
    board[lastX][lastY] = p;
    drawPiece(lastX, lastY, p);
    // Own moves were already counted in placePiece, so only moves by the other seat are counted
    // here.
    if (idx != mySeat) {
      moveCount++;
    }

    if (resultid == 0) {// 继续
      MainCanvas.playSound(0);
      currentTurn = nextTurn(idx);
      timer = maxDelay;
      turnTime = timer;
    } else {
      currentTurn = -1;

      // 游戏结束
      applyResult(msg);

      MainCanvas.playSound(0);
      // With result 1, the seat that made the final move wins; with a result other than 0, 1 or 2,
      // the state stays unchanged but the turn still ends.
      if (resultid == 1) {
        if (mySeat == idx) {
          state = -103;
        } else
          state = -104;
      } else if (resultid == 2) {
        state = -105;
      }
      // A negative timer makes tick return at once, and paintBoard shows no number.
      timer = -1;
      turnTime = timer;
    }

    requestRepaint();
  }

  // ------------------------------------------------------------------------
  final void paintResult(Graphics g) {
    // The message is chosen by state, and a state outside the three result values draws an empty
    // string; the second line is placed one font height plus 2 pixels lower.
    g.setColor(0xFF, 0x00, 0x00);
    g.setFont(Font.getDefaultFont());
    String text = "";

    if (state == -103) {
      text = "\u606d\u559c\uff0c\u60a8\u8d62\u4e86";
    }
    if (state == -104) {
      text = "\u60a8\u8f93\u4e86\uff0c\u8bf7\u52a0\u6cb9";
    }
    if (state == -105) {
      text = "\u5e73 \u5c40";
    }

    // 注意位置的判断，放在正中间，是否需要描画区域的判断
    g.drawString(text, MainCanvas.width / 2, MainCanvas.height / 2, Graphics.TOP | Graphics.HCENTER);

    text = "\u4efb\u610f\u952e\u7ee7\u7eed...";
    g.drawString(text, MainCanvas.width / 2, MainCanvas.height / 2 + g.getFont().getHeight() + 2,
        Graphics.TOP | Graphics.HCENTER);
  }

  // ------------------------------------------------------------------------

  /**
   * 描画菜单
   */
  final void paintMenu(Graphics g) {
    // The message box is padded by 2 pixels on each side and centred on the screen, and the player
    // panels for every seat are drawn over it.
    int msglen = g.getFont().stringWidth(message);
    // 描画边框
    int width = msglen + 4;
    int height = g.getFont().getHeight() + 4;

    int x = (MainCanvas.width - width) / 2;
    int y = (MainCanvas.height - height) / 2;
    drawBox(g, x, y, width, height);

    g.setColor(0);
    g.drawString(message, x + 2, y + 2, Graphics.LEFT | Graphics.TOP);

    if (MainCanvas.touchScreen) {
      g.drawImage(leftButtonImage, leftButtonX, buttonY, Graphics.LEFT
          | Graphics.TOP);
    }

    // 画玩家信息
    for (int i = 0; i < Room.seatCount; i++) {
      paintPlayerInfo(g, i);
    }
  }

  // --------------------------------------------------------------------------
  /**
   * 描画
   */
  public void draw(Graphics g) {
    // State -2 draws the framed menu, the three result states draw the board with a result
    // overlay, state 102 draws the board only, and any other state draws nothing.
    if (state == -2) {
      // 初始化状态，描画菜单

      g.setColor(0xFE, 0xB2, 0x2E);// 底纹
      g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);

      // 边框
      g.setColor(0xE1, 0x7B, 0x1B);
      g.drawRect(0, 0, MainCanvas.width - 1, MainCanvas.height - 1);
      g.setColor(0xFB, 0xCC, 0x76);
      g.drawRect(1, 1, MainCanvas.width - 3, MainCanvas.height - 3);
      g.setColor(0x7D, 0x3A, 0x06);
      g.drawRect(2, 2, MainCanvas.width - 5, MainCanvas.height - 5);
      g.setColor(0xE5, 0x7F, 0x1B);
      g.drawRect(3, 3, MainCanvas.width - 7, MainCanvas.height - 7);

      paintMenu(g);
    } else if (state == -103 || state == -104 || state == -105) {
      // 绘制棋盘及游戏结果
      paintBoard(g);
      paintResult(g);

    } else if (state == 102) {
      // 绘制棋盘及单个棋子
      paintBoard(g);
    }
  }

  /**
   * 绘制游戏盘
   */
  final void paintBoard(Graphics g) {
    g.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xFF, 0x00, 0xFF);
    // Squares are centred on grid intersections: with cursorX 5, cellSize 21 and originX 15, the
    // square runs from 15 + 105 - 10 = 110 to 131, around the line at 120.
    g.drawRect(originX + cursorX * cellSize - cellSize / 2, originY + cursorY * cellSize
        - cellSize / 2, cellSize, cellSize);

    if ((this.lastX >= 0) && (this.lastY >= 0)) {
      g.setColor(0xFF, 0x00, 0x00);
      g.drawRect(originX + lastX * cellSize - cellSize / 2, originY + lastY * cellSize
          - cellSize / 2, cellSize, cellSize);
    }

    // 画下边框
    if (MainCanvas.touchScreen) {
      g.drawImage(leftButtonImage, leftButtonX, buttonY, Graphics.LEFT
          | Graphics.TOP);
    }

    // 描写时间等提示文字
    int y = 2;
    String text = "\u8bf7\u843d\u5b50";
    // On this seat's turn the prompt sits at the bottom edge; otherwise it sits at the top. The
    // countdown is appended only while timer is positive.
    if (mySeat == currentTurn) {
      text = "\u8bf7\u843d\u5b50";

      // 信息区域 时间倒计时
      y = MainCanvas.height - g.getFont().getHeight() - 2;
    } else {
      y = 2;
      text = "\u8bf7\u7b49\u5f85";
    }
    if (timer > 0) {
      text += String.valueOf(timer);
    }

    g.setColor(0xFF, 0x00, 0x00);
    // 注意位置的判断，放在正中间
    g.drawString(text, MainCanvas.width / 2, y, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * 描画 头像+布告牌
   *
   * @param dirNo 座位号
   */
  public void paintPlayerInfo(Graphics g, int dirNo) {
    // Returns early for a negative seat or a seat with no player (-1), since both index
    // seatPlayers or mean nothing to draw.
    if (dirNo < 0) {
      return;// 座位号不对-1
    }
    if (seatPlayers[dirNo] < 0) {
      return;// id未初始化-1
    }

    int x = 0, y = 0;
    int width = 0, height = 0;

    // 布告牌的位置
    int tx = 0;
    int ty = 0;

    // 个人信息描画
    if (tipLines > 0) {
      // The notice box is as wide as the widest non-null tip line plus 4, and as tall as tipLines
      // rows plus 4.
      int w = g.getFont().stringWidth(tipLine1);
      if (tipLine2 != null) {
        w = Math.max(g.getFont().stringWidth(tipLine2), w);
      }
      if (tipLine3 != null) {
        w = Math.max(g.getFont().stringWidth(tipLine3), w);
      }

      width = w + 4;
      height = g.getFont().getHeight() * tipLines + 4;
    }

    // This seat's avatar sits at the bottom with its notice just above it; any other seat's avatar
    // sits at the top with its notice just below it.
    if (dirNo == mySeat) {// 自己
      x = (MainCanvas.width - avatarStripWidth / 8) / 2;
      y = MainCanvas.height - avatarHeight - 2;

      tx = (MainCanvas.width - width) / 2;
      ty = y - height;
    } else {
      x = (MainCanvas.width - avatarStripWidth / 8) / 2;
      y = 0;

      tx = (MainCanvas.width - width) / 2;
      ty = y;
      ty += avatarHeight + 2;
    }

    drawPlayer(g, dirNo, x, y);
    if (tipLines <= 0) {
      return;// 本人的信息还没有收到
    }

    // 描画布告牌
    drawBox(g, tx, ty, width, height);

    // 描画本人信息
    g.setColor(0);
    int tx2 = tx + 2;
    int ty2 = ty + 2;
    if (tipLines > 0 && tipLine1 != null) {
      g.drawString(tipLine1, tx2, ty2, Graphics.LEFT | Graphics.TOP);
      ty2 += g.getFont().getHeight();
    }
    if (tipLines > 1 && tipLine2 != null) {
      g.drawString(tipLine2, tx2, ty2, Graphics.LEFT | Graphics.TOP);
      ty2 += g.getFont().getHeight();
    }
    if (tipLines > 2 && tipLine3 != null) {
      g.drawString(tipLine3, tx2, ty2, Graphics.LEFT | Graphics.TOP);
    }
  }

  // --------------------------------------------------------------------------
  public void handlePointer(int x, int y) {
    // 鼠标同按键效果
    if (state == -103 || state == -104 || state == -105) {
      // Any touch on a result screen leaves it, matching handleKey; a touch on the left button is
      // handled before board input.
      state = -4;
      MainCanvas.playSound(2);
      requestRepaint();
    } else if ((state == 102 || state == -2) && hitTest(x, y, leftButtonX,
        buttonY, buttonWidth, buttonHeight)) {
      onLeftButton();
    } else {
      if (currentTurn == mySeat && state == 102) {
        // Adding half a cell before dividing maps a touch to the nearest grid line, not the cell
        // to its left. For example, with cellSize 21, originX 15 and x = 40, the column is (40 +
        // 10 - 15 + 21) / 21 - 1 = 1; a touch beyond the first line gives -1, not 0. Any
        // resulting index outside 0..10 is rejected by canPlace inside placePiece.
        int indexx = (x + cellSize / 2 - originX + cellSize) / cellSize - 1;
        int indexy = (y + cellSize / 2 - originY + cellSize) / cellSize - 1;
        cursorX = indexx;
        cursorY = indexy;
        placePiece(cursorX, cursorY);
      }
    }
  }

  /**
   * 自动下子 坐标轮询算法
   */
  public void autoPlace() {
    // Cells from the cursor onwards, column by column, are tried first, then the cells before
    // it, nearest first. No piece is placed only when the board has no free cell.
    int startx = cursorX;
    int starty = cursorY;

    boolean placed = false;

    for (int i = startx; i < 11; i++) {
      for (int j = (i == startx ? starty : 0); j < 11; j++) {
        if (!canPlace(i, j)) {
          continue;
        }

        placePiece(i, j);
        placed = true;
        break;
      }

      if (placed) {
        break;
      }
    }

    if (!placed) {
      // When the cursor is at (0,0), the first pass already scanned the whole board, so the second
      // pass is skipped.
      if ((startx > 0) || (starty > 0)) {
        for (int i = startx; i >= 0; i--) {
          // The cursor column resumes at starty - 1; earlier columns are scanned from row 10
          // downwards.
          for (int j = (i == startx ? starty - 1 : 10); j >= 0; j--) {
            if (!canPlace(i, j)) {
              continue;
            }

            placePiece(i, j);
            return;
          }
        }
      }
    }
  }

  // --------------------------------------------------------------------------
  public void tick() {
    if (timer < 0) {
      return;
    }
    // After the check above, this branch runs only when timer is exactly 0. It auto-places
    // only in state 102 on our own turn.
    if (timer <= 0) {
      // 自动处理
      if (state != 102) {
        return;
      }
      if (mySeat != currentTurn) {
        return;
      }

      autoPlace();
    }

    // Whenever timer is not negative, each call repaints, so the countdown text stays current.
    requestRepaint();
  }

  public boolean isTurnBased() {
    return true;
  }

  // --------------------------------------------------------------------------
  /**
   * 加载所有玩家的信息
   */
  private void loadState(Message msg) {
    // The snapshot restores counters, state, turn and last move with getInt, then the board, timer
    // and seat.
    moveCount = msg.getInt("all_MoveCount");
    dealer = msg.getInt("ZhuangJia_Idx");// 庄家

    state = msg.getInt("CurClientState");
    currentTurn = msg.getInt("CurwhosTurn");
    int usedTime = msg.getInt("CurwhosTurnUseTime");

    this.lastX = msg.getInt("DuiJia_Last_X");
    lastY = msg.getInt("DuiJia_Last_Y");

    // Rows are separated by ',' and cells by ';'. Row i fills board[i][j], so each row text lists
    // one x column. The text is parsed only when a ';' appears after its first character.
    String arr = msg.getString("arrMapShow");
    if (arr != null && arr.indexOf(';') > 0) {
      Vector rows = split(arr, ',');
      if (rows != null) {
        for (int i = 0; i < rows.size(); i++) {
          Vector cells = split((String) rows.elementAt(i), ';');
          if (cells == null) {
            continue;
          }

          for (int j = 0; j < cells.size(); j++) {
            board[i][j] = toInt((String) cells.elementAt(j));
          }
        }
      }
    }

    // Rebuilds the off-screen image from the restored array, because the snapshot replaces pieces
    // painted earlier.
    redrawBoard();

    // 掉线：延时
    timer = maxDelay - usedTime;
    mySeat = msg.getInt("myTurn");

    // Resetting turnTime to the restored timer restarts pollSync's elapsed measurement from the
    // reconnect.
    turnTime = timer;

    requestRepaint();
  }

  /**
   * 根据消息ID作不同处理
   */
  public void onMessage(Message msg) {
    // Only actions 25 and 201 are handled; all other actions are ignored.
    switch (msg.getAction()) {
      case 25:
        loadState(msg);
        break;

      case 201:
        onMoveReceived(msg);
        break;
    }
  }

  public int pollSync() {
    // No polling is needed when nobody holds the turn or when it is this seat's turn.
    if (currentTurn == -1) {
      return 0;// 游戏结束
    }
    if (currentTurn == mySeat) {
      return 0;// 是自己
    }
    // turnTime holds the timer value when the turn began. For example, turnTime 30 and
    // timer 19 gives 11 elapsed, which reaches the threshold of 10, so moveCount is returned.
    if (turnTime - timer >= 10) {
      return moveCount;
    }
    return 0;
  }

  // --------------------------------------------------------------------------

  public void release() {
    // Clears the shared static images; drawGrid or drawPiece would fail on a null image until
    // layoutBoard loads them again.
    pieceImage = null;
    boardImage = null;
  }

  /**
   * 绘制网格
   */
  public void drawGrid() {
    // Repaints the whole image, erasing any pieces, so redrawBoard draws pieces again after
    // calling this.
    Graphics g = boardImage.getGraphics();
    g.setColor(0xFE, 0xB2, 0x2E);// 底纹
    g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);

    // 边框
    g.setColor(0xE1, 0x7B, 0x1B);
    g.drawRect(0, 0, MainCanvas.width - 1, MainCanvas.height - 1);
    g.setColor(0xFB, 0xCC, 0x76);
    g.drawRect(1, 1, MainCanvas.width - 3, MainCanvas.height - 3);
    g.setColor(0x7D, 0x3A, 0x06);
    g.drawRect(2, 2, MainCanvas.width - 5, MainCanvas.height - 5);
    g.setColor(0xE5, 0x7F, 0x1B);
    g.drawRect(3, 3, MainCanvas.width - 7, MainCanvas.height - 7);

    // 线条用加重
    g.setColor(0, 0, 0);
    g.drawRect(originX, originY, 10 * cellSize, 10 * cellSize);// 外边框
    // A second rectangle one pixel outside the first makes the outer border two pixels thick.
    g.drawRect(originX - 1, originY - 1, 10 * cellSize + 2, 10 * cellSize + 2);// 外边框

    // 水平和竖直的线条
    for (int px = 0; px < 11; px++) {
      for (int py = 0; py < 11; py++) {
        int xShowPos = cellSize * px + originX;
        int yShowPos = cellSize * py + originY;
        if ((px < 10) && (py < 10)) {
          g.setColor(0, 0, 0);
          g.drawRect(xShowPos, yShowPos, cellSize, cellSize);
        }
      }
    }
  }

  /**
   * 绘制棋子
   *
   * @param x
   *            棋子X位置
   * @param y
   *            棋子的Y位置
   */
  public void drawPiece(int x, int y, int value) {
    Graphics g = boardImage.getGraphics();
    // Pieces are centred on the intersection, using the piece image height as the offset on both
    // axes. Values other than 1 and 2, including -1, draw nothing, which lets redrawBoard pass
    // empty cells.
    int xShowPos = cellSize * x + originX;
    int yShowPos = cellSize * y + originY;

    if (value == 1) {
      drawFrame(g, pieceImage, xShowPos - pieceImage.getHeight() / 2, yShowPos
          - pieceImage.getHeight() / 2, 2, 1, 0, 0);
    }

    if (value == 2) {
      drawFrame(g, pieceImage, xShowPos - pieceImage.getHeight() / 2, yShowPos
          - pieceImage.getHeight() / 2, 2, 1, 1, 0);
    }
  }

  /**
   * 描画棋盘和棋子
   */
  public void redrawBoard() {
    drawGrid();

    // Every cell is drawn, including empty ones, which drawPiece skips.
    for (int y = 0; y < 11; y++) {
      for (int x = 0; x < 11; x++) {
        drawPiece(x, y, board[x][y]);
      }
    }
  }

}
