/*
 * Contract for objects that expose a non-null name and a non-null material category.
 */
package app.business;

import androidx.annotation.NonNull;

import com.ai.photoart.fx.material.model.MaterialCategory;

public interface ModelDescriptor {

    @NonNull
    String getName();

    @NonNull
    MaterialCategory getModel();
}
