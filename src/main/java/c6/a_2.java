/*
 * Documented annotation with no elements, kept at runtime, for type uses and type parameters, and
 * linked to b_2 through @w.
 */
package c6;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import m6.w;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@w(b_2.class)
public @interface a_2 {
}
