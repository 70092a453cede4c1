/*
 * Reads and writes keyed settings through static WSPropertiesNative calls, passing the stored path
 * and global flag. Typed getters fetch the raw string with a null default so a missing key can be
 * told apart from a present one, then parse it. flushToDisk persists whatever is stored under
 * path.
 */
package net.calvero.workspace.windowsagent.properties;

public class WSProperties {
	String path;
	boolean global;
	
	/** Value used to indicate that no value has been set for a property value */
	public static final String NO_VAL = "---NOVAL---";
	
	/**
	 * Joins with a backslash, so "C:\App" becomes "C:\App\Configuration".
	 */
	public WSProperties(String installationPath) {
		// Reads from the Configuration subfolder, with global set.
		this.path = installationPath + "\\Configuration";
		this.global = true;
	}
	
	public WSProperties(String path, boolean global) {
		this.path = path;
		this.global = global;
	}
	
	/* Flushes the properties to disk */
	public boolean flushToDisk() { 
		return WSPropertiesNative.flushToDisk(this.path);
	}
	
	public String getProperty(String key) {
		return WSPropertiesNative.getProperty(path,key,null, global);
	}
	
	public String getPropertyEx(String section, String key, String defaultValue) {
		return WSPropertiesNative.getPropertyEx(section, key, defaultValue, global);
	}
	
	public String getProperty(String key, String defaultValue) {
		return WSPropertiesNative.getProperty(path,key,defaultValue, global);
	}
	
	public int getProperty(String key, int defaultValue) {
		// A present but non-numeric value such as "abc" also yields defaultValue.
		String stringVal = this.getProperty(key, null);

		if(stringVal == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(stringVal);
		}
		catch(NumberFormatException n) {
			return defaultValue;
		}
	}
	
	public boolean getProperty(String key, boolean defaultValue) {
		String stringVal = this.getProperty(key, null);

		if(stringVal == null) {
			return defaultValue;
		}
		
		// The case-insensitive words are checked first, then a number decides, so "2" gives true
		// and "0" false. Other text such as "off" gives false, not defaultValue.
		if(stringVal.equalsIgnoreCase("true") || 
			stringVal.equalsIgnoreCase("yes") ||
			stringVal.equalsIgnoreCase("on")) {
			return true;
		}
		
		try {
			return Integer.parseInt(stringVal) != 0;
		}
		catch(NumberFormatException n) {
			return false;
		}
	}
	
	public boolean getPropertyEx(String section, String key, boolean defaultValue) {
		// Same parsing rules as getProperty(String, boolean), but the lookup is by section.
		String stringVal = this.getPropertyEx(section, key, null);

		if(stringVal == null) {
			return defaultValue;
		}
		
		if(stringVal.equalsIgnoreCase("true") || 
			stringVal.equalsIgnoreCase("yes") ||
			stringVal.equalsIgnoreCase("on")) {
			return true;
		}
		
		try {
			return Integer.parseInt(stringVal) != 0;
		}
		catch(NumberFormatException n) {
			return false;
		}
	}
	
	public boolean setProperty(String key, String value) {
		return WSPropertiesNative.setProperty(path,key,value);
	}
	
	public boolean setProperty(String section, String key, String value) {
		// Passes section where the two-argument form passes path, and sends no global flag.
		return WSPropertiesNative.setProperty(section,key,value);
	}
}
