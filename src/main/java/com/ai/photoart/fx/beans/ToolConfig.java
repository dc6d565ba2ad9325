/*
 * Abstract Parcelable base with no fields; subclasses parcel only their own settings.
 */
package com.ai.photoart.fx.beans;

import android.os.Parcelable;

/**
 * Settings a photo tool runs with; each tool has its own kind.
 */
public abstract class ToolConfig implements Parcelable {

    public ToolConfig() {
    }
}
