package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifier.ElementAlias;
import qualifier.MappingQualifier;
import qualifier.MethodAnnotationMarker;

/**
 * 可重复的方法注解，限定符为 {@link Tags}
 */
@Repeatable(value=MethodMapping.MethodMappingContainer.class)
@Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
@MappingQualifier(qualifier=Tags.class)
@MethodAnnotationMarker
public @interface MethodMapping {
    String[] value();

    @ElementAlias(value="value")
    String[] methods();

    @Documented
    @Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
    @MappingQualifier(qualifier=Tags.class)
    @MethodAnnotationMarker
    @Retention(value=RetentionPolicy.RUNTIME)
    @interface MethodMappingContainer {
        MethodMapping[] value();
    }
}
