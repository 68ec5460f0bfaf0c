package com.belsaria.dataaccess;

import com.belsaria.ws.WSClient;

import java.util.Hashtable;

/**
 * Each read posts a minimal SOAP 1.1 request to the URL given at construction.
 */
public class SoapDataAccess extends WSClient implements IDataAccess {

	public static final String REQUEST =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>"
		+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body/></soap:Envelope>";

	public SoapDataAccess(String url, String login, String password) {
		super(url, login, password);
	}

	/**
	 * Returns the raw SOAP response. A null response becomes an exception, never a null return.
	 */
	public synchronized String readString() throws Exception {
		String tmp = soapExecute("", REQUEST);
		if (tmp == null)
			throw new Exception("returnBuffer null");
		return tmp;
	}

	/**
	 * Malformed text gives a partial or empty table, not an exception.
	 */
	public synchronized Hashtable read() throws Exception {
		return DataAccess.read(readString());
	}
}
