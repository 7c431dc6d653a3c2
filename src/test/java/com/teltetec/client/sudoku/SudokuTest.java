/*
 * Tests Sudoku directly, reading its fields. For each level, generatePuzzle must lock cells in a
 * pattern that is point-symmetric about the centre. The number of locked cells must match one of
 * the two counts in Sudoku.clueCounts for that level, and the clues must have one solution,
 * counted by countSolutions independently of Sudoku. The other tests check the static cancel flag,
 * trySetCell's refusals and undo history.
 */
package com.teltetec.client.sudoku;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SudokuTest
{

	@Test
	public void generatedPuzzlesAreSymmetricWithOneSolution ()
	{
		for (int level = 0; level < 4; level++)
		{
			Sudoku puzzle = new Sudoku();
			assertTrue(puzzle.generatePuzzle(level));
			int[] grid = new int[81];
			int locked = 0;
			for (int row = 0; row < 9; row++)
			for (int col = 0; col < 9; col++)
			{
				// A cell at col,row pairs with its mirror through the centre at 8-col,8-row.
				assertEquals(puzzle.isLocked(col,row), puzzle.isLocked(8 - col,8 - row));
				if (puzzle.isLocked(col,row))
				{
					locked++;
					// Only clues are copied, so the count covers the puzzle as dealt.
					grid [row*9 + col] = puzzle.getValue(col,row);
				}
			}
			int[] counts = Sudoku.clueCounts [level];
			assertTrue("level " + level + ": " + locked, locked == counts [0] || locked == counts [1]);
			assertEquals(1, countSolutions(grid,0));
		}
	}

	@Test(timeout = 20000)
	public void cancelStopsGeneration () throws InterruptedException
	{
		// Keeps asking to cancel while the puzzle is generated
		Thread canceller = new Thread()
		{
			public void run ()
			{
				while (!isInterrupted())
				{
					Sudoku.cancelled = true;
					Thread.yield();
				}
			}
		};
		canceller.setDaemon(true);
		canceller.start();
		try
		{
			assertFalse(new Sudoku().generatePuzzle(0));
		}
		finally
		{
			canceller.interrupt();
			// Joined before the reset, so the canceller cannot set the flag again afterwards.
			canceller.join();
			// The flag is static, so it is reset here for the tests that follow.
			Sudoku.cancelled = false;
		}
	}

	@Test
	public void trySetCellRefusesLockedAndEmptyClearsAndChecksFilledOnlyWhenSlow ()
	{
		Sudoku puzzle = new Sudoku();
		puzzle.setCell(0,0,5);
		puzzle.lockFilled();
		puzzle.setCell(1,1,3);
		assertFalse(puzzle.trySetCell(0,0,6,true));
		assertFalse(puzzle.trySetCell(2,2,0,true));
		assertTrue(puzzle.trySetCell(1,1,0,false));
		assertFalse(puzzle.trySetCell(1,1,4,false));
		assertTrue(puzzle.trySetCell(1,1,4,true));
		// A 5 clashes with the locked 5 at 0,0 in the same box.
		assertFalse(puzzle.trySetCell(1,1,5,true));
		// the slow check puts the old value back and leaves no history
		assertEquals(3, puzzle.getValue(1,1));
		assertEquals(2, puzzle.undoCount);
	}

	@Test
	public void undoRestoresValuesCandidatesAndEmptyCount ()
	{
		Sudoku puzzle = new Sudoku();
		puzzle.setCell(4,2,5);
		puzzle.setCell(4,2,7);
		puzzle.setCell(4,2,0);
		assertEquals(81, puzzle.emptyCells);
		puzzle.undo();
		assertEquals(7, puzzle.getValue(4,2));
		assertEquals(80, puzzle.emptyCells);
		puzzle.undo();
		assertEquals(5, puzzle.getValue(4,2));
		// Refused because 4,2 holds a 5 in the same row 2.
		assertFalse(puzzle.trySetCell(0,2,5,false));
		puzzle.undo();
		assertEquals(0, puzzle.getValue(4,2));
		assertEquals(81, puzzle.emptyCells);
		assertTrue(puzzle.trySetCell(0,2,5,false));
		// After the last undo, column and row name the restored cell, 4,2.
		assertEquals(4, puzzle.column);
		assertEquals(2, puzzle.row);
		assertFalse(puzzle.canUndo());
	}

	@Test
	public void undoStackDropsOldestFiftyOnceFull ()
	{
		Sudoku puzzle = new Sudoku();
		// change n sets 1 when n is odd and 2 when it is even
		for (int n = 1; n <= 260; n++) puzzle.setCell(0,0,2 - n % 2);
		assertEquals(210, puzzle.undoCount);
		while (puzzle.canUndo()) puzzle.undo();
		// the oldest change left is the 51st, made over the 50th's value
		assertEquals(2, puzzle.getValue(0,0));
	}

	/**
	 * Fills empty cells in reading order and tries each value 1 to 9. Each cell is reset to 0 on
	 * the way back, so the caller's grid comes back unchanged.
	 */
	static int countSolutions (int[] grid,int index)
	{
	// Brute-force count of the solutions, stopping at 2
		if (index == 81) return 1;
		if (grid [index] != 0) return countSolutions(grid,index + 1);
		int count = 0;
		int row = index / 9, col = index % 9;
		for (int value = 1; value <= 9 && count < 2; value++)
		{
			boolean fits = true;
			for (int k = 0; k < 9; k++)
			{
				// Walks cell k of the 3x3 box. For example, row 4, col 7 and k=5 give (3+1)*9 +
				// 6+2 = 44, which is row 4, col 8.
				int box = (row/3*3 + k/3)*9 + col/3*3 + k%3;
				if (grid [row*9 + k] == value || grid [k*9 + col] == value || grid [box] == value) fits = false;
			}
			if (fits)
			{
				grid [index] = value;
				count += countSolutions(grid,index + 1);
				grid [index] = 0;
			}
		}
		return count;
	}
}
