package com.omnissa.vdi.ice.server;

/**
 * Stand-in for the tunnel server's shutdown command, which cannot be had here: "stop" ends
 * JMXServer.main.
 */
public class Shutdown {
    public static void main(String[] args) {
        if (args.length > 0 && args[0].equals("stop")) {
            JMXServer.stop.release();
        }
    }
}
