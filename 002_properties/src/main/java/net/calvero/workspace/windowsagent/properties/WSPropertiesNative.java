/*
 * Loads the ws_propertiessupport library when the class is first initialized, and each method here
 * is implemented in that library; if loading fails, class initialization fails and no method can
 * be called.
 */
package net.calvero.workspace.windowsagent.properties;

public class WSPropertiesNative {
  static {
    System.loadLibrary("ws_propertiessupport");
  }
  public static native boolean flushToDisk(String path);
  public static native String getProperty(String path, String name, String defaultVal, boolean global);
  public static native boolean setProperty(String path, String name, String value);
  public static native String getPropertyEx(String sectionName, String entryName, String defaultVal, boolean global);
  public static native boolean setPropertyEx(String sectionName, String value, String entryName, int entryType);  
}
