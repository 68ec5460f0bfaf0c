package com.zentevo.framework;

import com.zentevo.data.IMultiData;

/**
 * A service holding named controls.
 */
public interface IService {

	/**
	 * Returns the value of the named control, or null when it has none.
	 */
	public String getStringValue(String control);

	/**
	 * Writes the value of the named control.
	 */
	public void setStringValue(String control, String value);

	/**
	 * Returns the configuration of the service.
	 */
	public IMultiData getConfig();
}
