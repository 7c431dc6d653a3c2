package com.teltetec.client.sudoku;

import java.util.Random;

public final class Sudoku {

	/**
	 * Each entry packs one change (see pushUndo). Once 250 are held, the oldest are dropped in
	 * blocks of 50.
	 */
	protected int[] undoStack = new int[250];
	public int undoCount;

	public boolean fresh = true;
	int solutionCount;
	int deadEnds;
	int emptyCells = 81;

	public int column;
	public int row;

	static Random random = new Random();

	// The 9 rows of Groups
	Group[] rows = new Group[9];
	// The 9 columns of Groups
	Group[] columns = new Group[9];
	// The 3x3 boxes of Groups
	Group[] boxes = new Group[9];
	// The 9x9 cells of the board
	protected Cell[] cells = new Cell[81];

	// Possible clue counts for each puzzle level
	public static final int[][] clueCounts =
	  {{33,34},
	   {31,30},
	   {27,26},
	   {23,24}};


	boolean solved;
	int backtrackCount;
	int nextCell;
	boolean forced;
	int forcedValue;
	/**
	 * Static, so one flag stops solve and fillBoard in every instance.
	 */
	public static boolean cancelled;
	boolean useLimit = false;
	int attemptLimit;

	/**
	 * The count stops growing once it passes 1, so it reads 0, 1 or 2. Each assignment is undone,
	 * so the board ends as it started.
	 */
	final protected int countSolutions ()
	{
	// Count number of solutions for the current
	//  state of the board
		// Start with none
		solutionCount = 0;
		deadEnds = 0;
		// Solve it
		solve();
		return solutionCount;
	}

	public final void solve ()
	{
	Cell cell;
	int index, v;

		// Check for cancellation
		if (cancelled) return;

		// If there are no more cells to fill - it means
		//  we got a solution
		if (emptyCells == 0)
		{
			solutionCount += 1;
			return;
		}

		// Get the next cell to work on
		if (!selectNextCell ())
		{
			deadEnds++;
			return;
		}

		cell = cells [nextCell];

		// If we should use the next forced move
		//  - use it, and continue solving
		if (!forced)
		{
			// Otherwise cycle through all the possibilities in
			//  the chosen cell - solving for each of them
			index = nextCell;
			for (v = 1; v <= 9; v++)
			{
				if (cell.canHold (v))
				{
					assignValue (index, v);
					solve ();
					undo ();
					// A second solution is enough to know the puzzle is not unique.
					if (solutionCount > 1 || cancelled) return;
				}
			}
		}
		else
		{
			assignValue (nextCell, forcedValue);
			solve ();
			undo ();
			if (solutionCount > 1 || cancelled) return;
		}
	}


	public final void setCell(int column, int row, int value)
	{
	// Assign a value to a cell
		assignValue(row*9 + column, value);
	}

	public final void assignValue(int index, int value)
	{
	// Set the value of the index
	int curValue;

		// If nothing would change - bail
		curValue = cells [index].value;
		// Setting the same value pushes no entry, so a stacked entry never has equal new and
		// previous values.
		if (curValue == value) return;

		// Clear the old value
		if (curValue != 0)
		{
			cells[index].clearValue();
			emptyCells++;
		}

		// Set the value
		cells [index].setValue(value);
		// Push it on the undo stack
		pushUndo (index, value, curValue);
		// We have 1 less empty - unless this was a clear move
		if ( value != 0) emptyCells--;
	}

	final protected void pushUndo(int index, int value, int prev)
	{
	// Push a change on the undo stack
	int i;
		// If the stack is full - drop the oldest 50 entries to make room
		if (undoCount >= 250)
		{
			// The 50 oldest changes are lost and can no longer be undone.
			for (i = 50; i < 250; i++) undoStack [i -50] = undoStack [i];
			undoCount -= 50;
		}
		// Pack the index, new value and previous value into one entry
		undoStack[undoCount] = (index << 16) | (value << 8) | prev;
		undoCount++;
	}

