package com.zentevo.framework;

import static org.junit.Assert.assertEquals;

import com.zentevo.template.AbstractService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The start: configuration file, typed lines, stop at the end of input.
 */
public class TFProcessTest {

	/**
	 * Typed lines write and read a control, and the end of input stops the services.
	 */
	@Test
	public void startRunsTypedLinesThenStopsServices() throws Exception {
		File conf = File.createTempFile("start", ".properties");
		conf.deleteOnExit();
		Files.write(conf.toPath(), ("PLC1.class=com.zentevo.services.plc.Plc\nPLC1.type=plc\n"
			+ "RECIPE.class=com.zentevo.services.recipe.RecipeService\n").getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		TFProcess.run(conf.getPath(), new BufferedReader(new StringReader("PLC1/A=5\nPLC1/A\n")), new PrintStream(out, true));

		assertEquals("PLC1/A=5", out.toString("UTF-8").trim());
		IService recipe = (IService) TFProcess.getProcess().getFinder().getObject("RECIPE");
		assertEquals("stopped back to READY", "0", recipe.getStringValue(AbstractService.STATE_CONTROL));
	}
}
