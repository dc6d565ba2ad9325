package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifier.QualifierRef;
import qualifier.TypeAnnotationTag;

/**
 * 类型标签
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@QualifierRef({})
@TypeAnnotationTag()
public @interface Tags {
    String[] value() default {};
}
