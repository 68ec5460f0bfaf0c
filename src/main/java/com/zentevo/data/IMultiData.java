package com.zentevo.data;

import java.util.Map;

/**
 * A tree of named data.
 */
public interface IMultiData {

	/**
	 * Returns the text value of the named entry, or null when there is none.
	 */
	public String getString(String key);

	/**
	 * Returns the named entry, or null when there is none.
	 */
	public IData getData(String key);

	/**
	 * Stores an entry under the given name, which may be null.
	 */
	public void setData(String key, IData data);

	/**
	 * Returns the entries by name.
	 */
	public Map getMap();
}
