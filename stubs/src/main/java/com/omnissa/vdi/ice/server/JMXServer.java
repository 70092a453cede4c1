package com.omnissa.vdi.ice.server;

import java.util.concurrent.Semaphore;

/**
 * Stand-in for the tunnel server, which cannot be had here: it says that it runs and blocks until
 * Shutdown.main with "stop" ends it.
 */
public class JMXServer {
    static final Semaphore stop = new Semaphore(0);

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Tunnel server running");
        stop.acquire();
        System.out.println("Tunnel server stopped");
    }
}
