package com.belsaria.dataaccess;

import java.util.Hashtable;

/**
 * Source of a tag-delimited table, as raw text or as name-to-value pairs.
 */
public interface IDataAccess {
	
	/**
	 * Returns the raw XML response.
	 * 
	 * @return The raw XML response in a String object.
	 */	
	public String readString() throws Exception;
	
	/**
	 * Returns the data from the XML response.
	 * 
	 * @return The data from the XML response wrapped in a Hashtable.
	 */	
	public Hashtable read() throws Exception;

}
