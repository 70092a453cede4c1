/*
 * Checks setProperty(section, value, name) in this WSProperties: "on" is stored as the value of
 * entry flag. Reading entry "on" therefore finds nothing, while flag reads as "on" and as true.
 */
package net.calvero.workspace.windowsagent.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** This version's setProperty by section takes the value before the entry name. */
class WSPropertiesSectionOrderTest {
    @Test
    void writesTheNamedEntryBySection(@TempDir Path dir) {
        // The section is named by a path inside the temporary folder.
        String section = dir.resolve("section").toString();
        WSProperties props = new WSProperties(dir.toString());
        assertTrue(props.setProperty(section, "on", "flag"));
        assertEquals("on", props.getPropertyEx(section, "flag", "none"));
        assertEquals("none", props.getPropertyEx(section, "on", "none"));
        assertTrue(props.getPropertyEx(section, "flag", false));
        assertTrue(props.getPropertyEx(section, "missing", true));
    }
}
