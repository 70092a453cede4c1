package com.omnissa.vdi.mfwj;

import java.util.LinkedHashMap;

/**
 * Stand-in for the service framework's property bag (the framework cannot be had here): named
 * values, shown by toString.
 */
public class PropertyBag extends LinkedHashMap<String, Object> {
}
