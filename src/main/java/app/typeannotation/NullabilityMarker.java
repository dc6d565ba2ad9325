package app.typeannotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.SubtypeOf;
import androidx.annotation.Nullable;
import org.checkerframework.framework.qual.DefaultQualifierInHierarchy;

/**
 * SubtypeOf is empty here, which ends the chain BoundedType to TypeMarker to NullabilityMarker.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Nullable
@SubtypeOf(value = {})
@DefaultQualifierInHierarchy
public @interface NullabilityMarker {
}
