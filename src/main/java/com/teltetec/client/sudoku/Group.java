package com.teltetec.client.sudoku;

/* A group tracks the candidates (possible values) for all
   the cells in the group (ie. a row, column or box) */

public final class Group
{

	/**
	 * The index is the value, so value v maps to bit v-1 and 9 uses 256. Value 0 maps to no bit,
	 * so calls with 0 test or change nothing.
	 */
	public static final int[] bitMasks = {0, 1, 2, 4, 8, 16, 32, 64,128,256};

	/**
	 * 511 sets all nine bits. A bit is cleared once its value is placed in any cell of this group.
	 */
	int candidates = 511;

	Cell[] cells = new Cell[9];
	int foundIndex;
	int foundValue;

	final public void addCell (Cell cell)
	{
	// Add a cell to a group - adding a cell to a group
	//  also adds the group to the cell
		for (int i = 0; i < 9; i++)
		{
		if (cells[i] == null)
			{
			cells[i] = cell;
			cell.addGroup (this);
			return;
			}
		}

	}

	/**
	 * foundIndex is a slot in this group's cells array, not a board index. All nine cells must
	 * have been added before this runs.
	 */
	final public boolean findSingle ()
	{
	// Return true if there is a value that fits
	//  in only one cell of the group.  The
	//  cell and value can be found in foundIndex
	//  and foundValue
	int possibles;

		for (int value = 1; value <= 9; value++)
			{
			if ((candidates & bitMasks[value]) > 0)
				{
				possibles = 0;
				for (int i = 0; i < 9; i++)
					{
					// See how many times the value can fit in the group
					//  bail out on the 2nd
					if (cells[i].canHold(value))
						{
						possibles++;
						foundIndex = i;
						if ( possibles == 2) break;
						}
					}

				if (possibles == 1)
					{
					// Only one cell can hold this value
					//  so we know this cell must be this value
					foundValue = value;
					return true;
					}
				}
			}

		return false;
	}

	final public void removeCandidate(int value)
	{
	// Remove a candidate value
	// Returns immediately if the group no longer
	//  contains the candidate
		if ((candidates & bitMasks[value]) == 0) return;
		// Remove the candidate from the group
		candidates &= ~bitMasks[value]&0x01FF;
		// Tell all the cells to remove the value too
		for (int i = 0; i < 9; i++) cells [i].removeCandidate (value);
	}

	final public void restoreCandidate(int value)
	{
	// Restore candidate - does nothing if the group already knows about
	//  the value - otherwise all the cells of the group are told about it
		// If we already know about this value - bail
		if ((candidates & bitMasks[value]) > 0) return;
		// Add the candidate to the group
		candidates |= bitMasks[value];
		// The group bit is set before the cells are told, because each cell rebuilds its
		// candidates from its groups' bits.
		for (int i = 0; i < 9; i++) cells [i].restoreCandidate (value);
	}
}