	public final void undo()
	{
	// Undo last change
	int entry, cellIndex, value, prev;

		// If no history - bail
		if (undoCount == 0) return;
		// Pop last off the stack
		undoCount--;
		// break up the values
		entry = undoStack [undoCount];
		cellIndex = (entry >> 16) & 0xFF;
		// value is the one being undone and prev the one before it.
		value = (entry >> 8)&0xFF;
		prev = entry&0xFF;
		// Don't have to clear a 0 value
		if (value != 0) cells [cellIndex].clearValue ();
		cells [cellIndex].setValue (prev);
		// Filled to empty adds one empty cell and empty to filled removes one. Value to value
		// leaves the count alone, and empty to empty never reaches the stack.
		if (prev == 0 || value == 0)
		{
			if (prev == 0)
				emptyCells++;
			else
				emptyCells--;
		}
		// Restore the current cell pointer
		column = cellIndex % 9;
		row = cellIndex / 9;
	}

	public final void clearUndo()
	{
	// Clear all the history - can't ever undo earlier than this
		undoCount = 0;
	}

	public Sudoku()
	{
		initGroups();
	}

	public final void initGroups()
	{
	// Build the cells and the row, column and box groups
		for (int i = 0; i < 9; i++)
		{
			rows[i] = new Group();
			columns[i] = new Group();
			boxes[i] = new Group();
		}

		// Column-outer order gives each cell the groups column, row, box. Box example: column 5,
		// row 7 gives 2*3+1 = 7.
		for (int col = 0; col < 9; col++)
		for (int row = 0; row < 9; row++)
		{
			Cell cell = new Cell (row*9+col,col,row);
			cells [row*9+col] = cell;
			columns [col].addCell (cell);
			rows [row].addCell (cell);
			int boxx = col/3;
			int boxy = row/3;
			int boxRef = boxy*3+boxx;
			boxes [boxRef].addCell (cell);
		}
	}

	final public boolean isComplete ()
	{
	// Return true if all the cells are filled
		if (emptyCells != 0) return false;
		return true;
	}


	public final boolean completeBoard()
	{
	// Completes the board with random values
		if (isComplete ()) return true;
		// Straight, non-limited backtracking
		useLimit = false;
		attemptLimit = 0;
		fillRandom (false);
		// Return true if we solved it
		return (isComplete ());
	}

	/**
	 * level indexes clueCounts, so it runs 0 to 3. Example: 33 is odd, giving 23
	 * symmetric clues plus 10 more, and 26 gives 24 plus 2. The extra count is even, matching
	 * removeClues marking pairs.
	 */
	public final boolean generatePuzzle (int level)
	{
	// Generate a puzzle
	int numGivens, extraClues, i, n;
	boolean [][] fixedCells;
	boolean retval;

		// Pick a clue count for the level
		i = randomInt (clueCounts[level].length);
		n = clueCounts [level][i];
		// Split into the base clue count and the
		//  extra clues added afterwards
		if (n % 2 == 1)
		{
			numGivens = 23;
			extraClues = n - 23;
		}
		else
		{
			numGivens = 24;
			extraClues = n - 24;
		}

		solved = false;
		// Keep trying until we are able
		//  to generate a new puzzle, with symmetry,
		//  or it is cancelled
		do
		{
			// Generate the symmetrically placed
			//  clue cells
			fixedCells = pickSymmetricCells (numGivens);
			// Clear the board
			resetBoard();
			backtrackCount = 0;
			cancelled = false;
			// Fill the chosen cells so the puzzle has a single solution
		}while (!(retval = fillBoard(fixedCells,numGivens)) && !cancelled);

		clearUndo();
		// Add the extra clues while keeping the symmetry
		if (extraClues > 0) removeClues (fixedCells, extraClues);
		clearUndo();
		// Lock the remaining cells as the puzzle's givens
		lockFilled();
		fresh = false;
		return retval;
	}

