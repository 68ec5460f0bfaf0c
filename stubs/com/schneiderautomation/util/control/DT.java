/*
 * Stand-in for the data type table of an outside control library that can't be had here. The
 * names and codes are this stub's own, chosen to fit RecipeService.testType.
 */
package com.schneiderautomation.util.control;

/**
 * Control data types by name.
 */
public class DT {

	private static final String[] NAMES = { "BOOL", "INT", "DINT", "REAL", "STRING" };
	private static final short[] CODES = { 1, 3, 5, 8, 9 };

	/**
	 * Returns the code of the named data type.
	 */
	public static short toDT(String name) {
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equalsIgnoreCase(name))
				return CODES[i];
		throw new IllegalArgumentException("Unknown data type " + name);
	}
}
