package com.velritia.collage.model;

/**
 * Where a material's image comes from.
 */
public enum ResourceType {
    /** Built into the app (a color, a drawable or an asset). */
    LOCAL,
    /** Downloaded from the material server into local storage. */
    NETWORK
}
