package com.zentevo.orb.space;

import com.zentevo.data.IData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Delivers each value published on a topic to the listeners subscribed to it.
 */
public class Channel {

	private Hashtable listeners = new Hashtable();
	private Hashtable values = new Hashtable();

	/**
	 * One subscription: a listener of a topic.
	 */
	private static class Subscriber implements ISubscriber {
		String topic;
		ValueListenerSupport listener;
	}

	/**
	 * Subscribes a listener to a topic and hands it the topic's current value, if any.
	 */
	public ISubscriber subscribe(String topic, ValueListenerSupport listener) {
		Subscriber s = new Subscriber();
		s.topic = topic;
		s.listener = listener;
		IData current;
		synchronized (this) {
			List l = (List) listeners.get(topic);
			if (l == null) {
				l = new ArrayList();
				listeners.put(topic, l);
			}
			l.add(s);
			current = (IData) values.get(topic);
		}
		if (current != null)
			listener.initValueChange(current, topic);
		return s;
	}

	/**
	 * Ends a subscription.
	 */
	public synchronized void unSubscribe(ISubscriber subscriber) {
		List l = (List) listeners.get(((Subscriber) subscriber).topic);
		if (l != null)
			l.remove(subscriber);
	}

	/**
	 * Keeps the value as the topic's current one and hands it to each listener of the topic.
	 */
	public void publish(String topic, IData data) {
		Object[] subscribers;
		synchronized (this) {
			values.put(topic, data);
			List l = (List) listeners.get(topic);
			if (l == null)
				return;
			subscribers = l.toArray();
		}
		for (int i = 0; i < subscribers.length; i++)
			((Subscriber) subscribers[i]).listener.valueChange(data, topic);
	}
}
