/*
 * Declares a repeatable annotation that the Checker Framework treats as an unconditional
 * postcondition in the Tags hierarchy. After the method or constructor returns, each expression in
 * value carries a Tags qualifier whose value array comes from methods. It is inherited by
 * overriding methods.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.QualifierArgument;
import org.checkerframework.framework.qual.PostconditionAnnotation;
import org.checkerframework.framework.qual.InheritedAnnotation;

/**
 * 可重复的方法注解，限定符为 {@link Tags}
 */
@Repeatable(value=MethodMapping.MethodMappingContainer.class)
@Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
@PostconditionAnnotation(qualifier=Tags.class)
@InheritedAnnotation
public @interface MethodMapping {
    // Expressions the postcondition applies to.
    String[] value();

    // Copied into Tags.value for the established qualifier.
    @QualifierArgument(value="value")
    String[] methods();

    // Holds the repeated copies.
    @Documented
    @Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
    @PostconditionAnnotation(qualifier=Tags.class)
    @InheritedAnnotation
    @Retention(value=RetentionPolicy.RUNTIME)
    @interface MethodMappingContainer {
        MethodMapping[] value();
    }
}
