package com.zentevo.template;

import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Base of the services: a name, a configuration, controls kept in memory and a thread running
 * run() between start and stop. Statistics and the service state are kept as controls too, and
 * logged.
 */
public abstract class AbstractService implements IService, Runnable {

	private final static Category cat = Category.getInstance(AbstractService.class.getName());

	/** Name of the control holding the service state set by setError. */
	public final static String STATE_CONTROL = "STATE";

	protected IMultiData config;
	protected volatile boolean stopThread = false;

	private String name;
	private Map controls = Collections.synchronizedMap(new HashMap());
	private Thread thread;

	/**
	 * Hands the service its name and configuration.
	 */
	public void configure(String name, IMultiData config) {
		this.name = name;
		this.config = config;
	}

	/**
	 * Prepares the service.
	 */
	public void init() throws OperatingModeException, TechnicalException {
		cat.debug(name + " initialised");
	}

	/**
	 * Runs run() on a thread of its own.
	 */
	public void start() throws OperatingModeException, TechnicalException {
		stopThread = false;
		thread = new Thread(this, name);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Asks the thread to stop and wakes it.
	 */
	public void stop() throws OperatingModeException, TechnicalException {
		stopThread = true;
		if (thread != null)
			thread.interrupt();
	}

	/**
	 * The work of the service between start and stop; a service with none returns at once.
	 */
	public void run() {
	}

	/**
	 * Records a statistic of the service as a control and logs it.
	 */
	public void addStatistic(int nb, String statName, String value) {
		controls.put(statName, value);
		cat.info(name + " statistic " + nb + " " + statName + ": " + value);
	}

	/**
	 * Sets the service state and logs it when it changes.
	 */
	public void setError(int state) {
		Object old = controls.put(STATE_CONTROL, Integer.toString(state));
		if (!Integer.toString(state).equals(old))
			cat.info(name + " state: " + state);
	}

	/**
	 * Returns the value of the named control, or null when it has none.
	 */
	public String getStringValue(String control) {
		return (String) controls.get(control);
	}

	/**
	 * Writes the named control and publishes the new value on the channel under NAME/CONTROL.
	 */
	public void setStringValue(String control, String value) {
		controls.put(control, value);
		TFProcess.getProcess().getChannel().publish(name + "/" + control, new MultiData(value, 1));
	}

	/**
	 * Returns the configuration of the service.
	 */
	public IMultiData getConfig() {
		return config;
	}
}
