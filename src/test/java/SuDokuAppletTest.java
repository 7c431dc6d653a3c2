/*
 * Runs the applet inside a shown Frame, drives it with action, key and mouse events built by hand,
 * then checks its message text, cursor fields, button visibility and puzzle state. HostedApplet
 * answers the getImage and getParameter calls the applet makes and counts getGraphics calls.
 * Before each test, start builds a fresh applet through startApplet, and afterwards close disposes
 * the frame. A yes or no question blocks press until it is answered, so a test calls answer before
 * the press that opens the dialog, and a helper thread clicks the dialog's button.
 */
import java.awt.Button;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Runs the applet in a shown Frame under a display; the test does the host's part by answering
 * getImage and getParameter, and drives the applet as a player does.
 */
public class SuDokuAppletTest {
    /**
     * There is one window per test. startApplet empties it with removeAll before adding a new
     * applet, so a test can restart the applet in the same frame.
     */
    Frame frame = new Frame();

    /**
     * Applet under test, replaced on each startApplet call.
     */
    HostedApplet applet;

    /**
     * Text of the last question answered. It is volatile because the helper thread in answer
     * writes it and the test thread reads it after press returns.
     */
    volatile String question;

    static class HostedApplet extends SuDokuApplet {
        /**
         * Value given for the "Mode" parameter. Null gives the layout where the easy button sits
         * at x 580, and "1" the one where it sits at 475.
         */
        String modeParam;

        /**
         * Grows by one on each getGraphics call, so a test can see that the board was redrawn.
         */
        int repaints;

        public Image getImage(URL url) {
            return Toolkit.getDefaultToolkit().getImage(url);
        }

        public String getParameter(String name) {
            // Only "Mode" has a value here; any other parameter name yields null.
            return name.equals("Mode") ? modeParam : null;
        }

        // only repaintScreen asks the applet itself for a Graphics
        public Graphics getGraphics() {
            repaints++;
            return super.getGraphics();
        }
    }

    @Before
    public void start() {
        // Each test starts from the default layout with no puzzle loaded.
        applet = startApplet(null);
    }

    @After
    public void close() {
        frame.dispose();
    }

    HostedApplet startApplet(String modeParam) {
        HostedApplet a = new HostedApplet();
        a.modeParam = modeParam;
        frame.removeAll();
        frame.add(a);
        frame.setSize(760, 520);
        // The frame is shown before init so that the isShowing checks after init depend only on
        // which buttons the applet shows or hides.
        frame.setVisible(true);
        a.init();
        return a;
    }

    @Test
    public void startShowsLevelMenuInBothLayouts() {
        // Runs the same checks on both layouts, restarting the applet in the same frame for each
        // one.
        for (String mode : new String[] {null, "1"}) {
            applet = startApplet(mode);
            assertEquals("Select a level to play from the right menu", applet.message);
            assertEquals(mode == null ? 580 : 475, applet.easyButton.getX());
            assertTrue(applet.easyButton.isShowing());
            assertTrue(applet.mediumButton.isShowing());
            assertTrue(applet.hardButton.isShowing());
            assertTrue(applet.fiendishButton.isShowing());
            assertTrue(applet.enterButton.isShowing());
            // Hint and Done only appear once a game is dealt or puzzle entry has begun.
            assertFalse(applet.hintButton.isShowing());
            assertFalse(applet.doneButton.isShowing());
        }
    }

    void press(Button button) {
        // The event's command string is empty, so only its source tells the applet which button
        // was pressed. The listener is called directly, with no event queue in between.
        applet.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
    }

    void type(String keys) {
        for (char c : keys.toCharArray()) {
            // Each character goes in as KEY_TYPED with an undefined key code, so the character
            // alone carries the key.
            applet.keyTyped(new KeyEvent(applet, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        }
    }

    void arrow(int keyCode) {
        // Arrow keys carry a key code and no character, so they go through keyPressed instead.
        applet.keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, 0, keyCode,
                KeyEvent.CHAR_UNDEFINED));
    }

