/*
 * Declares an empty final class with no members or behavior.
 */
package com.ai.photoart.fx.ui.custom.basic;

public final class
BasicPlaceholder {
}
