package com.zentevo.framework;

import com.zentevo.orb.space.Channel;

/**
 * The one process: its channel and its finder of services by name.
 */
public class TFProcess {

	private static TFProcess process = new TFProcess();

	private Channel channel = new Channel();
	private Finder finder = new Finder();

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
}