    void click(int x, int y) {
        applet.mouseClicked(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
    }

    void clickCell(int col, int row) {
        // Aims 15 pixels right of and below the cell's top-left corner. For example, col 4 and row
        // 2 give boardLeft + 4*cellSize + 15 and boardTop + 2*cellSize + 15.
        click(SuDokuApplet.boardLeft + col * SuDokuApplet.cellSize + 15,
                SuDokuApplet.boardTop + row * SuDokuApplet.cellSize + 15);
    }

    void clickPad(int digit) {
        // The pad is one row of cells starting at padLeft, with digit d in column d. Digit 0
        // clears a cell, as the play test shows.
        click(SuDokuApplet.padLeft + digit * SuDokuApplet.cellSize + 15, SuDokuApplet.padTop + 15);
    }

    /** True once the thread waits in a modal dialog, so hiding the dialog ends the wait. */
    static boolean inModalWait(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            // A modal show runs a nested event loop through this AWT class on the blocked thread,
            // so finding it on the stack shows the caller is waiting.
            if (frame.getClassName().equals("java.awt.WaitDispatchSupport"))
                return true;
        }
        return false;
    }

    /** Presses Yes or No on the next ConfirmDialog that shows, from a second thread. */
    void answer(final boolean yes) {
        // Cleared so that an earlier answer's question cannot satisfy the next check.
        question = null;
        // Read here, because inside run currentThread would be the helper thread itself.
        final Thread caller = Thread.currentThread();
        new Thread() {
            public void run() {
                // Polls up to 500 times at 20 ms, about ten seconds, then gives up without
                // answering.
                for (int tries = 0; tries < 500; tries++) {
                    for (Window w : Window.getWindows()) {
                        // Requires the caller to be inside the modal wait as well as the dialog to
                        // be showing, so the answer cannot arrive before the wait begins.
                        if (w instanceof ConfirmDialog && w.isShowing() && inModalWait(caller)) {
                            ConfirmDialog d = (ConfirmDialog) w;
                            // The dialog's first component is read as the Label that holds the
                            // question.
                            question = ((Label) d.getComponent(0)).getText();
                            // Passes the chosen button as source straight to the dialog's
                            // listener.
                            d.actionPerformed(new ActionEvent(yes ? d.yesButton : d.noButton,
                                    ActionEvent.ACTION_PERFORMED, ""));
                            return;
                        }
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /** Enters the digits from cell 0,0 on and presses Done. */
    void enterPuzzle(String digits) {
        press(applet.enterButton);
        // In entry mode each typed digit, 0 included, moves the cursor on, wrapping to the next
        // row. So the digits fill cells in reading order.
        clickCell(0, 0);
        type(digits);
        // Done locks the entered cells when the grid is valid.
        press(applet.doneButton);
    }

    /** Row 0 holds 1 to 8, so 9 at 8,1 leaves cell 8,0 without a value. */
    void playUnsolvable() {
        enterPuzzle("12345678");
        // Row 0 is locked by Done now, so the 9 is played as an ordinary move.
        clickCell(8, 1);
        type("9");
    }

    int lockedCount() {
        int n = 0;
        for (int i = 0; i < 81; i++) {
            // Index i maps to column i % 9 and row i / 9. After a deal, the locked cells are
            // exactly the clues.
            if (applet.puzzle.isLocked(i % 9, i / 9))
                n++;
        }
        return n;
    }

    @Test
    public void newGameDealsLevelAndAsksBeforeEndingOne() {
        press(applet.easyButton);
        int clues = lockedCount();
        // Easy deals 33 or 34 clues.
        assertTrue(clues == 33 || clues == 34);
        assertTrue(applet.hintButton.isShowing());
        assertTrue(applet.restartButton.isShowing());
        Object game = applet.puzzle;

        // Armed before the press, since the confirmation blocks press until it is answered.
        answer(false);
        press(applet.hardButton);
        assertEquals("End current game?", question);
        // Answering No keeps the same game object.
        assertSame(game, applet.puzzle);

        answer(true);
        press(applet.hardButton);
        assertNotSame(game, applet.puzzle);
        clues = lockedCount();
        // Hard deals 26 or 27 clues.
        assertTrue(clues == 26 || clues == 27);
    }

    @Test
    public void enterPuzzleAdvancesAndValidates() {
        press(applet.enterButton);
        assertEquals("Enter puzzle and press Done when finished", applet.message);
        assertTrue(applet.doneButton.isShowing());
        // "1" fills 0,0 and "0" leaves 1,0 empty. Both digits move the cursor on, so it ends at
        // column 2.
        type("10");
        assertEquals(1, applet.puzzle.getValue(0, 0));
        assertEquals(2, applet.cursorX);
        // A second 1 in row 0 is refused, and the cursor stays at column 2.
        type("1");
        assertEquals("Invalid place", applet.message);
        assertEquals(2, applet.cursorX);
        // 9 at 1,1 leaves cell 1,0 without a value
        type("234567809");
        // The grid has no solution, so Done refuses it and entry mode goes on.
        press(applet.doneButton);
        assertEquals("Puzzle invalid", applet.message);
        assertTrue(applet.doneButton.isShowing());

        // Clearing the 9 makes the grid solvable. Done then locks only the filled cells, so the
        // empty 1,1 stays unlocked.
        clickCell(1, 1);
        type("0");
        press(applet.doneButton);
        assertEquals("Puzzle valid", applet.message);
        assertTrue(applet.puzzle.isLocked(0, 0));
        assertFalse(applet.puzzle.isLocked(1, 1));
        assertTrue(applet.hintButton.isShowing());
    }

    @Test
    public void cursorMovesByClickAndWrapsWithArrows() {
        clickCell(4, 2);
        assertEquals(4, applet.cursorX);
        assertEquals(2, applet.cursorY);
        // the pixels just right of and below the last cells are off the board
        click(SuDokuApplet.boardLeft + 9 * SuDokuApplet.cellSize, SuDokuApplet.boardTop + 15);
        click(SuDokuApplet.boardLeft + 15, SuDokuApplet.boardTop + 9 * SuDokuApplet.cellSize);
        // Neither click off the board moved the cursor.
        assertEquals(4, applet.cursorX);
        assertEquals(2, applet.cursorY);
        clickCell(0, 0);
        // Arrow keys wrap at the edges. Left from column 0 goes to 8 and up from row 0 goes to 8,
        // and right and down wrap back to 0.
        arrow(KeyEvent.VK_LEFT);
        arrow(KeyEvent.VK_UP);
        assertEquals(8, applet.cursorX);
        assertEquals(8, applet.cursorY);
        arrow(KeyEvent.VK_RIGHT);
        arrow(KeyEvent.VK_DOWN);
        assertEquals(0, applet.cursorX);
        assertEquals(0, applet.cursorY);
    }

    @Test
    public void playDigitByKeyAndPadRefusesClashAndLockedCell() {
        // no puzzle yet: a digit key or pad click is ignored
        type("5");
        clickPad(5);
        enterPuzzle("5");
        clickCell(0, 0);
        // The 5 at 0,0 is a locked clue, so it cannot be overwritten.
        type("3");
        assertEquals("Invalid move", applet.message);
        assertEquals(5, applet.puzzle.getValue(0, 0));
        arrow(KeyEvent.VK_RIGHT);
        // Moving the cursor clears the message.
        assertEquals("", applet.message);
        // A second 5 in row 0 is refused.
        type("5");
        assertEquals("Invalid move", applet.message);
        assertEquals(0, applet.puzzle.getValue(1, 0));
        type("3");
        assertEquals(3, applet.puzzle.getValue(1, 0));
        assertFalse(applet.puzzle.isLocked(1, 0));
        clickPad(0);
        assertEquals(0, applet.puzzle.getValue(1, 0));
        // the pixel right of the pad's last digit is off the pad
        click(SuDokuApplet.padLeft + 10 * SuDokuApplet.cellSize, SuDokuApplet.padTop + 15);
        assertEquals(0, applet.puzzle.getValue(1, 0));
        clickPad(4);
        assertEquals(4, applet.puzzle.getValue(1, 0));
    }

    @Test
    public void hintFillsSolvableCellsUntilComplete() {
        press(applet.easyButton);
        // A hint fills a cell with a value, moves the cursor onto it, and leaves it unlocked.
        press(applet.hintButton);
        assertTrue(applet.puzzle.getValue(applet.cursorX, applet.cursorY) != 0);
        assertFalse(applet.puzzle.isLocked(applet.cursorX, applet.cursorY));
        // At most 81 hints are given. Before each one the board must still pass
        // solveWithLimit(false, 0).
        for (int i = 0; i < 81 && !applet.puzzle.isComplete(); i++) {
            assertTrue(applet.puzzle.solveWithLimit(false, 0));
            press(applet.hintButton);
        }
        assertTrue(applet.puzzle.isComplete());
        assertEquals("Puzzle Complete", applet.message);

        playUnsolvable();
        press(applet.hintButton);
        assertEquals("Puzzle Unsolvable", applet.message);
    }

    @Test
    public void undoTakesBackLastChange() {
        enterPuzzle("");
        // Taken before pressing Undo, to show that the screen is redrawn even when there is
        // nothing to undo.
        int repaints = applet.repaints;
        press(applet.undoButton);
        assertEquals("No undo available", applet.message);
        assertTrue(applet.repaints > repaints);

        // The cursor is at 0,0 after enterPuzzle(""), so the 1 lands there. Undo then removes the
        // 2 at 5,6 first, in last-in order.
        type("1");
        clickCell(5, 6);
        type("2");
        press(applet.undoButton);
        assertEquals(0, applet.puzzle.getValue(5, 6));
        assertEquals(1, applet.puzzle.getValue(0, 0));
        press(applet.undoButton);
        assertEquals(0, applet.puzzle.getValue(0, 0));
        // Undo moves the cursor back to the cell it restored.
        assertEquals(0, applet.cursorX);
        assertEquals(0, applet.cursorY);
    }

    @Test
    public void checkTellsWhetherBoardIsSolvable() {
        playUnsolvable();
        press(applet.checkButton);
        assertEquals("Puzzle Unsolvable", applet.message);
        // Undoing the 9 at 8,1 makes the board solvable again.
        press(applet.undoButton);
        press(applet.checkButton);
        assertEquals("Puzzle Solvable", applet.message);
    }

    @Test
    public void solveCompletesBoardAroundClues() {
        press(applet.easyButton);
        int[] clues = new int[81];
        // Saves each cell in reading order, so the clues can be compared after solving.
        for (int i = 0; i < 81; i++)
            clues[i] = applet.puzzle.getValue(i % 9, i / 9);
        press(applet.solveButton);
        assertEquals("Puzzle Complete", applet.message);
        assertTrue(applet.puzzle.isComplete());
        for (int i = 0; i < 81; i++) {
            if (clues[i] != 0)
                assertEquals(clues[i], applet.puzzle.getValue(i % 9, i / 9));
        }

        playUnsolvable();
        press(applet.solveButton);
        assertEquals("Puzzle Unsolvable", applet.message);
    }

    @Test
    public void restartClearsPlayerCellsOnlyOnYes() {
        // The 5 at 0,0 is a locked clue and the 3 at 1,0 is the player's.
        enterPuzzle("5");
        clickCell(1, 0);
        type("3");
        answer(false);
        // Answering No leaves the player's 3 in place.
        press(applet.restartButton);
        assertEquals("Restart Game?", question);
        assertEquals(3, applet.puzzle.getValue(1, 0));

        answer(true);
        press(applet.restartButton);
        assertEquals(0, applet.puzzle.getValue(1, 0));
        assertEquals(5, applet.puzzle.getValue(0, 0));
        // Yes also empties the undo history.
        assertFalse(applet.puzzle.canUndo());
    }
}
