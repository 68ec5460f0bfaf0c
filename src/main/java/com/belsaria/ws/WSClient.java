package com.belsaria.ws;

import com.zentevo.util.BASE64Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds one connection field that is replaced on each request and cleared after it, so one
 * instance must not run two requests at once.
 */
public class WSClient {
	
	private String m_URL; 							// Web Service URL
	private String m_Authentication; 				// login:password for basic authentication
	
	private HttpURLConnection m_HttpConn = null;	// Current connection

	private boolean keepAlive = false;

	/**
	 * The constructor expects the URL where the Web Service 
	 * can be found.
	 * <p>
	 * Use the soapExecute and httpGetExecute methods to execute
	 * the request and receive the response.
	 * 
	 * @param strURL url where the Web Service can be found
	 */
	public WSClient(String strURL) {
		this(strURL, null, null);
	}

	/**
	 * The constructor expects the URL where the Web Service 
	 * can be found and the login parameters if needed
	 * <p>
	 * Use the soapExecute and httpGetExecute methods to execute
	 * the request and receive the response.
	 * <p>
	 * 
	 * @param strURL		url where the Web Service can be found
	 * @param strLogin		the login of the user
	 * @param strPassword	the password of the user
	 */
	public WSClient(String strURL, String strLogin, String strPassword) {
		m_URL = strURL;
		
				
		// Basic authentication is sent only with a non-empty login. A null password becomes the
		// text "null" after the colon.
		if (strLogin != null && !strLogin.equals(""))
			m_Authentication = strLogin + ":" + strPassword;
	}
	
	/**
	 * Sends the SOAP request to the URL, reads the response
	 * and closes the connection.
	 * 
	 * @param action SOAP action to send to the Web Service
	 * @param request XML message to send to the Web Service
	 * @return XML response sent by the Web Service
	 */
	public String soapExecute(String action, String request) throws Exception {
		// The connection is closed even when sending or reading fails.
		try {
			sendSoapRequest(action, request);
			return getResponseData();
		}
		finally {
			closeHttpConnection();
		}
	}

	public String httpGetExecute() throws Exception {
		try {
			sendHttpGetRequest();
			return getResponseData();
		}
		finally {
			closeHttpConnection();
		}
	}

	/**
	 * sendSoapRequest encodes the authentication if there is one and
	 * sets all the HTTP header. Then it sends the XML message to
	 * the URL.
	 * @param action SOAP action to send to the Web Service
	 * @param XMLRequest XML message to send to the Web Service
	 */
	private void sendSoapRequest(String action, String XMLRequest) throws IOException {
		
		OutputStream stmOut = null;	// Request output stream
		try {
			URL url = null;				// Connection url
			byte[] out;					// Byte version of the XML Message
			
			url = new URL(m_URL);
			
			// Get a HTTP URL connection
			m_HttpConn = (HttpURLConnection)url.openConnection();

			// Tries the charset name "UTF8" first and falls back to "UTF-8" if that name is
			// rejected.
			try {
				out = XMLRequest.getBytes("UTF8");
			}
			catch (Exception e) {
				out = XMLRequest.getBytes("UTF-8");
			}
			m_HttpConn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			m_HttpConn.setRequestProperty("SOAPAction", "\"" + action + "\"");
			// The length counts encoded bytes, not characters.
			m_HttpConn.setRequestProperty("Content-Length", String.valueOf(out.length));


			if (m_Authentication != null)
				m_HttpConn .setRequestProperty("Authorization", "Basic " + new BASE64Encoder().encode(m_Authentication.getBytes()));
			
			m_HttpConn.setRequestMethod("POST");
			m_HttpConn.setDoOutput(true);

			m_HttpConn.setDoInput(true);

			m_HttpConn.setUseCaches(false);

			stmOut = m_HttpConn.getOutputStream();

			// Send request to HTTP
			stmOut.write(out);
			stmOut.flush();
		}
		finally {
			if (stmOut != null)
				stmOut.close();
		}
	}
	
	/**
	 * Only prepares the connection. The request goes out when getResponseData opens the input
	 * stream.
	 */
	private void sendHttpGetRequest() throws IOException, Exception {
		
		URL url = null;				// Connection url
			
		if (m_URL == null) {
			throw new Exception("HTTP GET null null");
		}
			url = new URL(m_URL);
			
			// Get a HTTP URL connection
			m_HttpConn = (HttpURLConnection)url.openConnection();

			if (m_Authentication != null)
				m_HttpConn .setRequestProperty("Authorization", "Basic " + new BASE64Encoder().encode(m_Authentication.getBytes()));
			
			m_HttpConn.setRequestMethod("GET");
			m_HttpConn.setDoOutput(false);
			m_HttpConn.setDoInput(true);
			m_HttpConn.setUseCaches(false);
	}


	/** 
	 * Disconnects the HTTP connection when keep-alive was set
	 * and drops the reference to it
	 */
	private void closeHttpConnection() {
		// Disconnects only when the last response announced keep-alive. Errors are ignored, and
		// the field is cleared in every case.
		try {
			if (keepAlive == true && m_HttpConn != null)
				m_HttpConn.disconnect();
		}
		catch (Throwable t) {
		}
		m_HttpConn = null;
	}
	
	/**
	 * Take the HTTP response and process it into 
	 * a nice string
	 * 
	 * @return String containing the response
	 */
	private String getResponseData() throws Exception {
		
		InputStream stmInput = null;				// Response stream input
		InputStreamReader readerInput = null; 		// Reader for input steam
		BufferedReader strReader = null; 			// Reader for the Response
		
		StringBuffer strXmlOutput = new StringBuffer(); // Contains all the Reader response

		String strLine = null;				
		
		try {
			// Get the stream from the connection object
			// to get the HTTP stream
			try {
				// A failure on the first call is retried once; a second failure propagates.
				stmInput = m_HttpConn.getInputStream();	
			} catch(Exception e){
				stmInput = m_HttpConn.getInputStream();	
			}
			
			Thread.sleep(1);
			try {
				readerInput = new InputStreamReader(stmInput, "UTF8");
			}
			// Fall back to the dashed charset name
			catch (Exception e) {
				readerInput = new InputStreamReader(stmInput, "UTF-8");
			}
			// Lines are joined without their line breaks, so "a\nb" comes back as "ab".
			strReader = new BufferedReader(readerInput);	
			
			// Read each line of the Buffer
			while ((strLine = strReader.readLine()) != null)
				strXmlOutput.append(strLine);

			// Test if keep-alive is set in the header
			testConnectionKeepAlive();
			
			return strXmlOutput.toString();
		}
		finally {
			// always close these open readers and input
			// streams
			
			if (strReader != null)
				strReader.close();
			if (readerInput != null)
				readerInput.close();
			if (stmInput != null)
				stmInput.close();
		}
	}
	
	/**
	 * Test if keep alive is in the header
	 */
	private void testConnectionKeepAlive()
	{
		String strType = null;			// Header type (String) format
		String strValue = null;

		// Reset on each response so an earlier keep-alive does not carry over. Header keys are
		// read from index 1 because index 0 is the status line, which has no key.
		keepAlive = false;
		
		//Iterate to the next header
		for(int i = 1;(strType = m_HttpConn.getHeaderFieldKey(i)) != null; i++) {			
			
			// Look for the type of data connection
			if(strType.equalsIgnoreCase("Connection")) {
			
				// Get the connection value
				strValue = m_HttpConn.getHeaderField(i);
				
				// If several Connection headers arrive, any single keep-alive is enough.
				if(strValue.equalsIgnoreCase("keep-alive")) {				
					keepAlive = true;
				}
			}
		}
	}
}
