/*
 * Checks section reads and writes through setProperty(section, key, value), and that section
 * entries stay apart from plain properties, since getProperty does not find flag. Booleans read
 * "on" as true and "0" as false, and a missing key gives the default.
 */
package net.calvero.workspace.windowsagent.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compiled in each properties part whose WSProperties has setProperty(section, key, value). */
class WSPropertiesSectionTest {
    @TempDir
    Path dir;

    @Test
    void readsAndWritesBySectionNotPath() {
        // The section is named by a path inside the temporary folder, not by the folder given to
        // the constructor.
        String section = dir.resolve("section").toString();
        WSProperties props = new WSProperties(dir.toString());
        assertTrue(props.setProperty(section, "flag", "on"));
        props.setProperty(section, "level", "0");

        assertEquals("on", props.getPropertyEx(section, "flag", "none"));
        assertEquals("none", props.getPropertyEx(section, "missing", "none"));
        assertTrue(props.getPropertyEx(section, "flag", false));
        assertFalse(props.getPropertyEx(section, "level", true));
        assertTrue(props.getPropertyEx(section, "missing", true));
        assertNull(props.getProperty("flag"));
    }
}
