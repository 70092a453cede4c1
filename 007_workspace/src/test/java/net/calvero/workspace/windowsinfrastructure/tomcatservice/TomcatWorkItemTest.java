/*
 * Tests how a TomcatWorkItem from TomcatBroadcastService delivers broadcasts to clients registered
 * statically on TomcatWorkItem. Each client records name:event in told. Every client added here is
 * listed in added, so the after-each hook can remove them, along with the partition client, and
 * leave the shared registry empty between tests. The cases cover priority order, removing one of
 * two equal entries, exceptions versus errors from a client, and PartitionChange reaching only the
 * partition client. They also check that the broadcast service is registered once.
 */
package net.calvero.workspace.windowsinfrastructure.tomcatservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.omnissa.vdi.mfwj.MessageHandler;
import com.omnissa.vdi.mfwj.PropertyBag;
import com.omnissa.vdi.mfwj.WorkItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TomcatWorkItemTest {
    final List<String> told = new ArrayList<>();
    final List<IReconfigureNotification> added = new ArrayList<>();
    final WorkItem item = new TomcatBroadcastService().CreateWorkItem();

    /**
     * Registers a recording client at the given priority and remembers it for removal.
     */
    IReconfigureNotification add(String name, int priority) {
        IReconfigureNotification client = (event, params) -> told.add(name + ":" + event);
        TomcatWorkItem.AddClient(client, priority);
        added.add(client);
        return client;
    }

    @AfterEach
    void removeClients() {
        added.forEach(TomcatWorkItem::RemoveClient);
        TomcatWorkItem.removePartitionChangeClient();
    }

    @Test
    void reconfigureReachesClientsInPriorityOrder() {
        // Lower numbers are told first, and the expected order puts DEFAULT_PRIORITY between 10
        // and 2000.
        add("late", 2000);
        add("default", TomcatWorkItem.DEFAULT_PRIORITY);
        add("early", 10);
        // The event name matches in any case: reconfigure here, Reconfigure in the other tests.
        item.BroadcastHandler("reconfigure", "UPDATE", new PropertyBag());
        assertEquals(List.of("early:UPDATE", "default:UPDATE", "late:UPDATE"), told);
    }

    @Test
    void removeClientTakesTheFirstEntryOnly() {
        // The same client is added twice, and one RemoveClient leaves one entry, so it is told
        // once.
        IReconfigureNotification twice = add("twice", 1);
        TomcatWorkItem.AddClient(twice, 1);
        TomcatWorkItem.RemoveClient(twice);
        item.BroadcastHandler("Reconfigure", "UPDATE", new PropertyBag());
        assertEquals(List.of("twice:UPDATE"), told);
    }

    @Test
    void aThrowingClientDoesNotStopDeliveryButAnErrorDoes() {
        // An exception from a client is caught and the next client still runs. An Error passes out
        // of BroadcastHandler, and because failing has priority 0 it runs first, so no client is
        // told AGAIN.
        IReconfigureNotification throwing = (event, params) -> {
            throw new IllegalStateException(event);
        };
        IReconfigureNotification failing = (event, params) -> {
            throw new Error(event);
        };
        TomcatWorkItem.AddClient(throwing, 1);
        added.add(throwing);
        add("after", 2);
        item.BroadcastHandler("Reconfigure", "UPDATE", new PropertyBag());
        assertEquals(List.of("after:UPDATE"), told);

        TomcatWorkItem.AddClient(failing, 0);
        added.add(failing);
        assertThrows(Error.class, () -> item.BroadcastHandler("Reconfigure", "AGAIN", new PropertyBag()));
        assertEquals(List.of("after:UPDATE"), told);
    }

    @Test
    void partitionChangeReachesOnlyThePartitionClient() {
        add("client", 1);
        TomcatWorkItem.addPartitionChangeClient((event, params) -> told.add("partition:" + event));
        item.BroadcastHandler("PartitionChange", "MOVED", new PropertyBag());
        // Event names other than Reconfigure and PartitionChange reach no client.
        item.BroadcastHandler("Other", "IGNORED", new PropertyBag());
        assertEquals(List.of("partition:MOVED"), told);
    }

    @Test
    void theBroadcastServiceIsStartedOnce() {
        add("first", 1);
        // MessageHandler.services holds the started service under its name. Adding more clients
        // and a partition client must not replace it.
        Object service = MessageHandler.services.get(TomcatBroadcastService.SERVICE_NAME);
        add("second", 1);
        TomcatWorkItem.addPartitionChangeClient((event, params) -> { });
        assertSame(service, MessageHandler.services.get(TomcatBroadcastService.SERVICE_NAME));
    }
}
