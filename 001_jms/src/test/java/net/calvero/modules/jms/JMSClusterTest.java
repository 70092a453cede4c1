/*
 * Exercises JMSCluster as the program builds it: each test writes target/test-overlay.properties
 * and then builds a private cluster, so router settings, identity and site name come from that
 * overlay on top of the classpath properties. A router listening on routerPort is started once, on
 * a daemon thread, before any test. deadPort has no listener, so tests can pair a live router with
 * a dead one to check failover. JNDI tests bind objects in a file-system context under a per-test
 * temporary folder and point routers at it through the provider URL.
 */
package net.calvero.modules.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.swiftmq.jms.SwiftMQConnectionFactory;
import com.swiftmq.jms.TopicImpl;
import com.vmware.vdi.ldapcontextpool.Util;
import com.vmware.vdi.messagesecurity.Identity;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import net.calvero.stubs.swiftmq.Router;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cluster as the program builds it: pae_jms.properties from the test classpath, with the
 * overlay its conf.file names written by each test.
 */
class JMSClusterTest {
    /**
     * Class name of the SwiftMQ file-system JNDI provider. Used with the temporary folder's URI as
     * provider URL, so that a binding made through one context can be looked up through another.
     */
    static final String FS_JNDI = "com.swiftmq.jndi.fs.InitialContextFactoryImpl";
    /**
     * Port of the router started in startStandInRouter. It is set once, before any test runs.
     */
    static int routerPort;
    /**
     * Taken from a probe socket that is closed again and never opened by this class, so connecting
     * to it fails and a router configured on it is a dead one.
     */
    static int deadPort;

    /**
     * JUnit gives each test a fresh, empty folder here and deletes it afterwards.
     */
    @TempDir
    Path jndiDir;

