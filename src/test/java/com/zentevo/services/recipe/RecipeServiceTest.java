package com.zentevo.services.recipe;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zentevo.data.MultiData;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.Channel;
import com.zentevo.template.AbstractService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import recipeserver.RecipeServer;

/**
 * The recipe service as the start joins it: a PLC, the channel, the finder and the stub recipe
 * server.
 */
public class RecipeServiceTest {

	private static File folder;
	private static HttpServer server;
	private TFProcess process;
	private IService plc;
	private IService recipe;

	@BeforeClass
	public static void startServer() throws Exception {
		folder = Files.createTempDirectory("recipes").toFile();
		write("speed.xml", "<table><data><name>PLC1/SPEED</name><value>120</value></data></table>");
		write("temp.xml", "<table><data><name>PLC1/TEMP</name><value>72.5</value></data></table>");
		write("bad.xml", "<table><data><name>PLC1/SPEED</name></data></table>");
		write("partial.xml", "<table><data><name>NOPE/A</name><value>1</value></data>"
			+ "<data><name>PLC1/OK</name><value>7</value></data></table>");
		server = RecipeServer.start(0, folder, "operator:secret");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@After
	public void stopProcess() throws Exception {
		process.stop();
	}

	private static void write(String name, String text) throws Exception {
		Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Starts a PLC and a recipe service with the service login and the given rows, where "R3."
	 * stands for row 3 and "URL/" for the stub server.
	 */
	private void start(String rows) throws Exception {
		File conf = File.createTempFile("recipe", ".properties");
		conf.deleteOnExit();
		String text = "PLC1.class=com.zentevo.services.plc.Plc\nPLC1.type=plc\n"
			+ "RECIPE.class=com.zentevo.services.recipe.RecipeService\nRECIPE.USER=operator\nRECIPE.PASSWORD=secret\n"
			+ rows.replaceAll("(?m)^R(\\d+)\\.", "RECIPE.WSDATA.ROWS.$1.")
				.replaceAll("URL/", "http://localhost:" + server.getAddress().getPort() + "/");
		Files.write(conf.toPath(), text.getBytes("UTF-8"));
		process = TFProcess.start(conf.getPath());
		plc = (IService) process.getFinder().getObject("PLC1");
		recipe = (IService) process.getFinder().getObject("RECIPE");
	}

	/**
	 * Writes a rising edge on a PLC control.
	 */
	private void rise(String control) {
		plc.setStringValue(control, "0");
		plc.setStringValue(control, "1");
	}

	/**
	 * Waits up to five seconds for a control to take a value, and returns its value then.
	 */
	private static String waitFor(IService service, String control, String value) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!value.equals(service.getStringValue(control)) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return service.getStringValue(control);
	}

	/**
	 * A rising trigger reads an HTTP recipe with the row's login and a SOAP recipe with the
	 * service's, writes their values and puts both status controls back to READY.
	 */
	@Test
	public void risingTriggerWritesHttpAndSoapRecipes() throws Exception {
		start("RECIPE.WSDATA.ROWS_COUNT=2\n"
			+ "R0.TRIGGER=PLC1/START\nR0.TYPE=RE\nR0.RECIPE_URL=URL/speed.xml\nR0.PROTOCOL=HTTP\n"
			+ "R0.USER=operator\nR0.PASSWORD=secret\nR0.ACTION_STATUS=PLC1/S0\n"
			+ "R1.TRIGGER=PLC1/START\nR1.TYPE=RE\nR1.RECIPE_URL=URL/temp.xml\nR1.PROTOCOL=SOAP\nR1.ACTION_STATUS=PLC1/S1\n");
		rise("START");

		assertEquals("120", waitFor(plc, "SPEED", "120"));
		assertEquals("72.5", waitFor(plc, "TEMP", "72.5"));
		assertEquals("0", waitFor(plc, "S0", "0"));
		assertEquals("0", waitFor(plc, "S1", "0"));
		assertEquals("2", waitFor(recipe, "recipe sended", "2"));
		assertEquals("2", recipe.getStringValue("Trigger received"));
	}

	/**
	 * Each failing recipe sets its own code on its status control; the other pairs of a
	 * recipe with an unwritable name are still written.
	 */
	@Test
	public void failingRecipesSetTheirStatusCodes() throws Exception {
		start("RECIPE.WSDATA.ROWS_COUNT=6\n"
			+ "R0.TRIGGER=PLC1/T\nR0.TYPE=RE\nR0.RECIPE_URL=URL/temp.xml\nR0.PROTOCOL=FTP\nR0.ACTION_STATUS=PLC1/S0\n"
			+ "R1.TRIGGER=PLC1/T\nR1.TYPE=RE\nR1.ACTION_STATUS=PLC1/S1\n"
			+ "R2.TRIGGER=PLC1/T\nR2.TYPE=RE\nR2.RECIPE_URL=URL/speed.xml\nR2.USER=operator\nR2.PASSWORD=wrong\nR2.ACTION_STATUS=PLC1/S2\n"
			+ "R3.TRIGGER=PLC1/T\nR3.TYPE=RE\nR3.RECIPE_URL=URL/missing.xml\nR3.ACTION_STATUS=PLC1/S3\n"
			+ "R4.TRIGGER=PLC1/T\nR4.TYPE=RE\nR4.RECIPE_URL=URL/bad.xml\nR4.ACTION_STATUS=PLC1/S4\n"
			+ "R5.TRIGGER=PLC1/T\nR5.TYPE=RE\nR5.RECIPE_URL=URL/partial.xml\nR5.ACTION_STATUS=PLC1/S5\n");
		rise("T");

		assertEquals("6", waitFor(recipe, "error counter", "6"));
		String[] codes = { "60", "60", "62", "62", "63", "61" };
		for (int i = 0; i < codes.length; i++)
			assertEquals("row " + i, codes[i], plc.getStringValue("S" + i));
		assertEquals("7", plc.getStringValue("OK"));
		assertEquals(null, plc.getStringValue("SPEED"));
	}

	/**
	 * The service stays in error until every recipe that failed has succeeded.
	 */
	@Test
	public void serviceStaysInErrorUntilEveryFailedRecipeSucceeds() throws Exception {
		start("RECIPE.WSDATA.ROWS_COUNT=2\n"
			+ "R0.TRIGGER=PLC1/T0\nR0.TYPE=RE\nR0.RECIPE_URL=URL/late0.xml\nR0.ACTION_STATUS=PLC1/S0\n"
			+ "R1.TRIGGER=PLC1/T1\nR1.TYPE=RE\nR1.RECIPE_URL=URL/late1.xml\nR1.ACTION_STATUS=PLC1/S1\n");
		rise("T0");
		rise("T1");
		assertEquals("2", waitFor(recipe, "error counter", "2"));

		write("late0.xml", "<table><data><name>PLC1/A</name><value>1</value></data></table>");
		rise("T0");
		assertEquals("1", waitFor(plc, "A", "1"));
		assertEquals("0", waitFor(plc, "S0", "0"));
		Thread.sleep(100);
		assertEquals("62", recipe.getStringValue(AbstractService.STATE_CONTROL));

		write("late1.xml", "<table><data><name>PLC1/B</name><value>2</value></data></table>");
		rise("T1");
		assertEquals("0", waitFor(recipe, AbstractService.STATE_CONTROL, "0"));
	}

	/**
	 * Start sets the status control to READY, and after stop a trigger reads nothing; a service
	 * without WSDATA records the error and still starts and stops.
	 */
	@Test
	public void stopUnsubscribesAndServiceWithoutWsdataRuns() throws Exception {
		start("RECIPE.WSDATA.ROWS_COUNT=1\n"
			+ "R0.TRIGGER=PLC1/START\nR0.TYPE=RE\nR0.RECIPE_URL=URL/speed.xml\nR0.ACTION_STATUS=PLC1/S0\n");
		assertEquals("0", plc.getStringValue("S0"));
		process.stop();
		rise("START");
		assertEquals("0", recipe.getStringValue("Trigger received"));

		start("");
		assertEquals("Service Configuration Error ", recipe.getStringValue("Last error"));
	}

	/**
	 * NY fires on any change, RE on a rise, FE on a fall, none before a first good value, and
	 * any other type when the quality goes from good to bad.
	 */
	@Test
	public void triggerTypesFireOnTheirChange() throws Exception {
		start("RECIPE.WSDATA.ROWS_COUNT=4\n"
			+ "R0.TRIGGER=PLC1/NY\nR0.TYPE=NY\nR0.RECIPE_URL=URL/speed.xml\n"
			+ "R1.TRIGGER=PLC1/RE\nR1.TYPE=RE\nR1.RECIPE_URL=URL/speed.xml\n"
			+ "R2.TRIGGER=PLC1/FE\nR2.TYPE=FE\nR2.RECIPE_URL=URL/speed.xml\n"
			+ "R3.TRIGGER=PLC1/Q\nR3.TYPE=QUALITY\nR3.RECIPE_URL=URL/speed.xml\n");
		Channel c = process.getChannel();
		String[][] steps = {
			// topic, value, quality, triggers received after it
			{ "PLC1/NY", "1", "0", "0" }, { "PLC1/NY", "2", "1", "0" }, { "PLC1/NY", "2", "1", "0" },
			{ "PLC1/NY", "3", "1", "1" },
			{ "PLC1/RE", "1", "1", "1" }, { "PLC1/RE", "2", "1", "2" }, { "PLC1/RE", "1", "1", "2" },
			{ "PLC1/FE", "1", "1", "2" }, { "PLC1/FE", "0", "1", "3" }, { "PLC1/FE", "1", "1", "3" },
			{ "PLC1/Q", "1", "1", "3" }, { "PLC1/Q", "1", "0", "4" }, { "PLC1/Q", "1", "0", "4" } };
		for (int i = 0; i < steps.length; i++) {
			c.publish(steps[i][0], new MultiData(steps[i][1], Integer.parseInt(steps[i][2])));
			assertEquals("step " + i, steps[i][3], recipe.getStringValue("Trigger received"));
		}
	}
}
