/*
 * Reads and writes named configuration values through the static native methods of
 * WSPropertiesNative, using a path fixed at construction and a global flag passed on each read.
 * The typed getters fetch the raw string with a null default and then parse it, falling back to
 * the caller's default when the entry is missing.
 */
package net.calvero.workspace.windowsagent.properties;

public class WSProperties {
  String path;
  boolean global;
  public final static String NO_VAL = "---NOVAL---"; 
  
  /**
   * Appends "\\Configuration" and forces global to true, so "C:\\WS" becomes
   * "C:\\WS\\Configuration".
   */
  public WSProperties(String path) {
    this.path = path + "\\Configuration";
    this.global = true;
  }
  
  public WSProperties(String path, boolean global) {
    this.path = path;
    this.global = global;
  }
  
  public boolean flushToDisk() {
    return WSPropertiesNative.flushToDisk(path);
  }

  public String getProperty(String name) {
    return WSPropertiesNative.getProperty(path, name, null, global);
  }
  
  public String getPropertyEx(String sectionName, String entryName,  String defaultVal) {
    return WSPropertiesNative.getPropertyEx(sectionName, entryName, defaultVal, global);
  }

  public String getProperty(String name, String defVal) {
    return WSPropertiesNative.getProperty(path, name, defVal, global);
  }
  
  public int getProperty(String name, int defVal) {
    // A null default tells a missing entry apart from a present one; "42" gives 42, while "abc" or
    // "" gives defVal.
    String ret = getProperty(name, null);
    if(ret == null) return defVal;
    
    try {
      return Integer.parseInt(ret);
    }
    catch(NumberFormatException nfe) {
      return defVal;
    }
  }
  
  /**
   * Only a missing entry yields defVal; a present entry that is neither true, yes nor on and not a
   * number yields false, so "off" gives false and "2" gives true.
   */
  public boolean getProperty(String name, boolean defVal) {
    String ret = getProperty(name, null);
    if(ret == null) return defVal;
    
    if("true".equalsIgnoreCase(ret) || "yes".equalsIgnoreCase(ret) || "on".equalsIgnoreCase(ret)) 
      return true;
    
    try {
      // Any non-zero number counts as true
      return Integer.parseInt(ret) != 0;
    }
    catch(NumberFormatException nfe) {
      return false;
    }
  }
  /**
   * Parses like getProperty(String, boolean) but looks up by section and entry, without this
   * object's path.
   */
  public boolean getPropertyEx(String sectionName, String entryName,  boolean defVal) {
    String ret = getPropertyEx(sectionName, entryName, null);
    if(ret == null) return defVal;
    
    if("true".equalsIgnoreCase(ret) || "yes".equalsIgnoreCase(ret) || "on".equalsIgnoreCase(ret)) 
      return true;
    
    try {
      return Integer.parseInt(ret) != 0;
    }
    catch(NumberFormatException nfe) {
      return false;
    }
  }  

  public boolean setProperty(String name, String value) {
    return WSPropertiesNative.setProperty(path, name, value);
  }
  
  /**
   * Passes sectionName where the native call takes a path and entryName as the name.
   */
  public boolean setProperty(String sectionName, String value, String entryName) {
    return WSPropertiesNative.setProperty(sectionName, entryName, value);
  }
  
}