    /**
     * Runs Router.main with routerPort on a daemon thread, which does not keep the JVM alive after
     * the tests. It then polls by connecting until the port accepts: 100 tries 50 ms apart, about
     * five seconds. After the last failed try it returns without an error.
     */
    @BeforeAll
    static void startStandInRouter() throws Exception {
        routerPort = freePort();
        deadPort = freePort();
        Thread router = new Thread(() -> {
            try {
                Router.main(new String[] {"" + routerPort});
            } catch (IOException e) {
                // Wraps the checked IOException because a Runnable cannot throw it. The exception
                // ends only the router thread.
                throw new RuntimeException(e);
            }
        });
        router.setDaemon(true);
        router.start();
        for (int i = 0; i < 100; i++) {
            // A connection that opens means the router listens. Try-with-resources closes it at
            // once.
            try (Socket s = new Socket("localhost", routerPort)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Binding port 0 lets the OS pick a free ephemeral port, which is returned after the socket is
     * closed.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Writes the overlay lines one per line, replacing any earlier file, then builds a new private
     * cluster for the identity, so each test sees only its own overlay. The relative path resolves
     * against the working directory, which must contain target.
     */
    static JMSCluster cluster(String identity, String... overlay) throws Exception {
        Files.write(Paths.get("target/test-overlay.properties"), List.of(overlay));
        return JMSCluster.getPrivateInstance(identity);
    }

    @Test
    void mainPrintsTheSiteNameOfTheOverlay() throws Exception {
        // The overlay is written directly here because main builds its own cluster rather than
        // taking one from the cluster helper.
        Files.write(Paths.get("target/test-overlay.properties"), List.of("sitename=overlay-site"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is swapped for an autoflushing buffer, and the finally block puts the console
        // back even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            // Sets JMSCluster.pool to null first, so that main does not start from what an earlier
            // test left there.
            JMSCluster.pool = null;
            JMSCluster.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        // Carriage returns are dropped so the expected text also matches Windows line endings.
        assertEquals("JMSCluster\nsite name: overlay-site\n", out.toString().replace("\r", ""));
    }

    @Test
    void routersComeFromTheirPrefixesAndTakeTheIdentity() throws Exception {
        // The router1 and router2 prefixes give two routers. The identity "me" replaces the
        // usernames u1 and u2, and router3 has no settings, so looking it up gives null. The site
        // name comes from the classpath file because this overlay sets none.
        JMSCluster c = cluster("me", "router1.username=u1", "router2.swiftmq_port=5000", "router2.username=u2");
        assertEquals(2, c.getRouters().size());
        assertEquals("5000", c.getRouter("router2").getPort());
        assertEquals("me", c.getRouter("router1").username);
        assertEquals("me", c.getRouter("router2").username);
        assertNull(c.getRouter("router3"));
        assertEquals("classpath-site", c.getSiteName());
        // With a null identity the overlay username is not used either: router1's username stays
        // null.
        assertNull(cluster(null, "router1.username=u1").getRouter("router1").username);
    }

    @Test
    void withoutRoutersTheDefaultRouterIsUsed() throws Exception {
        // An empty overlay gives one default router: router1 on localhost:4002. Its username is
        // the broker identity of this server's name unless an identity is passed, as "me" is
        // below.
        JMSRouter router = (JMSRouter) cluster(null).getRouters().get(0);
        assertEquals("router1", router.getRouterId());
        assertEquals("localhost", router.getHost());
        assertEquals("4002", router.getPort());
        assertEquals(new Identity(Identity.IdentityType.BROKER, Util.determineServerName()).toString(), router.username);
        assertEquals("me", ((JMSRouter) cluster("me").getRouters().get(0)).username);
    }

    @Test
    void routersOfThisSiteComeFirst() throws Exception {
        // This site is a. Routers 1 and 3 are in site a, routers 2 and 4 in site b.
        JMSCluster c = cluster(null, "sitename=a", "router1.sitename=a", "router2.sitename=b", "router3.sitename=a",
                "router4.sitename=b");
        List<?> routers = new ArrayList<>(c.getRouters());
        // Checked 30 times so that an order changing between calls must still put both site-a
        // routers first every time. The cluster's own list must also stay as it was, so ordering
        // works on a copy.
        for (int i = 0; i < 30; i++) {
            List<?> ordered = c.getOrderedRouterList(c.getRouters());
            assertEquals("a", ((JMSRouter) ordered.get(0)).getSiteName());
            assertEquals("a", ((JMSRouter) ordered.get(1)).getSiteName());
            assertEquals(routers, c.getRouters());
        }
    }

    @Test
    void initialContextFailsOverToTheNextRouter() throws Exception {
        // Both routers share one folder, so a binding made through either one is seen through the
        // other.
        String url = jndiDir.toUri().toString();
        // router1 also has a partition name, which leaves the provider URL out of its JNDI
        // environment. Its context therefore fails, and getInitialContext() with no id falls over
        // to router2.
        JMSCluster c = cluster(null, "router1.initial_context_factory=" + FS_JNDI, "router1.jboss_partition_name=p",
                "router1.provider_url=" + url, "router2.initial_context_factory=" + FS_JNDI, "router2.provider_url=" + url);
        c.getInitialContext().bind("x", new TopicImpl("x"));
        assertEquals("x", ((TopicImpl) c.getInitialContext("router2").lookup("x")).getTopicName());
        assertThrows(NamingException.class, () -> c.getInitialContext("router1"));
        // An unknown router id also fails with NamingException.
        assertThrows(NamingException.class, () -> c.getInitialContext("router3"));
        // With router1 alone and no provider URL, the failure's message must mention provider.url.
        NamingException e = assertThrows(NamingException.class,
                () -> cluster(null, "router1.initial_context_factory=" + FS_JNDI).getInitialContext());
        assertTrue(e.getMessage().contains("provider.url"));
    }

    @Test
    void directTopicConfigFailsOverToALiveRouter() throws Exception {
        // router1 is dead and router2 is live, so the config comes from router2. The "Topic/"
        // prefix is stripped despite its capital T, leaving alerts, and the connection carries the
        // client id that was passed.
        JMSCluster c = cluster(null, "router1.swiftmq_port=" + deadPort, "router2.swiftmq_port=" + routerPort);
        TopicConfig cfg = c.createTopicConfig("Topic/alerts", "client-1");
        assertEquals("router2", cfg.routerId);
        assertEquals("alerts", cfg.topicName);
        assertEquals("alerts", cfg.topic.getTopicName());
        assertEquals("client-1", cfg.connection.getClientID());
        // close leaves the connection null.
        cfg.close();
        assertNull(cfg.connection);

        // With only the dead router, creating a config throws a JMSException.
        JMSCluster dead = cluster(null, "router1.swiftmq_port=" + deadPort);
        assertThrows(JMSException.class, () -> dead.createTopicConfig("topic/alerts"));
        // a port given with the call replaces the router's own
        cfg = dead.getTopicConfig("topic/alerts", null, "" + routerPort, true);
        // The port passed with the call stays on router1 after the call returns.
        assertEquals("" + routerPort, dead.getRouter("router1").getPort());
        cfg.close();
    }

    @Test
    void topicNamesStayAsGivenWithoutJndiNames() throws Exception {
        // The router is built directly from properties under prefix r, bypassing the cluster. With
        // swiftmq_jndi_names false, the topic name keeps its topic/ prefix instead of becoming
        // alerts.
        Properties env = new Properties();
        env.setProperty("r.swiftmq_port", "" + routerPort);
        env.setProperty("r.swiftmq_jndi_names", "false");
        TopicConfig cfg = new JMSRouter(env, "r").createTopicConfig("topic/alerts");
        assertEquals("topic/alerts", cfg.topicName);
        cfg.close();
    }

    @Test
    void jndiTopicConfigLooksUpTheFactoryAndTheTopic() throws Exception {
        // Binds a SwiftMQ connection factory for the live router, and a topic, in the temporary
        // folder under LDAP-style cn= names.
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, FS_JNDI);
        env.put(Context.PROVIDER_URL, jndiDir.toUri().toString());
        Map<String, String> factory = new HashMap<>();
        factory.put("hostname", "localhost");
        factory.put("port", "" + routerPort);
        factory.put("socketfactory", "com.swiftmq.net.PlainSocketFactory");
        Context ctx = new InitialContext(env);
        ctx.bind("cn=tcf", SwiftMQConnectionFactory.create(factory));
        ctx.bind("cn=alerts", new TopicImpl("alerts"));

        // use_jndi makes the router look up the factory named by topic_connection_factory. Because
        // that name starts with cn=, topic/alerts becomes cn=alerts, the name under which the
        // topic is bound.
        JMSCluster c = cluster(null, "router1.use_jndi=true", "router1.initial_context_factory=" + FS_JNDI,
                "router1.provider_url=" + jndiDir.toUri(), "router1.topic_connection_factory=cn=tcf");
        TopicConfig cfg = c.createTopicConfig("topic/alerts");
        assertEquals("cn=alerts", cfg.topicName);
        assertEquals("alerts", cfg.topic.getTopicName());
        assertNotNull(cfg.connection);
        cfg.close();
    }

    @Test
    void topicConfigsAreCachedUntilClosed() throws Exception {
        // The same name returns the same cached object. invalTopicConfig closes it and drops it
        // from the cache, so the next call builds a new one.
        JMSCluster c = cluster(null, "router1.swiftmq_port=" + routerPort);
        TopicConfig cfg = c.getTopicConfig("topic/alerts");
        assertSame(cfg, c.getTopicConfig("topic/alerts"));
        c.invalTopicConfig(cfg);
        assertNull(cfg.connection);
        TopicConfig again = c.getTopicConfig("topic/alerts");
        assertNotSame(cfg, again);
        // A null name is cached under JMSCluster.CACHE_NN.
        TopicConfig unnamed = c.getTopicConfig(null);
        assertEquals(JMSCluster.CACHE_NN, unnamed.topicName);
        // init(null) closes every cached config: both connections that are still held end up null.
        c.init(null);
        assertNull(again.connection);
        assertNull(unnamed.connection);
    }
}
