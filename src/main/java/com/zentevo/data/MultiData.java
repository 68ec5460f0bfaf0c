package com.zentevo.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a data tree: an optional text value with its quality, and named entries. The map
 * takes a null key.
 */
public class MultiData implements IMultiData, IData {

	private Map map = new HashMap();
	private String value;
	private int quality = 1;

	/**
	 * Creates an empty node with no value.
	 */
	public MultiData() {
	}

	/**
	 * Creates a node holding a value of the given quality (1 good, 0 bad).
	 */
	public MultiData(String value, int quality) {
		this.value = value;
		this.quality = quality;
	}

	/**
	 * Returns the value parsed as a number.
	 */
	public double getDouble() {
		return Double.parseDouble(value.trim());
	}

	/**
	 * Returns the quality of the value.
	 */
	public int getQuality() {
		return quality;
	}

	/**
	 * Returns the value of the named entry, or null when there is none.
	 */
	public String getString(String key) {
		MultiData d = (MultiData) map.get(key);
		return (d == null) ? null : d.value;
	}

	/**
	 * Returns the value of the named entry as an int.
	 */
	public int getInt(String key) {
		return Integer.parseInt(getString(key).trim());
	}

	/**
	 * Returns the named entry, or null when there is none.
	 */
	public IData getData(String key) {
		return (IData) map.get(key);
	}

	/**
	 * Stores an entry under the given name, which may be null.
	 */
	public void setData(String key, IData data) {
		map.put(key, data);
	}

	/**
	 * Returns the entries by name.
	 */
	public Map getMap() {
		return map;
	}

	/**
	 * Returns the value of this node.
	 */
	public String toString() {
		return value;
	}
}
