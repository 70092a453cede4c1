package com.vmware.vdi.messagesecurity;

/**
 * Stand-in for the maker's message security identity, which cannot be had here: a typed name,
 * written as type/name.
 */
public class Identity {
    public enum IdentityType {
        BROKER
    }

    private final IdentityType type;
    private final String name;

    public Identity(IdentityType type, String name) throws MessageSecurityException {
        this.type = type;
        this.name = name;
    }

    public String toString() {
        return type.name().toLowerCase() + "/" + name;
    }
}
