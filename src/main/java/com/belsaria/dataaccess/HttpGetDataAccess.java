package com.belsaria.dataaccess;

import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * Each read issues a fresh GET to the URL given at construction.
 */
public class HttpGetDataAccess extends com.belsaria.ws.WSClient implements com.belsaria.dataaccess.IDataAccess {

	private static final Category cat;
	
    static Class class$(String className) {
        try { return Class.forName(className); }
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }

	static Class class$com$belsaria$dataaccess$HttpGetDataAccess;

	static {
		cat = Category.getInstance((class$com$belsaria$dataaccess$HttpGetDataAccess == null ? (class$com$belsaria$dataaccess$HttpGetDataAccess = class$("com.belsaria.dataaccess.HttpGetDataAccess")) : class$com$belsaria$dataaccess$HttpGetDataAccess).getName());
	}

	public HttpGetDataAccess(String url) {
		this(url, null, null);
	}
	
	public HttpGetDataAccess(String url, String login, String password) {
		super(url, login, password);
	}
	
	
	/**
	 * Synchronized because the superclass keeps the current connection in a single field. A null
	 * response becomes an exception, never a null return.
	 */
	public synchronized String readString() throws Exception {
		
		String tmp = null;

		tmp = httpGetExecute();
		if(tmp == null)
			throw new Exception("returnBuffer null");
		else
			return (tmp);
	}

	/**
	 * Malformed text gives a partial or empty table, not an exception.
	 */
	public synchronized Hashtable read() throws Exception {
		return ( com.belsaria.dataaccess.DataAccess.read( readString() ));
	}
}