	final protected void removeClues(boolean [][] cellList, int extraClues)
	{
	// Mark more clue cells, fill the board and clear
	//  every cell that isn't marked
	int cr, cc;
	int index;

		// Mark random cells in mirrored pairs, skipping
		//  the centre and cells already marked
		while (extraClues > 0)
		{
			do
			{
				index = randomInt (81);
				cr = index /9;
				cc = index % 9;
				// The centre is skipped because it mirrors onto itself. The marked set stays
				// symmetric, so an unmarked cell's mirror is unmarked too.
				if (!(cr == cc && cr == 4))
				{
					if (!cellList [cr][cc]) break;
				}
			}
			while (true);

			// Mark the cell and its mirror
			cellList [cr][cc] = true;
			cellList [8 - cr][8 - cc] = true;
			extraClues -= 2;
		}
		// This completes the board while keeping the values already placed. Marked cells then keep
		// the values from that completion.
		completeBoard ();
		clearUndo();
		// Clear every cell that is not marked
		for (cr = 0; cr < 9; cr++)
		for (cc = 0; cc < 9; cc++)
		{
			if (!cellList [cr][cc]) setCell (cr,cc,0);
		}
	}

	/**
	 * An odd count uses the centre plus pairs, so 23 is the centre and 11 pairs.
	 */
	final boolean [][] pickSymmetricCells(int num)
	{
	// Pick  symmetrically placed cells for a symmetrical puzzle
	int cr, cc;
	boolean [][] retval;
	int i;

		// Allocate the array
		retval = new boolean [9][9];
		// Reflect two at a time - # is even
		i = num;
		// If the # of givens is odd -
		//  set the center one
		if (num % 2 == 1)
		{
			retval [4][4] = true;
			i--;
		}

		// Mark cells in pairs mirrored through the centre
		while (i > 0)
		{
			do
			{
			// Select a random cell (0 to 80)
				cc = randomInt (81);
				cr = cc /9;
				cc = cc % 9;
				if (!(cr == cc && cr == 4))
				{
					if (!retval [cr][cc]) break;
				}
			}
			while (true);

			retval [cr][cc] = true;
			retval [8 -cr][8 -cc] = true;
			i -= 2;
		}
		return retval;
	}

	final public void lockFilled ()
	{
	// Lock in all the filled cells
		for (int i = 0; i < 81; i++) if (cells [i].value != 0) cells [i].fixed = true;
	}

	final static public int randomInt (int limit)
	{
	// Return a random int with the range 0 to (limit - 1)
		int rv = random.nextInt ();
		// Make it non-negative
		if ( rv < 0) rv = -rv;
		return rv % limit;
	}

	final protected boolean selectNextCell ()
	{
	// Determine the next cell to work on.  The one with the least possible choices
	int box, minCount, i;
	Group grp;
	Cell cell;
	int count;

		// -1 is kept when no empty cell exists, and -2 marks an empty cell with no candidates.
		nextCell = -1;
		forcedValue = -1;
		forced = false;
		// 20 is above any candidate count, so the first empty cell always replaces it.
		minCount = 20;

		// Look for a value that fits in only one cell of a box
		for (box = 0; box < 9; box++)
		{
			grp = boxes [box];
			if (grp.findSingle())
			{
				i = grp.foundIndex;
				nextCell = grp.cells [i].index;
				forcedValue = grp.foundValue;
				forced = true;
				return true;
			}
		}

		// No forced cells - lets find the open cells
		//  that have the least choices
		for (i = 0; i < 81; i++)
		{
			// Use the cell
			if ((cell = cells [i]).value == 0)
			{
				// find one less than this
				count = cell.candidateCount;
				// Bail on fail
				if (count == 0)
				{
					nextCell = -2;  // dead end
					return false;
				}
				if (count < minCount)
				{
					minCount = count;
					nextCell = i;
				}
				// Can't do better than one candidate
				if (minCount < 2) break;
			}
		}

		// Make it a forced value if there's only one choice for the cell
		if (nextCell >= 0)
		{
			if (minCount == 1)
			{
				forced = true;
				forcedValue = cells [nextCell].firstCandidate ();
			}
			return true;
		}

		return false;
	}


