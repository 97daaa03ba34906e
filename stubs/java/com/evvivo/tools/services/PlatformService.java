package com.evvivo.tools.services;

/**
 * Stand-in for the AR SDK's platform service type (the SDK's renderer is not rebuilt): the states
 * a service such as the camera preview is in.
 */
public interface PlatformService {
    enum State {
        STARTED, STOPPED
    }
}
