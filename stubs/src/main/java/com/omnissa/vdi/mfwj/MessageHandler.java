package com.omnissa.vdi.mfwj;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service framework's message handler (the framework cannot be had here): starts
 * a service in this process and keeps it under its name.
 */
public class MessageHandler {
    public static final Map<String, IService> services = new ConcurrentHashMap<>();

    public static boolean startServiceByRef(String name, Class<? extends IService> serviceClass) {
        try {
            IService service = serviceClass.getDeclaredConstructor().newInstance();
            services.put(name, service);
            return service.Init(name);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
