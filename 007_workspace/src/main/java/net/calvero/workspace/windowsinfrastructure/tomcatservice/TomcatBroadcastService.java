/*
 * Service whose only work is creating TomcatWorkItem instances to receive broadcasts. Init always
 * succeeds, Exit always returns false, and Pause and Continue do nothing.
 */
package net.calvero.workspace.windowsinfrastructure.tomcatservice;

import com.omnissa.vdi.mfwj.IService;
import com.omnissa.vdi.mfwj.WorkItem;

/**
 * Registered by TomcatWorkItem.startService under SERVICE_NAME.
 */
public class TomcatBroadcastService implements IService {
    public static final String SERVICE_NAME = "TomcatBroadcastService";

    public TomcatBroadcastService() {
    }

    public boolean Init(String initData) {
        return true;
    }

    public boolean Exit() {
        return false;
    }

    public void Pause() {
    }

    public void Continue() {
    }

    public WorkItem CreateWorkItem() {
        return new TomcatWorkItem();
    }
}
