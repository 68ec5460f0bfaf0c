/*
 * Stand-in for the value formatter of an outside control library that can't be had here. It
 * parses the value formats RecipeService.testType asks for: 1 a boolean, 2 an integer of the
 * control type's size, 5 a real; any other format takes the text as it is.
 */
package com.schneiderautomation.util.control;

/**
 * Parses written values for a control data type.
 */
public class FT {

	/**
	 * Returns the parsed value, or null when the text is not a value of that format.
	 */
	public static Object parseValue(String value, int format, short type) {
		try {
			switch (format) {
			case 1:
				if (value.equals("0") || value.equalsIgnoreCase("false"))
					return Boolean.FALSE;
				if (value.equals("1") || value.equalsIgnoreCase("true"))
					return Boolean.TRUE;
				return null;
			case 2:
				long l = Long.parseLong(value.trim());
				long max = (type == 3) ? Short.MAX_VALUE : Integer.MAX_VALUE;
				return (l < -max - 1 || l > max) ? null : new Long(l);
			case 5:
				return Double.valueOf(value.trim());
			default:
				return value;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
