package com.sec.android.band.connectivity;

/**
 * Method to implement for in Band network model
 *
 */
public interface IBandModel {
	/**
	 * Initialize in Band module
	 */
	void initialize();
	/**
	 * Set current mode to host
	 * @param configuration WLAN configuration
	 * @param listener Configuration result listener
	 * @return  {@code true} if the operation succeeds
	 */
	boolean enableHost(InBandConfig.InBandConfiguration configuration, InBandConfigListener listener);
	/**
	 * Set current mode to guest
	 * @param configuration WLAN configuration
	 * @param listener Configuration result listener
	 * @return {@code true} if the operation succeeds
	 */
	boolean enableGuest(InBandConfig.InBandConfiguration configuration, InBandConfigListener listener);
	/**
	 * Terminates IBandModel.
	 */
	void terminate();

	/**
	 * Register a callback to be invoked when an in band event is occurred.
	 * @param listener The callback that will run.
	 * @see #unregisterEventListener(InBandEventListener)
	 */
	void registerEventListener(InBandEventListener listener);
	/**
	 * Unregister a callback registered for in band events.
	 * @param listener The callback to remove.
	 * @see #registerEventListener(InBandEventListener)
	 */
	void unregisterEventListener(InBandEventListener listener);
}
