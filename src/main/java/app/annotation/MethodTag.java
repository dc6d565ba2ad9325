/*
 * Marker with string values; with no retention declared, it is absent at runtime.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 方法与构造器注解
 */
@Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface MethodTag {
    String[] value();
}
