/*
 * Declares a runtime-retained method annotation with three elements: an int parameter defaulting
 * to 1, an expected Class defaulting to AssertionError, and an assert-false flag.
 */
package app.contract;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExpectedFailure {
    int parameter() default 1;
    Class<?> value() default AssertionError.class;
    boolean isAssertFalse() default false;
}
