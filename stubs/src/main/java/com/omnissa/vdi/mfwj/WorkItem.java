package com.omnissa.vdi.mfwj;

/**
 * Stand-in for the service framework's work item (the framework cannot be had here): the
 * framework hands each broadcast to a work item of the service.
 */
public abstract class WorkItem {
    public abstract void BroadcastHandler(String sourceProcess, String eventName, PropertyBag parameters);
}
