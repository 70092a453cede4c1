/*
 * Checks that WSProperties writes values, flushes them to a Configuration file under the given
 * folder, and reads them back as text, int and boolean, with defaults for missing entries.
 */
package net.calvero.workspace.windowsagent.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compiled in each properties part against that part's own WSProperties. */
class WSPropertiesTest {
    @TempDir
    Path dir;

    @Test
    void writesFlushesAndReadsTypedProperties() {
        WSProperties props = new WSProperties(dir.toString());
        // setProperty also returns true when it replaces a value, and the later value wins.
        assertTrue(props.setProperty("name", "first"));
        assertTrue(props.setProperty("name", "workspace"));
        props.setProperty("count", "12");
        props.setProperty("bad", "12a");
        props.setProperty("yes", "YES");
        props.setProperty("minus", "-1");
        props.setProperty("zero", "0");
        props.setProperty("no", "no");
        assertTrue(props.flushToDisk());
        assertTrue(Files.exists(dir.resolve("Configuration")));

        assertEquals("workspace", props.getProperty("name"));
        assertNull(props.getProperty("missing"));
        assertEquals("none", props.getProperty("missing", "none"));
        assertEquals(12, props.getProperty("count", 5));
        // A value that does not parse as an int, such as 12a, gives the default, just as a missing
        // key does.
        assertEquals(5, props.getProperty("bad", 5));
        assertEquals(5, props.getProperty("missing", 5));
        // YES and any nonzero number such as -1 read as true, and 0 and no read as false. A
        // missing key gives the default.
        assertTrue(props.getProperty("yes", false));
        assertTrue(props.getProperty("minus", false));
        assertFalse(props.getProperty("zero", true));
        assertFalse(props.getProperty("no", true));
        assertTrue(props.getProperty("missing", true));

        // the two-argument form takes its path as it is
        assertEquals("workspace", new WSProperties(dir.resolve("Configuration").toString(), false).getProperty("name"));
    }
}
