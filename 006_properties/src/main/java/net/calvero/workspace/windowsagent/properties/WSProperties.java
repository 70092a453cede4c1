/*
 * Reads and writes string properties through WSPropertiesNative, converting values to int or
 * boolean on read. Each instance fixes a path and a global flag when it is built. Reads pass both
 * to the native calls, writes pass only the path, and flushToDisk persists that path.
 */
package net.calvero.workspace.windowsagent.properties;

public class WSProperties
{
    String path;
    boolean global;

    public static final String NO_VAL = "---NOVAL---";

    public WSProperties(String savePath)
    {
        // Appends a Configuration child to the save folder with a Windows separator, and marks the
        // store global.
        path = savePath + "\\Configuration";
        global = true;
    }

    public WSProperties(String file, boolean global)
    {
        path = file;
        this.global = global;
    }

    public boolean flushToDisk()
    {
        return WSPropertiesNative.flushToDisk(path);
    }

    public String getProperty(String key)
    {
        return WSPropertiesNative.getProperty(path, key, null, global);
    }

    public String getPropertyEx(String section, String key, String defaultValue)
    {
        return WSPropertiesNative.getPropertyEx(section, key, defaultValue, global);
    }

    public String getProperty(String key, String defaultValue)
    {
        return WSPropertiesNative.getProperty(path, key, defaultValue, global);
    }

    public int getProperty(String key, int defaultValue)
    {
        // A null default tells a missing key apart from a stored value: "12" gives 12, while "12a"
        // or a missing key gives defaultValue.
        String value = getProperty(key, null);

        if (value == null)
            return defaultValue;

        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public boolean getProperty(String key, boolean defaultValue)
    {
        String value = getProperty(key, null);

        if (value == null)
            return defaultValue;

        // Matching ignores case. Other non-numeric text such as "off" gives false rather than
        // defaultValue, and numbers are true unless zero, so "-1" is true.
        if (("true".equalsIgnoreCase(value)) || ("yes".equalsIgnoreCase(value)) || ("on".equalsIgnoreCase(value)))
        {
            return true;
        }
        
        try
        {
            return Integer.parseInt(value) != 0;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public boolean getPropertyEx(String section, String key, boolean defaultValue)
    {
        // Same conversion as above, but the native call gets the section instead of the path.
        String value = getPropertyEx(section, key, null);

        if (value == null)
            return defaultValue;

        if (("true".equalsIgnoreCase(value)) || ("yes".equalsIgnoreCase(value)) || ("on".equalsIgnoreCase(value)))
        {
            return true;
        }

        try
        {
            return Integer.parseInt(value) != 0;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public boolean setProperty(String key, String value)
    {
        return WSPropertiesNative.setProperty(path, key, value);
    }

    public boolean setProperty(String section, String key, String value)
    {
        return WSPropertiesNative.setProperty(section, key, value);
    }
}
