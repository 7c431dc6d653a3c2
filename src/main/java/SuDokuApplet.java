/*
 * Runs a Sudoku game as an applet: the board is drawn into an offscreen image over a background
 * picture, and that image is then copied to the screen. init reads the parameters, picks one of
 * two fixed layouts, loads the background, builds the buffer and creates the buttons. Mouse
 * clicks, keys and buttons go to handlers that change the Sudoku puzzle, redraw only the cells or
 * the message strip they touch in the buffer, and then call repaintScreen. The puzzle's fresh flag
 * switches between entering a puzzle, which shows only the Done button, and playing it, which
 * shows the play buttons.
 */
import com.teltetec.client.sudoku.Hint;
import com.teltetec.client.sudoku.Sudoku;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class SuDokuApplet extends Applet implements MouseListener,
        ActionListener, KeyListener {
    /**
     * Last text drawn in the message strip, so showMessage can skip redrawing identical text;
     * starting as "" means an empty message is never drawn on the first call.
     */
    String message = "";

    /**
     * Stays null until a level or Enter Puzzle is chosen; drawCell, enterDigit, updateStatus and
     * updateButtons all check for that null.
     */
    Sudoku puzzle;

    /**
     * Cursor column, kept in 0..8 by the key wrap, the click bounds and advanceCursor.
     */
    int cursorX;

    /**
     * Cursor row, kept in 0..8 in the same way as cursorX.
     */
    int cursorY;

    Button hintButton;

    Button undoButton;

    Button checkButton;

    Button solveButton;

    Button restartButton;

    Button doneButton;

    Button easyButton;

    Button mediumButton;

    Button hardButton;

    Button fiendishButton;

    Button enterButton;

    // 0 selects the full layout, anything else the basic one
    public static int mode;

    /**
     * Pixel bounds of the 9x9 grid in the background image; set only by initLayout and shared by
     * every instance because they are static.
     */
    public static int boardLeft;

    public static int boardRight;

    public static int boardTop;

    public static int boardBottom;

    public static int cellSize;

    /**
     * Bounds of the digit pad strip below the board; clicks inside it are turned into digits with
     * the same cellSize.
     */
    public static int padLeft;

    public static int padRight;

    public static int padTop;

    public static int padBottom;

    /**
     * Rectangle that drawLabel first restores from the background and then writes the centred
     * message into.
     */
    public static int messageX;

    public static int messageY;

    public static int messageWidth;

    public static int messageHeight;

    /**
     * Top-left of the play button column; each later button sits buttonHeight + 2 pixels below the
     * previous one.
     */
    public static int buttonX;

    public static int buttonY;

    public static int buttonWidth;

    public static int buttonHeight;

    /**
     * Top-left of the level menu, whose buttons are stacked 42 pixels apart.
     */
    public static int menuX;

    public static int menuY;

    /**
     * Background picture; cells and the message strip are erased by copying the same rectangle
     * back from it, so its drawn grid must match the layout numbers.
     */
    Image boardImage;

    /**
     * Offscreen copy of the screen, sized to the background image; paint and repaintScreen only
     * copy this.
     */
    Image buffer;

    Graphics bufferGraphics;

    /**
     * Metrics of messageFont, measured on the buffer, used to centre message text.
     */
    FontMetrics fontMetrics;

    Font messageFont;

    Font cellFont;

    Font buttonFont;

    int lineHeight;

    String imagePath = "images/";

    public static String imageName;

    public final void init() {
        super.init();

        this.setLayout(null);

        // determine mode and image location
        String param;
        // A missing Mode parameter selects the full layout; a value that is not an integer makes
        // parseInt throw and stops init.
        if ((param = this.getParameter("Mode")) == null) {
            mode = 0;
        } else {
            mode = Integer.parseInt(param);
        }
        if ((param = this.getParameter("ImageLoc")) != null) {
            imagePath = param;
        }

        // Must run before loading the image, because it sets imageName and every coordinate used
        // below.
        initLayout();

        // load board image
        boardImage = loadImage(imageName);

        // create offscreen buffer
        buffer = createImage(boardImage.getWidth(this), boardImage.getHeight(this));
        // The buffer size comes from the loaded image, which is why loadImage waits for the image
        // to finish loading.
        bufferGraphics = buffer.getGraphics();

        // use buffer to measure strings and draw text on image
        messageFont = new Font("Serif", Font.PLAIN, 20);
        fontMetrics = bufferGraphics.getFontMetrics(messageFont);
        lineHeight = fontMetrics.getHeight();
        bufferGraphics.drawImage(boardImage, 0, 0, null);

        // add event listeners
        this.addMouseListener(this);
        this.addKeyListener(this);

        cellFont = new Font("Serif", Font.PLAIN, 24);
        buttonFont = new Font("Dialog", Font.PLAIN, 24);

        // No puzzle exists yet, so this only lays out empty cells and the red cursor at (0,0)
        // before the first copy to the screen.
        drawBoard();
        updateStatus();
        repaintScreen();

        // Menu buttons
        hintButton = createButton("Hint", buttonX, buttonY,
                buttonWidth, buttonHeight);
        // With buttonHeight 40 the play buttons land at buttonY, +42, +84, +126 and +168.
        undoButton = createButton("Undo", buttonX, buttonY + buttonHeight + 2,
                buttonWidth, buttonHeight);
        checkButton = createButton("Check", buttonX, buttonY + (buttonHeight +
                2) * 2, buttonWidth, buttonHeight);
        solveButton = createButton("Solve", buttonX, buttonY + (buttonHeight +
                2) * 3, buttonWidth, buttonHeight);
        restartButton = createButton("Restart", buttonX, buttonY +
                (buttonHeight + 2) * 4, buttonWidth, buttonHeight);
        // Done shares Hint's slot; updateButtons never shows both sets, so they do not overlap.
        doneButton = createButton("Done", buttonX, buttonY, buttonWidth,
                buttonHeight);

        easyButton = createButton("Easy", menuX, menuY, 180, 40);
        mediumButton = createButton("Medium", menuX, menuY + 42, 180, 40);
        hardButton = createButton("Hard", menuX, menuY + 84, 180, 40);
        fiendishButton = createButton("Fiendish", menuX, menuY + 126, 180, 40);
        enterButton = createButton("Enter Puzzle", menuX, menuY + 168, 180, 40);
        // The level menu stays added for the applet's life; updateButtons only removes and re-adds
        // the play and Done buttons.
        this.add(easyButton);
        this.add(mediumButton);
        this.add(hardButton);
        this.add(fiendishButton);
        this.add(enterButton);

        updateButtons();
    }

    public final void initLayout() {
        // Both layouts use 30-pixel cells; only the offsets and the background image differ.
        if (mode == 0) {
            boardLeft = 57;
            boardTop = 141;
            boardRight = 326;
            boardBottom = 410;
            cellSize = 30;
            padLeft = 44;
            padTop = 422;
            padRight = 343;
            padBottom = 452;
            messageX = 25;
            messageY = 470;
            messageWidth = 400;
            messageHeight = 50;
            buttonX = 340;
            buttonY = 170;
            buttonWidth = 125;
            buttonHeight = 40;
            menuX = 580;
            menuY = 220;

            imageName = "SuDokuAppletImage.gif";
        } else {
            boardLeft = 29;
            boardTop = 20;
            boardRight = 298;
            boardBottom = 289;
            cellSize = 30;
            padLeft = 16;
            padTop = 301;
            padRight = 315;
            padBottom = 331;
            messageX = 15;
            messageY = 345;
            messageWidth = 400;
            messageHeight = 50;
            buttonX = 310;
            buttonY = 50;
            buttonWidth = 125;
            buttonHeight = 40;
            menuX = 475;
            menuY = 50;

            imageName = "SuDokuAppletBasicImage.gif";
        }
    }
    
    /**
     * Each button ends its own branch with return, so only one action runs per event; the levels 0
     * to 3 and -1 passed to newGame follow the menu order.
     */
    public final void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();

        if (obj == hintButton) {
            giveHint();
            return;
        }
        if (obj == undoButton) {
            undoMove();
            return;
        }
        if (obj == checkButton) {
            checkSolvable();
            return;
        }
        if (obj == solveButton) {
            solveGame();
            return;
        }
        if (obj == restartButton) {
            restartGame();
            return;
        }
        if (obj == easyButton) {
            newGame(0);
            return;
        }
        if (obj == mediumButton) {
            newGame(1);
            return;
        }
        if (obj == hardButton) {
            newGame(2);
            return;
        }
        if (obj == fiendishButton) {
            newGame(3);
            return;
        }
        if (obj == enterButton) {
            newGame(-1);
            return;
        }
        if (obj == doneButton) {
            validateEntry();
        }
    }

    /**
     * Draws straight to the component, outside paint, so changes show at once without waiting for
     * a repaint request.
     */
    public final void repaintScreen() {
        Graphics g = getGraphics();
        g.drawImage(buffer, 0, 0, this);
        g.dispose();
    }

    public final void drawBoard() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                drawCell(col, row);
            }
        }
    }

    public final void keyPressed(KeyEvent e) {
        // Restoring the status line on every key press clears transient messages such as "Invalid
        // move".
        this.updateStatus();

        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            // Moving left from column 0 wraps to 8; the other arrows wrap the same way at their
            // edges.
            int col = (cursorX - 1 < 0) ? 8 : cursorX - 1;
            moveCursor(col, cursorY);
            repaintScreen();
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            int col = (cursorX + 1 > 8) ? 0 : cursorX + 1;
            moveCursor(col, cursorY);
            repaintScreen();
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            int row = (cursorY - 1 < 0) ? 8 : cursorY - 1;
            moveCursor(cursorX, row);
            repaintScreen();
        }
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            int row = (cursorY + 1 > 8) ? 0 : cursorY + 1;
            moveCursor(cursorX, row);
            repaintScreen();
        }
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();

        // Digits '0'..'9' map to 0..9, giving the same values the on-screen pad produces.
        if (c >= '0' && c <= '9') {
            enterDigit(c - '0');
        }
    }

    public final Image loadImage(String filename) {
        String name = imagePath + filename;
        System.out.println("Loading image from " + name);
        Image image = null;
        try {
            // The name is resolved against the class path root, for example
            // images/SuDokuAppletImage.gif in the default full layout.
            image = getImage(getClass().getClassLoader().getResource(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // make sure it's loaded
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(image, 1);
        try {
            // Blocks until the image is loaded; an interrupt simply stops the wait.
            mt.waitForID(1);
        } catch (InterruptedException e) {
        }
        return image;
    }

    public final void checkSolvable() {
        boolean result;

        result = puzzle.solveWithLimit(false, 0);
        if (result)
            showMessage("Puzzle Solvable");
        else
            showMessage("Puzzle Unsolvable");
        repaintScreen();
    }

    public final void validateEntry() {
        boolean result;

        // The undo history of the entry phase is discarded before the check, so undo cannot reach
        // back into the typed puzzle.
        puzzle.clearUndo();
        result = puzzle.solveWithLimit(false, 0);

        if (result) {
            // Leaving the fresh state switches to play mode; after lockFilled the redraw shows
            // locked cells in blue, and updateButtons replaces Done with the play buttons.
            puzzle.fresh = false;
            puzzle.lockFilled();
            drawBoard();
            updateButtons();
            showMessage("Puzzle valid");
            repaintScreen();
        } else {
            showMessage("Puzzle invalid");
            repaintScreen();
        }
    }

    public final void giveHint() {
        Hint hint;

        if (puzzle.isComplete()) {
            showMessage("Puzzle Complete");
            repaintScreen();
            return;
        }

        hint = puzzle.getHint();
        if (hint.valid) {
            // setCell does not redraw; moveCursor redraws both the old and the new cell, which
            // puts the hinted value on screen.
            puzzle.setCell(hint.x, hint.y, hint.value);
            moveCursor(hint.x, hint.y);
            if (puzzle.isComplete())
                showMessage("Puzzle Complete");
        } else {
            showMessage("Puzzle Unsolvable");
        }

        repaintScreen();
    }

    public final void newGame(int level) {
        // Only an unfinished game asks for confirmation through ConfirmDialog; a dialog result of
        // 2 means No and keeps the current game.
        if (puzzle != null && !puzzle.isComplete()) {
            ConfirmDialog dialog = new ConfirmDialog("New Game",
                    "End current game?");
            if (dialog.ask() == 2)
                return;
        }

        // -1 starts a blank puzzle for the user to fill in, with no generatePuzzle call.
        if (level == -1) {
            puzzle = new Sudoku();
            updateStatus();
            drawBoard();
            updateButtons();
            repaintScreen();
            return;
        }

        puzzle = new Sudoku();
        puzzle.generatePuzzle(level);
        updateStatus();
        drawBoard();
        updateButtons();
        repaintScreen();
    }

    public final void restartGame() {
        ConfirmDialog dialog = new ConfirmDialog("Restart", "Restart Game?");
        if (dialog.ask() == 2)
            return;

        // Every cell that holds a value and is not locked is set back to 0, so only the given
        // clues remain.
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                if (puzzle.getValue(y, x) != 0) {
                    if (!puzzle.isLocked(y, x))
                        puzzle.setCell(y, x, 0);
                }
            }
        }
        // Clearing undo keeps undo from bringing back the entries that were just erased.
        puzzle.clearUndo();
        drawBoard();
        updateStatus();
        repaintScreen();
    }

    public final void solveGame() {
        boolean result;

        result = puzzle.completeBoard();
        drawBoard();
        if (result)
            showMessage("Puzzle Complete");
        else
            showMessage("Puzzle Unsolvable");
        repaintScreen();
    }

    public final void undoMove() {
        if (puzzle.canUndo()) {
            puzzle.undo();
            // The cursor is placed before moveCursor runs, so moveCursor only redraws that cell;
            // drawBoard has already redrawn the previous cursor cell without its frame.
            cursorX = puzzle.column;
            cursorY = puzzle.row;
            drawBoard();
            moveCursor(cursorX, cursorY);
            repaintScreen();
        } else {
            showMessage("No undo available");
            repaintScreen();
        }
    }

    public final void mouseClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int row, col;

        if (x >= boardLeft && x <= boardRight && y >= boardTop
                && y <= boardBottom) {
            // Example in the full layout: a click at (100, 200) gives col (100-57)/30 = 1 and row
            // (200-141)/30 = 1. The bounds keep the result within 0..8.
            col = (x - boardLeft) / cellSize;
            row = (y - boardTop) / cellSize;
            System.out.println("MOVE CUROSR " + col + "," + row);
            moveCursor(col, row);
            repaintScreen();
            return;
        }

        if (x >= padLeft && x <= padRight && y >= padTop && y <= padBottom) {
            // The pad is 299 pixels wide, so columns run 0..9; x = 170 gives (170-44)/30 = 4 and
            // enters 4.
            col = (x - padLeft) / cellSize;
            enterDigit(col);
            return;
        }
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
    }

    public final void moveCursor(int x, int y) {
        int oldX, oldY;

        oldX = cursorX;
        oldY = cursorY;
        cursorX = x;
        cursorY = y;

        drawCell(oldX, oldY);
        drawCell(cursorX, cursorY);
    }

    public final void enterDigit(int value) {
        if (puzzle == null)
            return;
        // trySetCell decides whether the value is accepted before setCell stores it.
        if (puzzle.trySetCell(cursorX, cursorY, value, false)) {
            puzzle.setCell(cursorX, cursorY, value);
            // While a puzzle is being entered the cursor steps on after each digit, for quick
            // entry.
            if (puzzle.fresh) {
                advanceCursor();
            } else {
                drawCell(cursorX, cursorY);
            }
        } else {
            if (puzzle.fresh) {
                // In entry mode a rejected 0 still advances the cursor, so 0 can be used to skip a
                // cell.
                if (value == 0) {
                    advanceCursor();
                } else {
                    showMessage("Invalid place");
                }
            } else {
                showMessage("Invalid move");
            }
        }
        repaintScreen();
    }

    public final void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, this);
    }

    public final void drawCell(int x, int y) {
        Graphics g = buffer.getGraphics();

        // erase using background, the board image
        int destX1 = boardLeft + (cellSize * x);
        // Example: cell (2,1) in the full layout spans x 117..147 and y 171..201. The same
        // rectangle is both the source and the destination of the copy.
        int destX2 = boardLeft + (cellSize * x) + cellSize;
        int destY1 = boardTop + (cellSize * y);
        int destY2 = boardTop + (cellSize * y) + cellSize;
        g.drawImage(boardImage, destX1, destY1, destX2, destY2, destX1, destY1,
                destX2, destY2, this);

        // draw number
        int value;
        if (puzzle != null && (value = puzzle.getValue(x, y)) != 0) {
            if (puzzle.isLocked(x, y))
                g.setColor(Color.blue);
            else
                g.setColor(Color.black);
            g.setFont(cellFont);
            // The offsets place a 24-point digit roughly inside the 30-pixel cell.
            g.drawString(String.valueOf(value), destX1 + 10, destY1 + 25);
        }

        // if cursor, draw with red rectangle
        if (cursorX == x && cursorY == y) {
            g.setColor(Color.red);
            // The two nested rectangles, 28 and 26 pixels wide, form a frame two pixels thick
            // inside the cell edges.
            g.drawRect(destX1 + 1, destY1 + 1, 28, 28);
            g.drawRect(destX1 + 2, destY1 + 2, 26, 26);
        }
        g.dispose();
    }

    public final void updateStatus() {
        if (puzzle == null) {
            showMessage("Select a level to play from the right menu");
            return;
        }

        // A fresh puzzle is in entry mode, so the prompt asks for Done; otherwise the strip is
        // blanked.
        if (puzzle.fresh) {
            showMessage("Enter puzzle and press Done when finished");
            return;
        }
        showMessage("");
    }

    public final void showMessage(String msg) {
        if (msg.equals(message))
            return;
        message = msg;

        drawLabel(msg, messageX, messageY, messageWidth, messageHeight);
    }

    protected final void drawLabel(String text, int x, int y, int width, int height) {
        int srcX1 = x;
        int srcX2 = x + width;
        int srcY1 = y;
        int srcY2 = y + height;
        // Restoring the strip from the background erases the previous message before the new one
        // is drawn.
        bufferGraphics.drawImage(boardImage, srcX1, srcY1, srcX2, srcY2, srcX1,
                srcY1, srcX2, srcY2, null);

        int sw = fontMetrics.stringWidth(text);
        int sX, sY;

        sY = lineHeight - 2;
        // The text is centred horizontally: with width 400 and a string 120 pixels wide, it starts
        // at x + 140. The baseline sits lineHeight - 2 below y.
        sX = x + ((width / 2) - (sw / 2));
        bufferGraphics.setFont(messageFont);
        bufferGraphics.setColor(Color.black);
        bufferGraphics.drawString(text, sX, y + sY);
    }

    public final void advanceCursor() {
        int col = cursorX;
        int row = cursorY;

        // The cursor moves in row-major order: from (8,3) it goes to (0,4). At (8,8) it stays on
        // the last cell.
        col++;
        if (col == 9) {
            col = 0;
            row++;
            if (row == 9) {
                col = 8;
                row = 8;
            }
        }
        if (col != cursorX || row == cursorY) {
            moveCursor(col, row);
        }
    }

    public final void updateButtons() {
        // All six play buttons are removed first, so each state re-adds only its own set; with no
        // puzzle, only the level menu is left.
        remove(hintButton);
        remove(undoButton);
        remove(checkButton);
        remove(solveButton);
        remove(restartButton);
        remove(doneButton);

        if (puzzle == null)
            return;

        if (puzzle.fresh) {
            add(doneButton);
        } else {
            add(hintButton);
            add(undoButton);
            add(checkButton);
            add(solveButton);
            add(restartButton);
        }
    }

    protected final Button createButton(String label, int x, int y, int width,
            int height) {
        // The instance initializer gives each button the applet as its key listener, so arrows and
        // digits still work when a button has focus.
        Button b = new Button(label) {
            {
                addKeyListener(SuDokuApplet.this);
            }
        };
        b.setFont(buttonFont);
        b.setBounds(x, y, width, height);
        b.addActionListener(this);
        return b;
    }
}
