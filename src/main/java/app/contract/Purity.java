/*
 * Declares a runtime-retained method and constructor annotation with no elements, and nests an
 * Effect enum that lists two effect kinds.
 */
package app.contract;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
public @interface Purity {
    enum Effect { SIDE_EFFECT_FREE, DETERMINISTIC }
}
