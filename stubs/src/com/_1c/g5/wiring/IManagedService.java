package com._1c.g5.wiring;

/**
 * Stand-in for the IDE's service wiring: a service that its plug-in activates after creating it and
 * deactivates before dropping it.
 */
public interface IManagedService {

	void activate();

	void deactivate();
}
