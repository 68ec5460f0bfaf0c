package com.belsaria.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

import recipeserver.RecipeServer;

/**
 * Reading recipe tables over HTTP and SOAP, and the tag parsing they rest on.
 */
public class DataAccessTest {

	private static final String TABLE =
		"<table><data><name>PLC1/A</name><value>1</value></data><data><name>PLC1/B</name><value>x y</value></data></table>";

	/**
	 * HTTP GET and SOAP read the table's pairs with basic authentication; without it the
	 * server refuses.
	 */
	@Test
	public void readsTableOverHttpAndSoapWithLogin() throws Exception {
		File folder = Files.createTempDirectory("tables").toFile();
		Files.write(new File(folder, "t.xml").toPath(), TABLE.getBytes("UTF-8"));
		HttpServer server = RecipeServer.start(0, folder, "user:pw");
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/t.xml";
			Hashtable expected = new Hashtable();
			expected.put("PLC1/A", "1");
			expected.put("PLC1/B", "x y");

			assertEquals(expected, new HttpGetDataAccess(url, "user", "pw").read());
			assertEquals(expected, new SoapDataAccess(url, "user", "pw").read());
			assertTrue(new SoapDataAccess(url, "user", "pw").readString().startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"));
			try {
				new HttpGetDataAccess(url).read();
				fail("read without login");
			} catch (IOException e) {
			}
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The forward-only reader throws on missing end tags and on a name after its data's end.
	 */
	@Test
	public void tagReaderRejectsMissingEndTagsAndNameAfterData() throws Exception {
		DataAccess d = new DataAccess();
		d.setBuffer("nothing");
		assertNull(d.readTable());

		String[] broken = {
			"<table><data><name>a</name><value>1</value></data>",
			"<table><data><name>a</name><value>1</value></table>",
			"<table><data></data><name>a</name><value>1</value></data></table>",
			"<table><data><name>a<value>1</value></data></table>" };
		for (int i = 0; i < broken.length; i++) {
			d.setBuffer(broken[i]);
			try {
				d.readTable();
				d.readData();
				d.readNextName();
				fail("accepted " + broken[i]);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * read() keeps the last value of a repeated name and stops at the first missing tag.
	 */
	@Test
	public void readStopsAtFirstMissingTagAndKeepsLastOfRepeatedName() {
		Hashtable h = DataAccess.read("<table><data><name>a</name><value>1</value></data>"
			+ "<data><name>a</name><value>2</value></data><data><name>b</name></data></table>");

		Hashtable expected = new Hashtable();
		expected.put("a", "2");
		assertEquals(expected, h);
	}
}
