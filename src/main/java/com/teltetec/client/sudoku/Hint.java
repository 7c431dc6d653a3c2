package com.teltetec.client.sudoku;

/* A hint is a cell and a value for it that keeps
   the puzzle solvable */

public final class Hint
{

	// True if a hint was found
	public boolean valid;
	// Column of the hinted cell
	public int x;
	// Row of the hinted cell
	public int y;
	// Value to place in the cell
	public int value;
	// True if the value is the only one the cell can take
	public boolean forced;

	public Hint (boolean valid,int x,int y,int value,boolean forced)
	{
	// Hold the hint as found by Sudoku.getHint
		this.valid = valid;
		this.x = x;
		this.y = y;
		this.value = value;
		this.forced = forced;
	}
}
