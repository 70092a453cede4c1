/*
 * Callback receiving a reconfigure command name and its parameter bag.
 */
package net.calvero.workspace.windowsinfrastructure.tunnelservice;

import com.omnissa.vdi.mfwj.PropertyBag;

public interface TunnelReconfigureNotification {
    void onReconfigure(String command, PropertyBag params);
}
