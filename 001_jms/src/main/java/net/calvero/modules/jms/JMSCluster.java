/*
 * Builds and holds the set of JMS routers described by the pae_jms.properties resource on the
 * classpath, plus an optional file named by its conf.file property, and uses them for failover.
 * init reads the properties, creates one JMSRouter per router prefix, or a default router when
 * none are listed, and records the site name. Callers then ask for a JNDI context or a
 * TopicConfig, and each attempt tries the routers in a shuffled order that puts routers on the
 * same site first. getTopicConfig keeps one TopicConfig per topic name in a shared cache, and
 * invalTopicConfig drops an entry and closes it.
 */
package net.calvero.modules.jms;

import com.omnissa.vdi.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;

public class JMSCluster
{             
   public static final String PAE_JMS_PROPERTIES_FILE = "pae_jms.properties";
   /**
    * Cache key used for a null topic name, because a Hashtable throws on null keys.
    */
   public static final String CACHE_NN = "_NO NAME_";

   /**
    * Shared instance returned by getInstance; private instances from getPrivateInstance are never
    * stored here.
    */
   protected static JMSCluster pool = null;    
   protected Vector routers = null;
   /**
    * Maps a topic name, or CACHE_NN, to the TopicConfig last created for it; init replaces it and
    * getTopicConfig fills it.
    */
   protected Map topicConfigCache = null;
   protected String siteName = null;
   
   private final static Logger log = Logger.getLogger(JMSCluster.class);   
   
   protected JMSCluster()
   {
   }
   
   /**
    * Creates and initialises the shared instance on the first call, with no identity, so the
    * default router, if used, derives its username from the server name; later calls return the
    * same object.
    */
   public static synchronized JMSCluster getInstance() throws Exception
   {
      if (pool != null) {
         return pool;
      }
      
      pool = new JMSCluster();
      pool.init(null);
      return pool;
   }
   
   public static synchronized JMSCluster getPrivateInstance() throws Exception
   {
      return getPrivateInstance(null);
   }
   
   /**
    * Builds a new, uncached cluster whose routers all connect with the given identity as their
    * username.
    */
   public static synchronized JMSCluster getPrivateInstance(
      String identity) throws Exception
   {
      JMSCluster cluster = new JMSCluster();
      cluster.init(identity);
      return cluster;
   }

   protected synchronized void init(String identity) throws Exception
   {
      routers = new Vector();
      // On a repeated init, each cached TopicConfig is closed before the cache is replaced, and
      // close failures are ignored so the rest still get closed.
      if (topicConfigCache != null && topicConfigCache.size() > 0) {
         Iterator i = topicConfigCache.values().iterator();
         while (i.hasNext()) {
            TopicConfig cfg = (TopicConfig)i.next();
            try {
               cfg.close();
            } catch (Exception e) {
               // ignore
            }
         }
      }
      topicConfigCache = new Hashtable();
      
      Properties env = new Properties();
      try (InputStream in = getClass().getClassLoader().getResourceAsStream(
            PAE_JMS_PROPERTIES_FILE)) {
		 if (in == null) {
			 log.debug("Could not find: " + PAE_JMS_PROPERTIES_FILE + ", using defaults.");
		 } else {

			 env.load(in);

			 // conf.file names an optional file on disk; a missing path or a directory is skipped,
			 // and any read error leaves only the classpath values.
			 String conf = env.getProperty("conf.file");
			 if (conf != null) {
				 File file = new File(conf);
				 if (file.exists() && ! file.isDirectory()) {
					 FileInputStream fin = null;
					 try {
						 fin = new FileInputStream(file);
						 Properties env2 = new Properties();
						 env2.load(new BufferedInputStream(fin));
						 // Values from the conf file override same-named keys from the classpath
						 // resource.
						 env.putAll(env2);

					 } catch (Exception e2) {
					 } finally {
						 if (fin != null) {
							 try {
								 fin.close();
							 } catch (Exception e3) {
							 }
						 }
					 }
				 }
			 }
		 }
      } catch (Exception e) {
         log.error("Error initialising JMS", e);
      }
      if (log.isDebugEnabled()) {
         log.debug("JMS env: " + env);
      }
      // With no routerN.* keys, for example when the resource is missing, a single default router
      // is used.
      List routerIds = JMSRouter.getRouterIds(env);
      if (routerIds == null || routerIds.size() == 0) {
         JMSRouter router = JMSRouter.getDefaultRouter(identity);
         routers.add(router);
      } else {
         Iterator i = routerIds.iterator();
         while (i.hasNext()) {
            String rid = (String)i.next();
            JMSRouter router = new JMSRouter(env, rid);
            // The username read from the properties is replaced by identity here, even when
            // identity is null.
            router.setUserName(identity);
            routers.add(router);
         }
      }
      siteName = env.getProperty("sitename");
   }
   
   public String getSiteName()
   {
      return siteName;
   }
   
   public List getRouters()
   {
      return routers;
   }
   
   public JMSRouter getRouter(String routerId)
   {
      if (routerId == null || routers == null || 
          routers.size() <= 0) {
         return null;
      }
      Iterator i = routers.iterator();
      while (i.hasNext()) {
         JMSRouter router = (JMSRouter)i.next();
         if (routerId.equals(router.getRouterId())) {
            return router;
         }
      }
      return null;
   }

