/*
 * Root and default qualifier of the tag hierarchy: it has no supertypes, and unannotated types
 * count as Tags.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.SubtypeOf;
import org.checkerframework.framework.qual.DefaultQualifierInHierarchy;

/**
 * 类型标签
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf({})
@DefaultQualifierInHierarchy()
public @interface Tags {
    // The empty default means a bare @Tags carries no tags.
    String[] value() default {};
}
