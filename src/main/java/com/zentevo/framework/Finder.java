package com.zentevo.framework;

import java.util.Hashtable;

/**
 * Finds the services of the process by name.
 */
public class Finder {

	private Hashtable objects = new Hashtable();

	/**
	 * Registers an object under a name.
	 */
	public void register(String name, Object object) {
		objects.put(name, object);
	}

	/**
	 * Returns the object registered under the name, or null when there is none.
	 */
	public Object getObject(String name) {
		return (name == null) ? null : objects.get(name);
	}
}
