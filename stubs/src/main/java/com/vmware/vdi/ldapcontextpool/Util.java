package com.vmware.vdi.ldapcontextpool;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the maker's LDAP utilities, which cannot be had here: this machine's name.
 */
public class Util {
    /** This machine's host name, or null when it cannot be found. */
    public static String determineServerName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