   /**
    * Returns a shuffled copy, so the caller's list is left untouched; the result is null only for
    * null input.
    */
   public List getOrderedRouterList(List routers)
   {
      if (routers == null) {
         return null;
      }
      List routers2 = new ArrayList();
      routers2.addAll(routers);
      
      // Randomize the new list, so that we select routers in a random order
      // each time we attempt to connect via the first router
      Collections.shuffle(routers2);

      if (siteName == null || siteName.length() == 0) {
         return routers2;
      }

      // Assume first elem already randomly chosen.
      // check rest of randomized list and if router running on same site
      // as this application, use that first.
      for (int x = 1; x < routers2.size(); x++) {
         JMSRouter r = (JMSRouter)routers2.get(x);
         if (r.getSiteName() != null && siteName.equals(r.getSiteName())) {
            routers2.remove(x);
            routers2.add(0, r);
         }
      }
      return routers2;
   }
   
   /**
    * Tries each router in the ordered list and returns the first context that opens; if all fail,
    * the last NamingException is rethrown.
    */
   public Context getInitialContext()
      throws NamingException
   {
      if (routers == null || routers.size() == 0) {
         throw new NamingException("No JMS router defined");
      }
      List routers2 = getOrderedRouterList(routers);
      NamingException lastError = null;
      Iterator i = routers2.iterator();
      while (i.hasNext()) {
         JMSRouter router = (JMSRouter)i.next();
         try {
            return router.getInitialContext();
         } catch (NamingException e) {
            lastError = e;
         }
      }
      if (lastError != null) {
         throw lastError;
      }
      throw new NamingException("Failed creating new JMS topic config");
   }
   
   public Context getInitialContext(String routerId)
      throws NamingException
   {
      JMSRouter router = getRouter(routerId);
      if (router == null) {
         throw new NamingException("No such JMS router: "+routerId);
      }
      return router.getInitialContext();
   }

   public TopicConfig createTopicConfig(String name) throws Exception
   {
      return createTopicConfig(name, null);
   }
   
   public TopicConfig createTopicConfig(String name, String clientID)
      throws Exception
   {
      return createTopicConfig(name, clientID, null);
   }
   
   public TopicConfig createTopicConfig(String name, String clientID, 
                                        Integer keepAliveInterval)
      throws Exception
   {
      return createTopicConfig(name, clientID, keepAliveInterval, null, null, false);
   }

   public TopicConfig createTopicConfig(String name, String clientID,
                                        Integer keepAliveInterval, 
                                        String factory, String port,
                                        boolean suppressErrorLogs)
      throws Exception
   {
      if (routers == null || routers.size() == 0) {
         throw new Exception("No JMS router defined");
      }
      TopicConfig cfg = null;
      List routers2 = getOrderedRouterList(routers);
      Exception lastError = null;
      Iterator i = routers2.iterator();
      while (cfg == null && i.hasNext()) {
         JMSRouter router = (JMSRouter)i.next();
         try {
            cfg = router.createTopicConfig(name, clientID, keepAliveInterval, factory, port, suppressErrorLogs);
         } catch (Exception e) {
            lastError = e;
         }
      }
      if (cfg == null && lastError != null) {
         throw lastError;
      
      }
      if (cfg == null) {
         throw new Exception("Failed creating new JMS topic config");
      }
      return cfg;
   }
		 
   public TopicConfig getTopicConfig(String name) throws Exception
   {
      return getTopicConfig(name, null, null, false);		 
   }
		 
   /**
    * Synchronized so that concurrent callers for the same name share one cached config rather than
    * each creating one.
    */
   public synchronized TopicConfig getTopicConfig(String name, String factory, String port, 
                                     boolean suppressErrorLogs) throws Exception
   {
      TopicConfig cfg = null;
		 String key = (name == null) ? CACHE_NN : name;
      if (topicConfigCache != null && topicConfigCache.size() > 0) {
         cfg = (TopicConfig)topicConfigCache.get(key);
      }
      // A cached entry without a connection counts as absent, and a new one is created over all
      // routers and stored under the same key.
      if (cfg == null || cfg.connection == null) {
         cfg = createTopicConfig(key, null, null, factory, port, suppressErrorLogs);
         if (topicConfigCache == null) {
            topicConfigCache = new Hashtable();
         }
         topicConfigCache.put(key, cfg);
      }
      return cfg;
   }
		 
   /**
    * Removes the entry under the config's topic name, or CACHE_NN, then closes the config whether
    * or not it was cached.
    */
   public void invalTopicConfig(TopicConfig cfg)
   {
		 String key = (cfg.topicName == null) ? CACHE_NN : cfg.topicName;
		 if(topicConfigCache != null && topicConfigCache.size() > 0){
			 topicConfigCache.remove(key);
	   }
		 cfg.close();
   }

   public static void main(String[] args)
   {
      System.out.println("JMSCluster");
      try {
         JMSCluster pool = JMSCluster.getInstance();
         System.out.println("site name: "+pool.getSiteName());
      } catch (Exception e) {
	 e.printStackTrace();
      }
   }
}
