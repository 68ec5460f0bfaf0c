package com.zentevo.data;

/**
 * A value as the channel delivers it, with its quality.
 */
public interface IData {

	/**
	 * Returns the value as a number.
	 */
	public double getDouble();

	/**
	 * Returns the quality of the value: 1 good, 0 bad.
	 */
	public int getQuality();
}
