/*
 * Tests JMSRouter on its own, built from a Properties object and a router id. It covers how
 * settings under that id's prefix are read, how router ids are found in a property set, and what
 * environment getInitialContext hands to JNDI. RecordingFactory keeps the last environment in a
 * static field, so each check reads it right after the call that set it.
 */
package net.calvero.modules.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.swiftmq.jndi.fs.InitialContextFactoryImpl;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import javax.naming.Context;
import javax.naming.NamingException;
import org.junit.jupiter.api.Test;

class JMSRouterTest {
    /** Keeps the environment that the router hands to JNDI. */
    public static class RecordingFactory extends InitialContextFactoryImpl {
        /**
         * The last environment passed in. It is static because JNDI creates the factory itself
         * from its class name.
         */
        static Hashtable<?, ?> env;

        public Context getInitialContext(Hashtable env) throws NamingException {
            RecordingFactory.env = env;
            return super.getInitialContext(env);
        }
    }

    /**
     * Builds Properties from alternating key and value arguments. An odd count throws on the last
     * key.
     */
    static Properties props(String... pairs) {
        Properties env = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            env.setProperty(pairs[i], pairs[i + 1]);
        }
        return env;
    }

    @Test
    void readEnvTakesItsOwnPrefixAndAnySettingCase() {
        // Setting names match in any case, but the prefix must be r1 exactly, so R1.password is
        // ignored. use_jndi accepts TRUE, while yes for jboss_disable_discovery reads as false. A
        // factory name starting with CN= marks LDAP JNDI, and the unknown key is ignored.
        JMSRouter r = new JMSRouter(props("r1.USERNAME", "u", "R1.password", "p", "r1.use_jndi", "TRUE",
                "r1.jboss_disable_discovery", "yes", "r1.Topic_Connection_Factory", "CN=tcf", "r1.unknown", "x"), "r1");
        assertEquals("u", r.username);
        assertNull(r.password);
        assertTrue(r.useJNDI);
        assertFalse(r.noAutoDiscovery);
        assertTrue(r.usingLdapJndi);
        assertFalse(new JMSRouter(props("r1.topic_connection_factory", "tcf"), "r1").usingLdapJndi);
        // Null properties give a router with no username rather than an exception.
        assertNull(new JMSRouter(null, "r1").username);
    }

    @Test
    void routerIdsAreTheRouterPrefixesBeforeTheFirstDot() {
        // Only keys that start with router and contain a dot count, and the id is the part before
        // the first dot. So router1.b.c gives router1, while routerless and other.x give nothing.
        // Order is not checked, hence the set.
        List<?> ids = JMSRouter.getRouterIds(props("router1.a", "1", "router1.b.c", "2", "router2.x", "3",
                "routerless", "4", "other.x", "5"));
        assertEquals(Set.of("router1", "router2"), new HashSet<>(ids));
        assertTrue(JMSRouter.getRouterIds(null).isEmpty());
    }

    @Test
    void initialContextEnvironmentFollowsTheRouterSettings() throws Exception {
        String factory = RecordingFactory.class.getName();
        // Every setting is given. Discovery disabled passes through as jnp.disableDiscovery and
        // leaves the partition name out, while the provider URL, URL package prefixes and security
        // settings pass through unchanged.
        new JMSRouter(props("r.initial_context_factory", factory, "r.provider_url", "file:///tmp/",
                "r.jboss_partition_name", "p", "r.jboss_disable_discovery", "true", "r.url_pkg_prefixes", "pkg",
                "r.topic_connection_factory", "cn=tcf", "r.security_authentication", "simple",
                "r.security_principal", "admin", "r.security_credentials", "secret"), "r").getInitialContext();
        Hashtable<?, ?> env = RecordingFactory.env;
        assertEquals("true", env.get("jnp.disableDiscovery"));
        assertNull(env.get("jnp.partitionName"));
        assertEquals("file:///tmp/", env.get(Context.PROVIDER_URL));
        assertEquals("pkg", env.get(Context.URL_PKG_PREFIXES));
        assertEquals("simple", env.get(Context.SECURITY_AUTHENTICATION));
        assertEquals("admin", env.get(Context.SECURITY_PRINCIPAL));
        assertEquals("secret", env.get(Context.SECURITY_CREDENTIALS));

        // This time the partition name is set and discovery is not disabled. The environment is
        // recorded before the provider fails, so it can still be checked afterwards.
        try {
            new JMSRouter(props("r.initial_context_factory", factory, "r.provider_url", "file:///tmp/",
                    "r.jboss_partition_name", "p", "r.security_principal", "admin"), "r").getInitialContext();
        } catch (NamingException e) {
            // the fs provider needs the URL that a partition name leaves out
        }
        env = RecordingFactory.env;
        assertEquals("p", env.get("jnp.partitionName"));
        // The partition name also leaves out the provider URL and the security principal.
        assertNull(env.get(Context.PROVIDER_URL));
        assertNull(env.get(Context.SECURITY_PRINCIPAL));
    }
}