	final protected int findMostConstrained(boolean [][] cellList)
	{
	// Return the marked empty cell with the fewest candidates,
	//  -2 on a dead end, -1 if there is none
	int cr, cc, minCount, numRemaining, best;
	Cell cell;

		minCount = 20;
		best = -1;
		for (int i = 0; i < 81; i++)
		{
			cr = i % 9;
			cc = i /9;
			// Skip cells that aren't marked
			if ( !cellList [cr][cc]) continue;
			// Use the cell
			cell = cells [i];
			// Skip if already filled
			if (cell.value != 0) continue;
			// find one with least possible values
			numRemaining = cell.candidateCount;
			// Bail on fail
			if ( numRemaining == 0) return -2;  // dead end
			if ( numRemaining < minCount)
			{
				minCount = numRemaining;
				best = i;
			}
			// Can't do better than one candidate
			if (minCount < 2) break;
		}

		return best;
	}

	final public boolean fillBoard(boolean [][] cellList, int numLeft)
	{
	// Attempt to fill the grid according to the pre-selected cells
	int tries, i, v;
	Cell cell;
	boolean ok;

		// Is it a cancel?
		if (cancelled) return false;

		// Once enough cells are filled - give up if the board can't be solved
		if (emptyCells < 55)
		{
			if ( !solveWithLimit (true,400)) return false;
		}

		// All the chosen cells are filled - check for a single solution
		if ( numLeft == 0)
		{
			// If no solution - bail
			if ( !solveWithLimit(true,400)) return false;
			// This only runs once the board is known to be solvable.
			countSolutions ();
			// If only 1 solution - we're done, otherwise try another value
			if ( solutionCount == 1) return true;
			return false;
		}

		// Fill most constrained cell first
		i = findMostConstrained (cellList);
		if ( i == -2) return false;  // Dead end
		if ( i == -1) return true; // Filled

		// Use the cell
		cell = cells [i];
		// Start with a random value
		v = randomInt (9) + 1;

		// Cycle through all candidates
		for (tries = 1; tries <= 9; tries++)
		{
			// Try it if it's a candidate
			if (cell.canHold (v))
			{
				// Consume the value
				assignValue (i,v);
				// If that works fine - we're done
				ok = fillBoard (cellList,numLeft -1);
				if (ok) return true;
				// Stop if cancelled
				if (cancelled) return false;
				// backtrackCount is reset only per generatePuzzle attempt, so more than 5
				// backtracks in total abandons the attempt.
				if (backtrackCount > 5) return false;
				// BACKTRACK
				backtrackCount++;
				// Put back state
				undo ();
			}
			// Next value, wrapping after 9
			v++;
			if ( v == 10) v = 1;
		}
		return false;
	}

	/**
	 * With remove set, each level undoes its own assignment on success, so the board ends as it
	 * started and only the result is reported. On failure every assignment is undone.
	 */
	final public boolean fillRandom (boolean remove)
	{
	// Fills the empty cells with random values, backtracking
	//  until the board is solved or can't be solved
	// If remove == true, it also pulls the filled values back out
	int tries, i, v;
	Cell cell;
	boolean ok;

		// If we are limited, count down the attempts and bail when they run out
		if (useLimit)
		{
			// Each call spends one attempt, so with a limit of 400 the 400th call fails.
			attemptLimit--;
			if (attemptLimit == 0) return false;
		}

		// If the puzzle is solved - success, we're done
		if ( emptyCells == 0) return true;

		// Set next to the next cell to work on
		if (!selectNextCell ()) return false;
		cell = cells [nextCell];

		// If the cell is a forced value
		//  we can fill it and just proceed (no backtracking)
		if (forced)
		{
			// Consume the value
			assignValue (nextCell,forcedValue);
			// If that works fine - we're done
			ok = fillRandom (remove);
			if (ok)
			{
				// Whether we remove is based
				//  on what's passed in
				if (remove) undo();
				return true;
			}
			else
			{
				// Take the value back
				undo ();
				return false;
			}
		}

		// Get a random starting point to
		//  cycle through all the candidates
		v = randomInt (9) + 1;
		i = nextCell;

		// Cycle through all candidates
		for (tries = 1; tries <= 9; tries++)
		{
			// Try it if it's a candidate
			if (cell.canHold (v))
			{
				// Consume the value
				assignValue (i,v);
				// If that works fine - we're done
				ok = fillRandom (remove);
				if (ok)
				{
					if (remove) undo ();
					return true;
				}
				// Take the value back
				undo ();
				// Attempts already used up
				if (useLimit && attemptLimit < 1) return false;
			}
			// Next value, wrapping after 9
			v++;
			if ( v == 10) v = 1;
		}
		return false;
	}

