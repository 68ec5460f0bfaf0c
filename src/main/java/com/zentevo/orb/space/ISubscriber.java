package com.zentevo.orb.space;

/**
 * Handle of one subscription to a topic of the channel.
 */
public interface ISubscriber {
}
