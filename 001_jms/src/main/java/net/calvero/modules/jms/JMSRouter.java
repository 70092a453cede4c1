/*
 * Holds the connection settings of one JMS router, read from properties whose keys start with the
 * router's id and a dot, and opens topic connections with them. A router works in one of two
 * modes: with use_jndi set it builds a JNDI environment and looks up the connection factory and
 * topic by name, and otherwise it builds a SwiftMQ connection factory directly from host, port,
 * socket factory, keepalive and time-to-live settings. createTopicConfig opens a TopicConnection
 * with the configured username and password and returns it in a TopicConfig along with the topic.
 * Topic names of the form topic/x are rewritten to an LDAP cn= form or to a plain name, depending
 * on the mode. getDefaultRouter supplies a localhost router when none is configured.
 */
package net.calvero.modules.jms;

import com.swiftmq.jms.SwiftMQConnectionFactory;
import com.vmware.vdi.crypto.SecurityManagerUtil;
import com.vmware.vdi.ldapcontextpool.Util;
import com.omnissa.vdi.logger.Logger;
import com.vmware.vdi.messagesecurity.Identity;
import com.vmware.vdi.messagesecurity.MessageSecurityException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSRouter
{       
   private static final String CN = "cn=";
   private static final String TOPIC = "topic/";

   private static final Logger logger = Logger.getLogger(JMSRouter.class);
  
   protected boolean useJNDI = false;
   protected String name = null;
   protected String initialContextFactory = null;
   protected String providerUrl = null;
   protected String urlPkgPrefixes = null;
   protected String username = null;
   protected String password = null;  
   protected String topicConnectionFactory = null;
   protected String securityAuthentication = null;
   protected String securityPrincipal = null;
   protected String securityCredentialsEnc = null;
   protected boolean usingLdapJndi = false;
   /**
    * When true, direct connections strip a leading topic/ from topic names; set by the
    * swiftmq_jndi_names property.
    */
   protected boolean usingJNDINames = true;
   protected String siteName = null;
   protected String jbossPartitionName = null;
   protected boolean noAutoDiscovery = false;
   /**
    * The SwiftMQ defaults below apply unless readEnv or createTopicConfig overrides them.
    */
   protected String swiftMQHost = "localhost";
   private String swiftMQPort = "4002";
   private String swiftMQSocketFactory = "com.vmware.vdi.messagesecurity.swiftmq.BrokerSSLSocketFactory";
   protected String swiftMQKeepAlive = "60000";
   protected String swiftMQTimeToLive = "1800000";
   
   public JMSRouter(Properties env, String name)
   {
      this.name = name;
      readEnv(env);
   }

   public String getHost()
   {
      return swiftMQHost;
   }

   public String getPort()
   {
      return swiftMQPort;
   }
   
   public String toString()
   {
      // the password is masked since this string is written to the debug log
      if (useJNDI) {
         return "[ name="+name+
                ", initialContextFactory="+initialContextFactory+
                ", providerUrl="+providerUrl+
                ", username="+username+
                ", urlPkgPrefixes="+urlPkgPrefixes+
                ", password="+(password == null ? null : "****")+
                ", topicConnectionFactory="+topicConnectionFactory+
                ", securityAuthentication="+securityAuthentication+
                ", securityPrincipal="+securityPrincipal+
                ", usingLdapJndi="+usingLdapJndi+
                ", siteName="+siteName+
                ", jbossPartitionName="+jbossPartitionName+
                ", noAutoDiscovery="+noAutoDiscovery+" ]";
      } else {
         return "[ name="+name+
                ", username="+username+
                ", password="+(password == null ? null : "****")+
                ", siteName="+siteName+
                ", swiftMQHost = "+swiftMQHost+
                ", swiftMQPort = "+swiftMQPort+
                ", swiftMQSocketFactory = "+swiftMQSocketFactory+
                ", swiftMQKeepAlive = "+swiftMQKeepAlive+
                ", usingJNDINames = "+usingJNDINames+" ]";
      }
   }

   public String getRouterId()
   {
      return name;
   }

   public String getSiteName()
   {
      return siteName;
   }

   /**
    * Builds a router called router1 for localhost on port 4002. Its username is either the given
    * name or the string form of a BROKER Identity built from the local server name, and it fails
    * if that name cannot be found.
    */
   public static JMSRouter getDefaultRouter(String userName)
      throws Exception
   {
      Properties env = new Properties();
      env.setProperty("router1.swiftmq_host", "localhost");
      env.setProperty("router1.swiftmq_port", "4002");
      String routerUserName = null;
      if (userName != null) {
         routerUserName = userName;
      } else {
         String computerName = Util.determineServerName();
         if (computerName == null) {
            throw new Exception("Cannot determine local computer name");
         }
         try {
            Identity id = new Identity(
               Identity.IdentityType.BROKER, computerName);
            routerUserName = id.toString();
         } catch (MessageSecurityException e) {
            throw new Exception("Failed to create username for default router", e);
         }
      }
      env.setProperty("router1.username", routerUserName);
      return new JMSRouter(env, "router1");
   }

   void setUserName(String username)
   {
      this.username = username;
   }

   /**
    * Scans every property whose key starts with this router's id and a dot and matches the rest of
    * the key without regard to case; unknown suffixes are ignored, and a null env leaves the
    * defaults in place.
    */
   public void readEnv(Properties env)
   {
      if (env == null) {
         return;
      }
      String prop;
      String val;
      String prefix = name + ".";
      int len = prefix.length();
      Enumeration e = env.propertyNames();
      while (e.hasMoreElements()) {
         prop = (String)e.nextElement();

         if (prop.startsWith(prefix)) {
            val = env.getProperty(prop);
            // Strips the prefix; for router2.SwiftMQ_Port=4003 the suffix SwiftMQ_Port matches
            // swiftmq_port and swiftMQPort becomes 4003.
            prop = prop.substring(len);
            
            if (prop.equalsIgnoreCase("initial_context_factory")) {
               initialContextFactory = val;
            
            } else if (prop.equalsIgnoreCase("use_jndi")) {
               useJNDI = Boolean.valueOf(val).booleanValue();
            
            } else if (prop.equalsIgnoreCase("provider_url")) {
               providerUrl = val;
             
            } else if (prop.equalsIgnoreCase("url_pkg_prefixes")) {
               urlPkgPrefixes = val;
               
            } else if (prop.equalsIgnoreCase("username")) {
               username = val;
               
            } else if (prop.equalsIgnoreCase("password")) {
               password = val;
               
            } else if (prop.equalsIgnoreCase("topic_connection_factory")) {
               topicConnectionFactory = val;
            
            } else if (prop.equalsIgnoreCase("security_authentication")) {
               securityAuthentication = val;
            
            } else if (prop.equalsIgnoreCase("security_principal")) {
               securityPrincipal = val;
            
            } else if (prop.equalsIgnoreCase("security_credentials")) {
               securityCredentialsEnc = val;
            
            } else if (prop.equalsIgnoreCase("sitename")) {
               siteName = val;
               
            } else if (prop.equalsIgnoreCase("jboss_partition_name")) {
               jbossPartitionName = val;
               
            } else if (prop.equalsIgnoreCase("jboss_disable_discovery")) {
               noAutoDiscovery = Boolean.valueOf(val).booleanValue();
              
            } else if (prop.equalsIgnoreCase("swiftmq_host")) {
               swiftMQHost = val;
            } else if (prop.equalsIgnoreCase("swiftmq_port")) {
               swiftMQPort = val;
            } else if (prop.equalsIgnoreCase("swiftmq_socket_factory")) {
               swiftMQSocketFactory = val;
            } else if (prop.equalsIgnoreCase("swiftmq_jndi_names")) {
               usingJNDINames = Boolean.valueOf(val).booleanValue();
            }
         }
      }
      // A factory name such as cn=TopicFactory marks the JNDI provider as LDAP, which enables the
      // cn= topic names and the security settings in getInitialContext.
      if (topicConnectionFactory != null && 
          topicConnectionFactory.toLowerCase().startsWith(CN)) {
         usingLdapJndi = true;
      }
   }
   
   /**
    * Collects the text before the first dot of each key that starts with router, so
    * router1.swiftmq_host and router1.username both give router1; the set drops duplicates and the
    * order of the result is not fixed. Keys such as sitename or conf.file are ignored.
    */
   public static List getRouterIds(Properties env)
   {
      Set routes = new HashSet();
      if (env == null) {
         return new ArrayList(routes);
      }

      Enumeration e = env.propertyNames();
      while (e.hasMoreElements()) {
         String name = (String)e.nextElement();
         if (name.startsWith("router")) {
            int index = name.indexOf("."); 
            if (index != -1) {
               routes.add(name.substring(0, index));
            }
         }
      }
      return new ArrayList(routes);
   }


   /**
    * Builds a JNDI environment containing only the settings that are present and opens a new
    * InitialContext each time; the caller must close it.
    */
   public Context getInitialContext()
      throws NamingException
   {
      Hashtable env = new Hashtable();
      if (initialContextFactory != null) {
         env.put(Context.INITIAL_CONTEXT_FACTORY,
                 initialContextFactory);
      }
      // Discovery off takes precedence and uses the provider URL; otherwise a non-empty partition
      // name is used instead of the provider URL.
      if (noAutoDiscovery) {
         env.put("jnp.disableDiscovery", "true");
         if (providerUrl != null) {
            env.put(Context.PROVIDER_URL, providerUrl);
         }      
      } else if (jbossPartitionName != null && 
          jbossPartitionName.length() != 0) {
         env.put("jnp.partitionName", jbossPartitionName);
      } else if (providerUrl != null) {
         env.put(Context.PROVIDER_URL, providerUrl);
      }
      if (urlPkgPrefixes != null) {
         env.put(Context.URL_PKG_PREFIXES,
                 urlPkgPrefixes);
      }
      // Authentication settings are only passed when the factory name marked the provider as LDAP.
      if (usingLdapJndi && securityAuthentication
          != null) {
         env.put(Context.SECURITY_AUTHENTICATION,
                 securityAuthentication);
      }
      if (usingLdapJndi && securityPrincipal != null) {
         env.put(Context.SECURITY_PRINCIPAL,
                 securityPrincipal);
      }
      // The stored credentials are decrypted just before use and are never kept in plain form on
      // the router.
      if (usingLdapJndi && securityCredentialsEnc 
          != null) {
         env.put(Context.SECURITY_CREDENTIALS,
                 SecurityManagerUtil.decryptAsText(
                    securityCredentialsEnc));
      }
      return new InitialContext(env);
   }

   public TopicConfig createTopicConfig(String topicName)
      throws Exception
   {
      return createTopicConfig(topicName, null);
   }

   public TopicConfig createTopicConfig(String topicName, String clientID)
      throws Exception
   {
      return createTopicConfig(topicName, clientID, null);
   }

   public TopicConfig createTopicConfig(String topicName, String clientID, 
                                        Integer keepAliveInterval)
      throws Exception
   {
      return createTopicConfig(topicName, clientID, keepAliveInterval, null, null, false);
   }
   /**
    * Opens a new connection for one topic through this router and returns it with the topic in a
    * TopicConfig whose routerId is this router's name. On any failure the partly built config is
    * closed and the exception is rethrown to the caller, which lets JMSCluster move on to the next
    * router.
    */
   public TopicConfig createTopicConfig(String topicName, String clientID, 
                                        Integer keepAliveInterval,
                                        String factory, String port, 
                                        boolean suppressErrorLogs) throws Exception
   {
      TopicConfig cfg = new TopicConfig();
      cfg.routerId = name;
      TopicSession ts = null;
	  Context ctx = null;
	
      try {
         TopicConnectionFactory topicFactory;
	      
         if (useJNDI) {
	     
            if (logger.isDebugEnabled()) {
               logger.debug("JNDI JMS connect: "+this);
            }
	    
            // In JNDI mode, for example topic/alerts becomes cn=alerts when the provider is LDAP.
            cfg.topicName = jndiToLDAP(topicName);
	    
            try {
               ctx = getInitialContext();
               topicFactory = 
                  (TopicConnectionFactory)ctx.lookup(topicConnectionFactory);
               // A null topic name gives a connection with no topic looked up.
               if (cfg.topicName != null) {
                  cfg.topic = (Topic)ctx.lookup(cfg.topicName);
               }
            } finally {
               // The context is closed once both lookups are done, whether they succeed or not;
               // the looked-up objects are still used after that.
               if (ctx != null) {
                  try { ctx.close(); } catch (Exception e) {}
               }
            }
	   
         } else {
            if (logger.isDebugEnabled()) {
               logger.debug("Direct JMS connect: "+this);
            }
	    
            cfg.topicName = jndiToPlain(topicName);
	    
            Map<String, String> props = new HashMap<String, String>();
            // A factory or port given here is written into the router's fields, so it also applies
            // to later connections through this router.
            if (factory != null) {
               swiftMQSocketFactory = factory;
            }
            props.put("socketfactory", swiftMQSocketFactory);
            if (port != null) {
               swiftMQPort = port;
            }
            props.put("port", swiftMQPort);
            props.put("hostname", swiftMQHost);
            props.put("jms_ttl", swiftMQTimeToLive);
            // A keepalive interval of zero, a negative value or null falls back to the router
            // default.
            if (keepAliveInterval != null && keepAliveInterval.intValue() > 0) {
               props.put("keepaliveinterval", keepAliveInterval.toString());
            } else {
               props.put("keepaliveinterval", swiftMQKeepAlive);
            }
            topicFactory = 
               (TopicConnectionFactory)SwiftMQConnectionFactory.create(props);
         }
         // The password is passed only together with a username; a username alone is sent with a
         // null password, and no username means both are null.
         if (username != null && password != null) {
            cfg.connection = topicFactory.createTopicConnection(
               username, password);
         } else if (username != null) {
            cfg.connection = topicFactory.createTopicConnection(
               username, null);
         } else {
            cfg.connection = topicFactory.createTopicConnection(null, null);
         }
         // The client ID is set straight after the connection is created, before any session is
         // opened, as JMS requires.
         if (clientID != null) {
            cfg.connection.setClientID(clientID);
         }

         // with swiftmq we dont use lookups but create things explicitly
         if (!useJNDI) {
            // A non-transacted, auto-acknowledge session is opened only so that it can create the
            // topic object from the plain name.
            ts = cfg.connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            cfg.topic = ts.createTopic(cfg.topicName);
            if (logger.isTraceEnabled()) {
               logger.trace("Created topic: "+cfg.topic.getTopicName());
            }
         }
         return cfg;
      } catch (JMSException e) {
         // When the JMS error wraps a lower-level cause, that cause is logged instead. With
         // suppressErrorLogs the log goes to trace level, otherwise to debug level.
         if (e.getLinkedException() == null) {
            if (suppressErrorLogs && logger.isTraceEnabled()) {
               logger.trace("Error creating topic config for topic: "+cfg.topicName, e);
            }
            else if( !suppressErrorLogs && logger.isDebugEnabled()) {
               logger.debug("Error creating topic config for topic: "+cfg.topicName, e);
            }
         } else {
            if (suppressErrorLogs && logger.isTraceEnabled()) {               
               logger.trace("Error creating topic config for topic: "+cfg.topicName, 
                        e.getLinkedException());
            }
            else if( !suppressErrorLogs  && logger.isDebugEnabled()) {
               logger.debug("Error creating topic config for topic: "+cfg.topicName, 
                        e.getLinkedException());
            }
         }
         // Closing here releases any connection already opened before the failure propagates.
         cfg.close();
         throw e;
      } catch (Exception e) {
         if (suppressErrorLogs && logger.isTraceEnabled()) {
            logger.trace("Error creating topic config for topic: "+cfg.topicName, e);
         }
         else if( !suppressErrorLogs  && logger.isDebugEnabled()) {
            logger.debug("Error creating topic config for topic: "+cfg.topicName, e);
         }
         cfg.close();
         throw e;
      }
   }
   
   /**
    * Only applies when the provider is LDAP; the prefix test ignores case, so Topic/orders becomes
    * cn=orders, and other names pass through unchanged.
    */
   private String jndiToLDAP(String name)
   {
      if (usingLdapJndi && name != null && 
          name.toLowerCase().startsWith(TOPIC)) {
         return CN + name.substring(TOPIC.length());
      }
      return name;
   }
   
   /**
    * With JNDI names in use, topic/orders or TOPIC/orders becomes orders; other names, and null,
    * are returned as given.
    */
   private String jndiToPlain(String name)
   {
      if (usingJNDINames && name != null && 
          name.toLowerCase().startsWith(TOPIC)) {
         return name.substring(TOPIC.length());
      }
      return name;
   }   
}
