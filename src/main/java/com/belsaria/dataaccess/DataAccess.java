/*
 * Reads and writes a flat tag format in which a table holds data entries, each with one name and
 * one value. setBuffer loads returnBuffer, then readTable, readData, readNextName and
 * readNextValue each search it from the start and cut it past the tag they find, so they must be
 * called in that nesting order. The static read and write convert between such text and a
 * Hashtable without touching returnBuffer.
 */
package com.belsaria.dataaccess;

import java.util.Enumeration;
import java.util.Hashtable;

public class DataAccess {

	
	public static final String TABLE_TAG = "<table>",						
							   TABLE_ENDTAG = "</table>",
							   DATA_TAG 	= "<data>",
							   DATA_ENDTAG 	= "</data>",
							   NAME_TAG 	= "<name>",
							   NAME_ENDTAG 	= "</name>",
							   VALUE_TAG 	= "<value>",
							   VALUE_ENDTAG = "</value>",
							   HEADER 		= "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
	
	/**
	 * Unread remainder of the input; each reader shrinks it from the front.
	 */
	public String returnBuffer;
	
	
	public void setBuffer(String buffer) {
		returnBuffer = buffer;
	}
	
	public String readTable() throws Exception {
		int i = returnBuffer.indexOf(TABLE_TAG);
		if (i < 0)
			return null;				// no table, not error
		// The returned table body is not cut from the buffer, so later readers still see the
		// closing table tag.
		returnBuffer = returnBuffer.substring(i + TABLE_TAG.length());	// remove read characters
		i = returnBuffer.indexOf(TABLE_ENDTAG);
		if (i < 0)
			throw new Exception(TABLE_ENDTAG + " missing");					// no table end tag, error
		return returnBuffer.substring(0, i);
	}
	
	public String readData() throws Exception {
		int i = returnBuffer.indexOf(DATA_TAG);
		if (i < 0) {
			// With no further data tag, a remaining table end tag means the entries are exhausted;
			// otherwise the input is malformed.
			if (returnBuffer.indexOf(TABLE_ENDTAG) < 0)
				throw new Exception(DATA_TAG + " missing");	// table not over but no data tag, error
			return null;
		}
		returnBuffer = returnBuffer.substring(i + DATA_TAG.length());	// remove read characters
		int j = returnBuffer.indexOf(DATA_ENDTAG);
		if (j < 0)
			throw new Exception(DATA_ENDTAG + " missing");					// no data end tag, error
		
		// Another data tag before the closing data tag means the current entry was never closed.
		int k = returnBuffer.substring(0, j).indexOf(DATA_TAG);
		if (k >= 0 && k < j)
			throw new Exception(DATA_ENDTAG + " missing");					// no data end tag, error
		
		return returnBuffer.substring(0, j);
	}
	
	public String readNextName() throws Exception {
		int endData = returnBuffer.indexOf(DATA_ENDTAG);
		if (endData < 0)
			throw new Exception(DATA_ENDTAG + " missing");					// no data end tag, error
		
		int i = returnBuffer.indexOf(NAME_TAG);
		if (i < 0)
			return null;				// no name tag, not error
		
		// A name tag found past the data end tag would belong to a later entry, so it is rejected.
		if (i >= endData)
			throw new Exception(NAME_TAG + " after " + DATA_ENDTAG);
		
		returnBuffer = returnBuffer.substring(i + NAME_TAG.length());	// remove read characters
		i = returnBuffer.indexOf(NAME_ENDTAG);
		if (i < 0)
			throw new Exception(NAME_ENDTAG + " missing");					// no name end tag, error

		if (i >= returnBuffer.indexOf(DATA_ENDTAG))
			throw new Exception(NAME_ENDTAG + " after " + DATA_ENDTAG);
		
		// The value tag must follow the closing name tag; the buffer is left at the name's text so
		// readNextValue can still find that value tag.
		int j = returnBuffer.indexOf(VALUE_TAG);
		if (j < 0)
			throw new Exception(VALUE_TAG + " missing");					// no value tag, error
		if (j <= i)
			throw new Exception(NAME_ENDTAG + " after " + VALUE_TAG);
		
		return returnBuffer.substring(0, i);
	}
	
	public String readNextValue() throws Exception {
		int endData = returnBuffer.indexOf(DATA_ENDTAG);
		if (endData < 0)
			throw new Exception(DATA_ENDTAG + " missing");					// no data end tag, error
		
		int i = returnBuffer.indexOf(VALUE_TAG);
		if (i < 0)
			return null;				// no value tag, not error
		
		if (i >= endData)
			throw new Exception(VALUE_TAG + " after " + DATA_ENDTAG);
		
		returnBuffer = returnBuffer.substring(i + VALUE_TAG.length());	// remove read characters
		i = returnBuffer.indexOf(VALUE_ENDTAG);
		if (i < 0)
			throw new Exception(VALUE_ENDTAG + " missing");					// no value end tag, error
		if (i >= returnBuffer.indexOf(DATA_ENDTAG))
			throw new Exception(VALUE_ENDTAG + " after " + DATA_ENDTAG);
		
		return returnBuffer.substring(0, i);
	}

	/**
	 * Each pass finds the next data tag, then its name and value, and continues from the text
	 * after the value tag; any missing tag ends the scan and returns the pairs found so far. For
	 * "<data><name>a</name><value>1</value></data>" the map gets a mapped to 1, and a repeated
	 * name keeps its last value.
	 */
	static Hashtable read(String s) {
		String data = null, name = null, value = null;
		Hashtable h = new Hashtable();
		
		while (true) {
			int i = s.indexOf(DATA_TAG);
			if (i < 0)
				return h;
			data = s.substring(i + DATA_TAG.length());
			i = data.indexOf(NAME_TAG);
			if (i < 0)
				return h;
			data = data.substring(i + NAME_TAG.length());
			i = data.indexOf(NAME_ENDTAG);
			if (i < 0)
				return h;
			name = data.substring(0, i);
			i = data.indexOf(VALUE_TAG);
			if (i < 0)
				return h;
			value = data.substring(i + VALUE_TAG.length());
			i = value.indexOf(VALUE_ENDTAG);
			if (i < 0)
				return h;
			h.put(name, value.substring(0, i));
			s = value;
		}
	}
	
	static String write(Hashtable data) {
		String s = null;
		
		s = DataAccess.HEADER + "\n";
		s += DataAccess.TABLE_TAG;
		
		String key, value;
		// Hashtable enumeration order is unspecified, so entry order in the output can vary; keys
		// and values must be Strings or the casts throw.
		Enumeration e = data.keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			value = (String) data.get(key);
			s += "\t";
			s += DataAccess.DATA_TAG; 
				s += DataAccess.NAME_TAG; 
					s += key;
				s += DataAccess.NAME_ENDTAG; 
				s += DataAccess.VALUE_TAG; 
					s += value;
				s += DataAccess.VALUE_ENDTAG;
			s += DataAccess.DATA_ENDTAG;
			s += "\n";
		}
		
		s += DataAccess.TABLE_ENDTAG;
					
		return s;
	}

}
