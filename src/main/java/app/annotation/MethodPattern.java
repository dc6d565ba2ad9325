/*
 * Declares a repeatable annotation that the Checker Framework treats as a precondition in the Tags
 * hierarchy. Before a call, each expression in value must already carry a Tags qualifier built
 * from methods, and this is checked at call sites. Unlike the two postcondition annotations, it is
 * not marked inherited.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.QualifierArgument;
import org.checkerframework.framework.qual.PreconditionAnnotation;

/**
 * 可重复的方法注解，限定符为 {@link Tags}
 */
@Documented
@Repeatable(value=MethodPattern.MethodPatternContainer.class)
@Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
@PreconditionAnnotation(qualifier=Tags.class)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface MethodPattern {
    // Expressions that must hold the qualifier before the call.
    String[] value();

    @QualifierArgument(value="value")
    String[] methods();

    @Documented
    @Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
    @PreconditionAnnotation(qualifier=Tags.class)
    @Retention(value=RetentionPolicy.RUNTIME)
    @interface MethodPatternContainer {
        MethodPattern[] value();
    }
}
