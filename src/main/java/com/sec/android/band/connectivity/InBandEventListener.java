package com.sec.android.band.connectivity;

/**
 * InBandEvent Listener interface
 * */
public interface InBandEventListener {
    /**
     * These are the event strings passed to onEvent. InBandManager matches the joined event with
     * equals, so the values must stay exactly as written.
     */
    public final String EVENT_WIFIDIRECT_CLIENT_GROUP_JOINED = "wifi_direct_client_joined";
    public final String EVENT_WIFIDIRECT_CLIENT_GROUP_LEFT = "wifi_direct_client_left";
    public final String EVENT_WIFIDIRECT_DISCONNECTED = "wifi_direct_disconnected";

    /**
     * Called when event happens.
     * @param event InBandEvent
     */
    void onEvent(String event);
}
