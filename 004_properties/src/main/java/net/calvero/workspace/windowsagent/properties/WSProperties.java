package net.calvero.workspace.windowsagent.properties;

/**
 * Reads and writes configuration properties through the native properties store.
 */
public class WSProperties {
	String path;
	boolean enabled;
	public static final String NO_VAL = "---NOVAL---";

	public WSProperties(String userPath) {
		// Properties live under the user path's Configuration subkey.
		path = userPath + "\\Configuration";
		enabled = true;
	}

	public WSProperties(String path, boolean enabled) {
		this.path = path;
		this.enabled = enabled;
	}

	public boolean flushToDisk() {
		return WSPropertiesNative.flushToDisk(path);
	}

	public String getProperty(String property) {
		return WSPropertiesNative.getProperty(path, property, null, enabled);
	}

	/**
	 * The store is addressed by action, not by this object's path.
	 */
	public String getPropertyEx(String action, String property, String default_val) {
		return WSPropertiesNative.getPropertyEx(action, property, default_val, enabled);
	}

	public String getProperty(String property, String default_val) {
		return WSPropertiesNative.getProperty(path, property, default_val, enabled);
	}

	public int getProperty(String property, int default_val) {
		String val = getProperty(property, null);
		if (val == null) {
			return default_val;
		} else {
			try {
				return Integer.parseInt(val);
			} catch (NumberFormatException nfe) {
				// Unparsable text such as "12x" falls back to the default.
				return default_val; // what else can we do?
			}
		}
	}

	public boolean getProperty(String property, boolean default_val) {
		String val = getProperty(property, null);
		if (val == null) {
			return default_val;
		} else if ("true".equalsIgnoreCase(val) || "yes".equalsIgnoreCase(val) || "on".equalsIgnoreCase(val)) {
			return true;
		} else {
			try {
				return Integer.parseInt(val) != 0;
			} catch (NumberFormatException nfe) {
				// Unparsable text such as "no" gives false, not the default.
				return false; // what else can we do?
			}
		}
	}

	public boolean setProperty(String property, String val) {
		return WSPropertiesNative.setProperty(path, property, val);
	}
}
