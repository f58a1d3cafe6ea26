package com.samsung.ac.Services;

/**
 * In-process hook through which Transmitter.eventHandlerStatic hands an event to the registered
 * callbacks.
 */
public interface IEventCallbackTransmitter {
    public void eventHandler(int event);
}
