package com.allatia;

/**
 * The same plug-in type as ExtensionHandler, under the name that some extensions implement.
 */
public interface NexusExtension extends ExtensionHandler {
}
