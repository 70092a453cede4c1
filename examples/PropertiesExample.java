/*
 * Creates the folder named by the first argument, writes three properties there, flushes them, and
 * prints them back typed: 8443 as an int and yes as true, with defaults for anything missing.
 */
import net.calvero.workspace.windowsagent.properties.WSProperties;

/** Writes a few properties under the folder given, flushes, and reads them back. */
public class PropertiesExample {
    public static void main(String[] args) {
        new java.io.File(args[0]).mkdirs();
        WSProperties props = new WSProperties(args[0]);
        props.setProperty("name", "workspace");
        props.setProperty("port", "8443");
        props.setProperty("secure", "yes");
        System.out.println("flushed: " + props.flushToDisk());
        System.out.println("name = " + props.getProperty("name", "none"));
        System.out.println("port = " + props.getProperty("port", 0));
        System.out.println("secure = " + props.getProperty("secure", false));
        System.out.println("missing = " + props.getProperty("missing", "default"));
    }
}
