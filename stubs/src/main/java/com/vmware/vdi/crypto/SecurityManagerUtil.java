package com.vmware.vdi.crypto;

/**
 * Stand-in for the maker's security manager, whose key store cannot be had here. It holds no keys:
 * credentials are given to it in the clear and it hands them on as given.
 */
public class SecurityManagerUtil {
    public static String decryptAsText(String text) {
        return text;
    }
}
