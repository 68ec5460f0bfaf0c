package com.zentevo.orb.space;

/**
 * Names of control topics: a control topic is DEVICE/CONTROL, e.g. PLC1/SPEED.
 */
public class Topic {

	/**
	 * Returns the device part of a control topic, or null when it has none.
	 */
	public static String deviceTopicOfControl(String topic) {
		int i = topic.lastIndexOf('/');
		return (i < 0) ? null : topic.substring(0, i);
	}

	/**
	 * Returns the control part of a control topic.
	 */
	public static String controlNameOfControl(String topic) {
		return topic.substring(topic.lastIndexOf('/') + 1);
	}
}
