/*
 * Keeps a process-wide registry of reconfiguration listeners and delivers broadcasts to them.
 * Registering a listener first starts TomcatBroadcastService, whose work items receive messages
 * through BroadcastHandler. "Reconfigure" broadcasts go to every listener in priority order under
 * a read lock. "PartitionChange" broadcasts go to the single partition change client. All registry
 * state is static, so every work item instance shares it.
 */
package net.calvero.workspace.windowsinfrastructure.tomcatservice;

import com.omnissa.vdi.logger.Logger;
import com.omnissa.vdi.mfwj.MessageHandler;
import com.omnissa.vdi.mfwj.PropertyBag;
import com.omnissa.vdi.mfwj.WorkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TomcatWorkItem extends WorkItem {
   /**
    * Priority used when none is given; lower values are notified earlier.
    */
   public static final int DEFAULT_PRIORITY = 1000;
   private static final Logger LOG = Logger.getLogger(TomcatWorkItem.class);
   private static final List<ClientEntry> clients = new ArrayList<>();
   /**
    * Guards clients: adding and removing take the write lock, while notifying takes the read lock,
    * so several broadcasts can deliver at the same time.
    */
   private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
   /**
    * Holds a single client, is replaced on each add, and is not guarded by the lock.
    */
   private static IReconfigureNotification partitionChangeClient = null;
   /**
    * Set only after startServiceByRef reports success, so a failed start is retried on the next
    * registration.
    */
   private static boolean serviceStarted = false;

   public static void addPartitionChangeClient(IReconfigureNotification client) {
      LOG.trace("AddPartitionChangeClient: client={}", new Object[]{client.getClass().getName()});
      if(!serviceStarted) {
         startService();
      }

      // A later call replaces the earlier client.
      partitionChangeClient = client;
   }

   public static void removePartitionChangeClient() {
      partitionChangeClient = null;
   }

   public static void AddClient(IReconfigureNotification client) {
      AddClient(client, DEFAULT_PRIORITY);
   }

   public static void AddClient(IReconfigureNotification client, int priority) {
      LOG.trace("AddClient: client={}", new Object[]{client.getClass().getName()});
      if(!serviceStarted) {
         startService();
      }

      lock.writeLock().lock();

      try {
         // Collections.sort is stable, so equal priorities keep registration order; for example,
         // adding A at 1000, then B at 500, then C at 1000 gives the order B, A, C.
         clients.add(new ClientEntry(priority, client));
         // Keep clients ordered by ascending priority value.
         Collections.sort(clients, new Comparator<ClientEntry>() {
            public int compare(ClientEntry o1, ClientEntry o2) {
               if(o1.priority == o2.priority) {
                  return 0;
               } else {
                  // Comparing instead of subtracting avoids int overflow for extreme priority
                  // values.
                  return o1.priority > o2.priority?1:-1;
               }
            }
         });
      } finally {
         lock.writeLock().unlock();
      }

   }

   public static void RemoveClient(IReconfigureNotification client) {
      lock.writeLock().lock();

      try {
         Iterator<ClientEntry> it = clients.iterator();

         while(it.hasNext()) {
            ClientEntry c = it.next();
            // Matches by reference and removes only the first match, so a client added twice stays
            // registered once.
            if(c.notification == client) {
               it.remove();
               return;
            }
         }

      } finally {
         lock.writeLock().unlock();
      }

   }

   protected static void notifyClasses(String eventName, PropertyBag parameters) {
      lock.readLock().lock();

      try {
         if(LOG.isTraceEnabled()) {
            LOG.trace("notifyClasses: eventName=" + eventName + ", parameters=" + parameters + ", clients=" + clients);
         }

         Iterator<ClientEntry> iterator = clients.iterator();

         while(iterator.hasNext()) {
            ClientEntry client = iterator.next();
            IReconfigureNotification target = client.notification;

            // A failing listener is logged and skipped so the rest still get the event. An Error
            // is rethrown after logging, which stops delivery to the remaining listeners.
            try {
               target.onReconfigure(eventName, parameters);
            } catch (Throwable e) {
               LOG.error("Uncaught exception while sending " + eventName + " notification: " + e);
               if(LOG.isDebugEnabled()) {
                  LOG.debug("Exception in " + target.getClass() + ".onReconfigure(" + eventName + "). Attached stacktrace: ", e);
               }

               if(e instanceof Error) {
                  throw (Error)e;
               }
            }
         }
      } finally {
         lock.readLock().unlock();
      }
   }

   protected static void notifyPartitionChangeClient(String eventName, PropertyBag parameters) {
      // Read without the lock. If no client is set the event is dropped, and an exception thrown
      // by the client reaches the caller.
      if(partitionChangeClient != null) {
         partitionChangeClient.onReconfigure(eventName, parameters);
      }

   }

   public void BroadcastHandler(String sourceProcess, String eventName, PropertyBag parameters) {
      // Dispatches by sourceProcess, ignoring case; any other source is ignored.
      if(sourceProcess.equalsIgnoreCase("Reconfigure")) {
         notifyClasses(eventName, parameters);
      } else if(sourceProcess.equalsIgnoreCase("PartitionChange")) {
         LOG.debug("Received PartitionChange broadcast, notifying LdapPartitionUtil");
         notifyPartitionChangeClient(eventName, parameters);
      }

   }

   /**
    * Synchronized so that concurrent first registrations start the service only once.
    */
   private static synchronized void startService() {
      LOG.trace("In startService()");
      if(serviceStarted) {
         LOG.trace("startService(): service already started");
      } else {
         LOG.debug("Start Tomcat Broadcast service");
         if(MessageHandler.startServiceByRef(TomcatBroadcastService.SERVICE_NAME, TomcatBroadcastService.class)) {
            serviceStarted = true;
            LOG.debug("Started Tomcat Broadcast service");
         }
      }
   }

   /**
    * Pairs a listener with its priority; these entries are what clients sorts.
    */
   private static class ClientEntry {
      private final int priority;
      private final IReconfigureNotification notification;

      private ClientEntry(int priority, IReconfigureNotification notification) {
         this.priority = priority;
         this.notification = notification;
      }
   }
}
