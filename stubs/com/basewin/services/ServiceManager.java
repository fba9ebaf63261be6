// Stand-in for the Basewin terminal SDK (com.basewin.services.ServiceManager): gives its services.
package com.basewin.services;

public class ServiceManager {
    private static ServiceManager instance;
    private final PinpadBinder pinpad = new PinpadBinder();

    public static synchronized ServiceManager getInstence() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public PinpadBinder getPinpad() {
        return pinpad;
    }
}
