package com.zentevo.framework;

import com.zentevo.data.MultiData;
import com.zentevo.orb.space.Channel;
import com.zentevo.orb.space.Topic;
import com.zentevo.template.AbstractService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * The one process: its channel, its finder of services by name, and the start that creates the
 * services of a configuration file and runs them.
 */
public class TFProcess {

	private static TFProcess process = new TFProcess();

	private Channel channel = new Channel();
	private Finder finder = new Finder();
	private List services = new ArrayList();

	/**
	 * Returns the process.
	 */
	public static TFProcess getProcess() {
		return process;
	}

	/**
	 * Returns the channel of the process.
	 */
	public Channel getChannel() {
		return channel;
	}

	/**
	 * Returns the finder of the services of the process.
	 */
	public Finder getFinder() {
		return finder;
	}

	/**
	 * Loads a configuration file into a new process: each top-level name with a class key is a
	 * service, which is created, handed its name and configuration and registered; then each
	 * service is initialised, then each is started.
	 */
	public static TFProcess start(String file) throws Exception {
		Properties props = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		MultiData root = new MultiData();
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			MultiData node = root;
			StringTokenizer st = new StringTokenizer(key, ".");
			String part = st.nextToken();
			while (st.hasMoreTokens()) {
				MultiData child = (MultiData) node.getData(part);
				if (child == null) {
					child = new MultiData();
					node.setData(part, child);
				}
				node = child;
				part = st.nextToken();
			}
			node.setData(part, new MultiData(props.getProperty(key).trim(), 1));
		}
		process = new TFProcess();
		Iterator names = new TreeSet(root.getMap().keySet()).iterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			MultiData conf = (MultiData) root.getData(name);
			if (conf.getString("class") == null)
				continue;
			AbstractService service = (AbstractService) Class.forName(conf.getString("class")).newInstance();
			service.configure(name, conf);
			process.finder.register(name, service);
			process.services.add(service);
		}
		for (int i = 0; i < process.services.size(); i++)
			((AbstractService) process.services.get(i)).init();
		for (int i = 0; i < process.services.size(); i++)
			((AbstractService) process.services.get(i)).start();
		return process;
	}

	/**
	 * Stops every service of the process.
	 */
	public void stop() throws Exception {
		for (int i = 0; i < services.size(); i++)
			((AbstractService) services.get(i)).stop();
	}

	/**
	 * Starts the services of the configuration file, then reads typed lines until the input
	 * ends: DEVICE/CONTROL=VALUE writes that control as the PLC would, DEVICE/CONTROL prints
	 * DEVICE/CONTROL=VALUE. At the end of the input every service is stopped.
	 */
	public static void run(String file, BufferedReader in, PrintStream out) throws Exception {
		TFProcess p = start(file);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			int i = line.indexOf('=');
			String topic = (i < 0) ? line : line.substring(0, i);
			IService service = (IService) p.finder.getObject(Topic.deviceTopicOfControl(topic));
			if (service == null)
				out.println(topic + ": no such device");
			else if (i < 0)
				out.println(topic + "=" + service.getStringValue(Topic.controlNameOfControl(topic)));
			else {
				try {
					service.setStringValue(Topic.controlNameOfControl(topic), line.substring(i + 1));
				} catch (RuntimeException e) {
					out.println(topic + ": " + e);
				}
			}
		}
		p.stop();
	}

	/**
	 * Runs the configuration file named by the first argument on the standard input and output.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: TFProcess CONFIGURATION.properties");
			System.exit(2);
		}
		run(args[0], new BufferedReader(new InputStreamReader(System.in)), System.out);
	}
}
