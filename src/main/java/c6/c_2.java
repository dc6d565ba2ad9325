package c6;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import m6.b0_2;
import m6.e_2;
import m6.f0_2;
import m6.i0_2;
import m6.s;

/**
 * Documented annotation with no elements, kept at runtime, for type uses and type parameters; its
 * meta-annotations hand s.STRING, i0_2.LOWER_BOUND and b_2 to b0_2, e_2 and f0_2.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@b0_2(s.STRING)
@e_2(i0_2.LOWER_BOUND)
@f0_2(b_2.class)
public @interface c_2 {}
