/*
 * Tests TunnelService in two ways. Init must start the tunnel server, seen through the lines it
 * prints, and Exit must stop it. Work items must pass only Reconfigure broadcasts, in any case, to
 * TunnelServiceWorkItem clients while those clients are registered.
 */
package net.calvero.workspace.windowsinfrastructure.tunnelservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.omnissa.vdi.mfwj.PropertyBag;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TunnelServiceTest {
    /**
     * Polls the captured output up to 100 times 100 ms apart, about ten seconds, and reports
     * whether the text showed up.
     */
    static boolean waitFor(ByteArrayOutputStream out, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !out.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        return out.toString().contains(text);
    }

    @Test
    void initRunsTheTunnelServerAndExitStopsIt() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The buffer autoflushes, so lines printed by the server after Init returns can be waited
        // for. The finally block restores the console.
        System.setOut(new PrintStream(out, true));
        try {
            TunnelService service = new TunnelService();
            assertTrue(service.Init(TunnelService.WINDOWS_SERVICE_NAME));
            assertTrue(waitFor(out, "Tunnel server running"));
            assertTrue(out.toString().contains("Service ready: wstunnel"));
            service.Exit();
            assertTrue(waitFor(out, "Tunnel server stopped"));
        } finally {
            System.setOut(console);
        }
    }

    @Test
    void onlyReconfigureBroadcastsReachTheClients() {
        List<String> told = new ArrayList<>();
        TunnelReconfigureNotification client = (command, params) -> told.add(command);
        TunnelServiceWorkItem.AddClient(client);
        // Each broadcast uses a new work item, so clients are held outside any one item. After
        // removal, the AFTER event reaches no one.
        new TunnelService().CreateWorkItem().BroadcastHandler("RECONFIGURE", "UPDATE", new PropertyBag());
        new TunnelService().CreateWorkItem().BroadcastHandler("Other", "IGNORED", new PropertyBag());
        TunnelServiceWorkItem.RemoveClient(client);
        new TunnelService().CreateWorkItem().BroadcastHandler("Reconfigure", "AFTER", new PropertyBag());
        assertEquals(List.of("UPDATE"), told);
    }
}
