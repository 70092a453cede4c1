package com.omnissa.vdi.mfwj;

/**
 * Stand-in for the service framework's life cycle calls (the framework cannot be had here): a
 * ready service is told on the console.
 */
public class LifeCycle {
    public static void serviceReady(String name) {
        System.out.println("Service ready: " + name);
    }
}
