/*
 * Fetches text with an HTTP GET through the inherited WSClient and parses it with DataAccess.read
 * into a name-to-value Hashtable.
 */
package com.belsaria.dataaccess;

import com.belsaria.ws.WSClient;

import java.util.Hashtable;

import org.apache.log4j.Category;

public class HttpGetDataAccess extends WSClient implements IDataAccess {

	private static final Category cat = Category.getInstance(HttpGetDataAccess.class.getName());

	public HttpGetDataAccess(String url) {
		this(url, null, null);
	}
	
	public HttpGetDataAccess(String url, String login, String password) {
		super(url, login, password);
	}
	
	
	public synchronized String readString() throws Exception {
		
		// A null body becomes an exception, so read never parses null.
		String tmp = httpGetExecute();
		if(tmp == null)
			throw new Exception("returnBuffer null");
		else
			return (tmp);
	}

	public synchronized Hashtable read() throws Exception {
		return ( DataAccess.read( readString() ));
	}
}