	public final void resetBoard ()
	{
		for (int i = 0; i < 81; i++)
		{
			// Clear the filled cells
			if (cells [i].value != 0)
				cells [i].clearValue();
		}

		clearUndo();
		emptyCells = 81;
	}


	/**
	 * Tries the fewest-choice cell with values in random order and returns the first value that
	 * leaves the board solvable. Every trial is undone.
	 */
	final public Hint getHint()
	{
	// Get a hint cell and value
	int tries, value, i;
	Cell cell;

		// If it's not solveable - we're all done
		if ( !solveWithLimit (false,0)) return new Hint(false,-1,-1,0,false);
		// We might be done too
		if (emptyCells == 0) return new Hint(false,-1,-1,0,false);
		// if we can't select any more cells
		//  it's done
		if ( !selectNextCell ()) return new Hint(false,-1,-1,0,false);

		// Use the cell
		cell = cells [nextCell];
		if (forced)
		{
			// Return the forced hint
			return new Hint(true,nextCell % 9,nextCell /9,forcedValue,true);
		}
		else
		{
			// Start with something random
			value = randomInt (9) + 1;
			i = nextCell;
			// Walk through possible values
			for (tries = 1; tries <= 9; tries++)
			{
				// Is it a possibility?
				if (cell.canHold (value))
				{
					// Consume it
					assignValue (i,value);
					// If the solve succeeds - we're good - use it
					if (solveWithLimit (false,0))
					{
						// Roll back and return the hint
						undo ();
						// undo also moves column and row to this cell.
						return new Hint(true,i % 9,i /9,value,false);
					}
					else
					{
						undo ();
					}
				}
				// Go to next value and skip 0
				value++;
				if (value == 10) value = 1;
			}
		}

		return null;
	}

	public final boolean solveWithLimit (boolean limit,int limitCt)
	{
	// Attempt to solve the puzzle with a limit on the number of steps/attempts
		useLimit = limit;
		attemptLimit = limitCt;
		return fillRandom (true);
	}

	/**
	 * Clearing an empty cell or changing a fixed cell is refused. canHold is false for any filled
	 * cell, so checking a new value there needs the temporary clear that allowSlow permits.
	 */
	public final boolean trySetCell(int column, int row, int value, boolean allowSlow)
	{
	// Return true if the cell is settable
		int index, guess;
		boolean retval;

		index = row*9 + column;
		// Can't set defined items
		if (cells [index].fixed) return false;
		// Grab the current value
		guess = cells [index].value;
		// Empty cell - clearing it is refused, otherwise check the candidate
		if (guess == 0)
		{
			if (value == 0) return false;
			return cells [index].canHold (value);
		}
		// Filled cell - clearing it is allowed
		if (value == 0) return true;
		// Checking a filled cell needs a temporary clear
		if (!allowSlow) return false;
		// Clear the cell - then check the value
		assignValue (index,0);
		retval = cells [index].canHold (value);
		// Put the old value back
		undo ();
		return retval;
	}

	public final int getValue(int column, int row)
	{
	// Return the value of the current cell
		return cells [row*9 + column].value;
	}

	public final boolean isLocked(int column, int row)
	{
	// Return true if the cell is a locked cell
		return cells [row*9 + column].fixed;
	}

	public final boolean canUndo()
	{
	// Return true if we can undo some things

		if (undoCount <= 0) return false;
		return true;
	}

}
