/*
 * Contract for receiving a named event along with its property bag parameters.
 */
package net.calvero.workspace.windowsinfrastructure.tomcatservice;

import com.omnissa.vdi.mfwj.PropertyBag;

public interface IReconfigureNotification {
    void onReconfigure(String eventName, PropertyBag parameters);
}
