package com.vmware.vdi.messagesecurity.swiftmq;

import com.swiftmq.net.PlainSocketFactory;

/**
 * Stand-in for the maker's SSL socket factory for SwiftMQ, which cannot be had here: SwiftMQ's
 * plain socket factory under that name (plain sockets, no SSL).
 */
public class BrokerSSLSocketFactory extends PlainSocketFactory {
}
