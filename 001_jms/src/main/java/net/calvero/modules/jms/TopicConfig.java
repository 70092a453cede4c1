package net.calvero.modules.jms;

import javax.jms.Topic;
import javax.jms.TopicConnection;

/**
 * A topic and the connection it was obtained on, from one router. JMSCluster caches these and
 * reuses one while it still has a connection.
 */
public class TopicConfig
{
   public String routerId = null;
   public String topicName = null;
   public Topic topic = null;
   public TopicConnection connection = null;

   /**
    * Closes the connection, if any, and leaves it null. A failing close is ignored.
    */
   public void close()
   {
      if (connection != null) {
         try {
            connection.close();
         } catch (Exception e) {
            // ignore
         }
         connection = null;
      }
   }
}
