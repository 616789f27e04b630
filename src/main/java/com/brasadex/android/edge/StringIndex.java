package com.brasadex.android.edge;

/**
 * Declares one lookup that maps a string to an int index.
 */
public interface StringIndex
{
	public int indexOf(String s);
}
