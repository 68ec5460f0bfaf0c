package com.zentevo.orb.space;

import com.zentevo.data.IData;

/**
 * Base class of the listeners of a channel topic.
 */
public abstract class ValueListenerSupport {

	/**
	 * Receives the current value of the topic when the listener subscribes; ignored by default.
	 */
	public void initValueChange(IData data, String topic) {
	}

	/**
	 * Receives each value published on the topic.
	 */
	public abstract void valueChange(IData data, String topic);
}
