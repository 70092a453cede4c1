package net.calvero.workspace.windowsagent.properties;

/**
 * This is Java Wrapper for Workspace property file handler which uses Java Native Interface (JNI)
 */
public class WSProperties
{
	String path;
	
	// passed through to the native property lookups
	boolean global ;
	
	
	public static final String NO_VAL = "---NOVAL---";
	
	/**
	 * Constructor with base path name
	 * 
	 * @param path Base Path Name, "\Configuration" is appended to it
	 */
	public WSProperties(String path)
	{
		// With path "C:\WS" the lookups use "C:\WS\Configuration".
		this.path   = path+"\\Configuration";
		// This constructor always passes true to the native lookups.
		this.global = true;
	}
	
	/**
	 * Constructor with input (base) file name
	 * 
	 * @param filename Input file name
	 * @param global   flag passed to the native property lookups
	 */
	public WSProperties(String filename, boolean global)
	{
		this.path = filename;
		this.global = global; 	
	}
	
	/**
	 * Flushes to Disk
	 * 
	 * @return result of the native flush
	 */
	public boolean flushToDisk()
	{
		return WSPropertiesNative.flushToDisk(path);
	}

	/**
	 * Get Property String without default value
	 * 
	 * @param key  property-key
	 * 
	 * @return property-value as returned by the native lookup
	 */
	public String getProperty(String key)
	{
		return WSPropertiesNative.getProperty(path,key, null, global);
	}
	
	public String getPropertyEx(String file, String key, String valueIfNotFound)
	{
		return  WSPropertiesNative.getPropertyEx(file, key, valueIfNotFound, global);
	}	
	
	/**
	 * Get Property String with default key and Value
	 * 
	 * @param key                property-key
	 * @param valueIfNotFound    property-value when not set
	 * 
	 * @return property-value as returned by the native lookup
	 */
	public String getProperty(String key, String valueIfNotFound)
	{
		return  WSPropertiesNative.getProperty(path, key, valueIfNotFound, global);
	}	
	
	/**
	 * Get Integer property
	 * 
	 * @param key                property-key
	 * @param valueIfNotFound    property-value-integer 
	 * 
	 * @return  valueIfNotFound if missing or not a number, otherwise property-value
	 */
	public int getProperty(String key, int valueIfNotFound)
	{
		// Asks with a null default so that a null result can be replaced by the int default.
		String val = getProperty(key,null);
		if (val == null) return valueIfNotFound;
		try { 
			// parseInt does not trim or accept decimals, so " 5" or "5.0" return valueIfNotFound.
			return Integer.parseInt(val); 
		}
		catch (NumberFormatException nfe) 
		{  }
		return valueIfNotFound;
	}
	
	/**
	 * Gets boolean
	 * 
	 * @param key                property-key
	 * @param valueIfNotFound    property-value-boolean 
	 * 
	 * @return valueIfNotFound if missing, otherwise property-value
	 */
	public boolean getProperty(String key, boolean valueIfNotFound)
	{
		String val = getProperty(key,null);
		if (val == null) return valueIfNotFound;
		
		// Only a null value falls back to valueIfNotFound. "true", "yes" and "on" in any case mean
		// true, and any integer other than 0 means true, so "2" is true and "0" is false. Any
		// other text, including "false" or "", gives false.
		if (("true".equalsIgnoreCase(val)) || ("yes".equalsIgnoreCase(val)) || ("on".equalsIgnoreCase(val))) return true;
		try { return Integer.parseInt(val) != 0; }
		catch (NumberFormatException nfe) {}
		
		return false;
	}	
	
	/**
	 * Gets boolean
	 * 
	 * @param file               path-name
	 * @param key                property-key
	 * @param valueIfNotFound    property-value-boolean 
	 * 
	 * @return valueIfNotFound if missing, otherwise property-value
	 */
	public boolean getPropertyEx(String file, String key, boolean valueIfNotFound)
	{
		String val = getPropertyEx(file, key, null);
		if (val == null) return valueIfNotFound;
		
		// Uses the same rules as the boolean getProperty, but reads from the given file instead of
		// path.
		if (("true".equalsIgnoreCase(val)) || ("yes".equalsIgnoreCase(val)) || ("on".equalsIgnoreCase(val))) return true;
		try { return Integer.parseInt(val) != 0; }
		catch (NumberFormatException nfe) {}
		
		return false;
		
	}
	
	/**
	 * Set Propertys
	 * 
	 * @param key    property-key
	 * @param value  property-value
	 * 
	 * @return true if ok
	 */
	public boolean setProperty(String key, String value)
	{
		return  WSPropertiesNative.setProperty(path, key, value);
	}	
	
	/**
	 * Set Property.
	 * 
	 * @param file   path-name
	 * @param key    property-key
	 * @param value  property-value
	 * 
	 * @return  true if success
	 */
	public boolean setProperty(String file, String key, String value)
	{
		// Writes to file instead of path, and takes no global flag.
		return  WSPropertiesNative.setProperty(file, key, value);
	}	
	
}
