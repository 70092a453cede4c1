/*
 * Wraps a static native settings store in an object that holds a path and a global flag and passes
 * them to each keyed read and write. The typed getters read the string value and parse it. The
 * section-based calls use a section in place of the stored path.
 */
package net.calvero.workspace.windowsagent.properties;

public class WSProperties {

	String path;
	boolean global;
	public static final String NO_VAL = "---NOVAL---";
	
	
	public WSProperties(String base) {
		// Joined with a Windows backslash, with global set.
		path = base + "\\Configuration";
		global = true;
	}

	public WSProperties(String path, boolean global) {
		this.path = path;
		this.global = global;
	}

	public boolean flushToDisk() {
		return WSPropertiesNative.flushToDisk(path);
	}

	public String getProperty(String key) {
		return WSPropertiesNative.getProperty(this.path, key, null, this.global);
	}

	/**
	 * The section takes the place of the stored path, though the global flag is still passed.
	 */
	public String getPropertyEx(String section, String key, String defaultValue) {
		return WSPropertiesNative.getPropertyEx(section, key, defaultValue, global);
	}
	
	public String getProperty(String key, String defaultValue) {
		return WSPropertiesNative.getProperty(this.path, key, defaultValue, this.global);
	}

	/**
	 * Returns the default when the key is missing or its value is not an integer, so "12a" yields
	 * defaultValue.
	 */
	public int getProperty(String key, int defaultValue) {
		int result = defaultValue;
		String value = getProperty(key, null);
		try {
			if (value != null) result = Integer.parseInt(value);
		} catch (NumberFormatException e) { }
		return result;
	}

	/**
	 * "true", "yes" and "on" (any case) give true, and other numbers give true unless zero. Text
	 * such as "false" or "no" fails parseInt and gives false, not the default.
	 */
	public boolean getProperty(String key, boolean defaultValue) {
		boolean result = defaultValue;
		String value = this.getProperty(key, null);
		
		try {
			if (value != null) {
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on"))
					result = true;
				else result = (Integer.parseInt(value) != 0);
			}
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Uses the same parsing rules as the keyed boolean getter, but reads by section.
	 */
	public boolean getPropertyEx(String section, String key, boolean defaultValue) {
		boolean result = defaultValue;
		String value = this.getPropertyEx(section, key, null);
		
		try {
			if (value != null) {
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on"))
					result = true;
				else result = (Integer.parseInt(value) != 0);
			}
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}
	
	public boolean setProperty(String key, String value) {
		return WSPropertiesNative.setProperty(this.path, key, value);
	}
	
	/**
	 * The section replaces the stored path, and no global flag is sent.
	 */
	public boolean setProperty(String section, String key, String value) {
		return WSPropertiesNative.setProperty(section, key, value);
	}
}
