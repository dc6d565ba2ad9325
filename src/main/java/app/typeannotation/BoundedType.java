package app.typeannotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifier.BoundKind;
import qualifier.ExplicitBounds;
import qualifier.QualifierRef;
import qualifier.TypeBound;

/**
 * Kept at runtime. It is tagged LOWER_BOUND, lists both explicit bound kinds, and refers to
 * TypeMarker through QualifierRef.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@TypeBound(BoundKind.LOWER_BOUND)
@QualifierRef(value = TypeMarker.class)
@ExplicitBounds({BoundKind.EXPLICIT_LOWER_BOUND, BoundKind.EXPLICIT_UPPER_BOUND})
public @interface BoundedType {
}
