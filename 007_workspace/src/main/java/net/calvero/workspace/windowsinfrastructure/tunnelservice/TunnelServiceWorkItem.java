/*
 * Keeps a static list of reconfigure listeners shared by all work items and relays broadcasts to
 * them. Listeners can be added or removed from any thread. BroadcastHandler forwards only
 * reconfigure events, through notifyClasses, which calls each listener in list order.
 */
package net.calvero.workspace.windowsinfrastructure.tunnelservice;

import com.omnissa.vdi.mfwj.PropertyBag;
import com.omnissa.vdi.mfwj.WorkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TunnelServiceWorkItem extends WorkItem {
	
	public static void AddClient(TunnelReconfigureNotification client) {
	    clients.add(client);
	}
	
	public static void RemoveClient(TunnelReconfigureNotification client) {
	    clients.remove(client);
	}
	
	static protected void notifyClasses(String name, PropertyBag params) {
		// Iterating a synchronized list requires holding its monitor, so AddClient or RemoveClient
		// calls from other threads wait until every listener has run.
		synchronized (clients) {
			for (TunnelReconfigureNotification c : clients) {
				c.onReconfigure(name, params);
			}
		}
	}

	static List<TunnelReconfigureNotification> clients = Collections.synchronizedList(new ArrayList<TunnelReconfigureNotification>());

	public void BroadcastHandler(String sourceProcess, String eventName, PropertyBag parameters) {
		// Only "Reconfigure" broadcasts, matched ignoring case, reach clients, and eventName becomes
		// their command.
		if (sourceProcess.equalsIgnoreCase("Reconfigure")) {
			notifyClasses(eventName, parameters);
		}
	}
}
