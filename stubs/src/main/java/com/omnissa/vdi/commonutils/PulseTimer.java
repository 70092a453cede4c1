package com.omnissa.vdi.commonutils;

import com.omnissa.vdi.logger.Logger;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the maker's service heartbeat (its receiver, the service framework, cannot be had
 * here): a pulse logged at trace on a daemon timer at the given period, until Stop.
 */
public class PulseTimer {
    private static final Logger LOG = Logger.getLogger(PulseTimer.class);
    private final String name;
    private final long periodMs;
    private Timer timer;

    public PulseTimer(String name, long periodMs) {
        this.name = name;
        this.periodMs = periodMs;
    }

    public synchronized void Start() {
        timer = new Timer(name + "-pulse", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                LOG.trace("pulse: " + name);
            }
        }, 0, periodMs);
    }

    public synchronized void Stop(boolean wait) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
