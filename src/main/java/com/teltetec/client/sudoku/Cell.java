package com.teltetec.client.sudoku;

/* A cell tracks the candidates (possible values)
   for a single cell remaining in the puzzle */

public final class Cell
{

	// Each cell references the 3 groups its used in (row, col, box)
	Group [] groups = new Group [3];
	//  The index of the cell in the puzzle
	int index;
	// A bit map of the candidates for this cell
	int candidates = 511;  // 0x01FF
	/**
	 * The count moves by one per change, so each call may change at most one candidate bit.
	 */
	int candidateCount = 9;
	// True if this cell was part of the original puzzle and not user entered (or computed)
	public boolean fixed = false;
	// Value of the cell - 0 if empty
	public int value;

	public Cell (int index,int column,int row)
	{
	// Finish initializing the cell
		this.index = index;
	}

	public final void removeCandidate(int value)
	{
		// If the cell no longer knows about the candidate - don't bother removing it
		if ((candidates & Group.bitMasks[value]) == 0) return;

		// We only have to check if we need to remove the candidate
		//  if one of the groups that we participate in has removed it
		int test = groups [0].candidates & groups [1].candidates & groups [2].candidates;
		if (test != candidates)
			{
			candidateCount--;
			candidates = test;
			}
	}

	public final void restoreCandidate(int value)
	{
		// We only have to check if we need to restore the candidate
		//  if one of the groups that we participate in has restored it
		int test = groups [0].candidates & groups [1].candidates & groups [2].candidates;
		if (test != candidates)
			{
			candidateCount++;
			candidates = test;
			}
	}

	/**
	 * Slots fill in call order. initGroups adds the column, then the row, then the box.
	 */
	public final void addGroup (Group group)
	{
	// Add a group to the cell - called by the group
	//  when the cell is added to it

		for (int i = 0; i < 3; i++)
		{
			if (groups[i] == null)
			{
				 groups[i] = group;
				 return;
			}
		}
	}

	public final void setValue (int value)
	{
	// Set the value for the cell.  This will become the cells value
	//  and will be removed from the candidate lists of all the
	//  cell groups
		this.value = value;
		groups [0].removeCandidate (value);
		groups [1].removeCandidate (value);
		groups [2].removeCandidate (value);
	}

	public final boolean canHold (int value)
	{
	// Return true if cell can hold the value - false otherwise
		// If a value has been assigned - we can't hold the value
		if (this.value != 0) return false;
		return ((candidates & Group.bitMasks[value]) > 0);
	}

	public final int firstCandidate()
	{
	// Return the first candidate for the cell (or -1 if there is none)
		for (int n = 1; n <= 9; n++) if (canHold(n)) return n;
		return -1;
	}

	public final void clearValue ()
	{
	// Remove a value from the cell
	int value;
		value = this.value;
		// Set the value back to 0
		this.value = 0;
		// Restore the value into the valid groups
		for (int i = 0; i < 3; i++) groups [i].restoreCandidate (value);
	}

}
