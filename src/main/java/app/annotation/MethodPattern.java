package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifier.ElementAlias;
import qualifier.PatternQualifier;

/**
 * 可重复的方法注解，限定符为 {@link Tags}
 */
@Documented
@Repeatable(value=MethodPattern.MethodPatternContainer.class)
@Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
@PatternQualifier(qualifier=Tags.class)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface MethodPattern {
    String[] value();

    @ElementAlias(value="value")
    String[] methods();

    @Documented
    @Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
    @PatternQualifier(qualifier=Tags.class)
    @Retention(value=RetentionPolicy.RUNTIME)
    @interface MethodPatternContainer {
        MethodPattern[] value();
    }
}
