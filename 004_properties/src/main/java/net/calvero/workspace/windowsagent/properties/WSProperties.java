/*
 * Wraps static calls on WSPropertiesNative, binding each to this object's path and global flag,
 * and parses int and boolean values from the returned strings. The typed getters read with a null
 * default, so only a null result falls back to the caller's default.
 */
package net.calvero.workspace.windowsagent.properties;

/**
 * Reads and writes configuration properties through the native properties store.
 */
public class WSProperties {
	String path;
	boolean global;
	public static final String NO_VAL = "---NOVAL---";

	public WSProperties(String userPath) {
		// The user path gets a Configuration subkey appended, and global is forced on.
		path = userPath + "\\Configuration";
		global = true;
	}

	public WSProperties(String path, boolean global) {
		this.path = path;
		this.global = global;
	}

	public boolean flushToDisk() {
		return WSPropertiesNative.flushToDisk(path);
	}

	public String getProperty(String property) {
		return WSPropertiesNative.getProperty(path, property, null, global);
	}

	/**
	 * The store is addressed by section, not by this object's path.
	 */
	public String getPropertyEx(String section, String property, String default_val) {
		return WSPropertiesNative.getPropertyEx(section, property, default_val, global);
	}

	public String getProperty(String property, String default_val) {
		return WSPropertiesNative.getProperty(path, property, default_val, global);
	}

	public int getProperty(String property, int default_val) {
		String val = getProperty(property, null);
		if (val == null) {
			return default_val;
		} else {
			try {
				// Non-numeric text such as "abc" also yields default_val.
				return Integer.parseInt(val);
			} catch (NumberFormatException nfe) {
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
				// Numeric text is true when non-zero: "2" gives true, "0" false; other words like
				// "no" give false, not default_val.
				return Integer.parseInt(val) != 0;
			} catch (NumberFormatException nfe) {
				return false; // what else can we do?
			}
		}
	}

	public boolean setProperty(String property, String val) {
		return WSPropertiesNative.setProperty(path, property, val);
	}
}
