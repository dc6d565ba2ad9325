/*
 * Declares a repeatable annotation for methods and constructors that the Checker Framework reads
 * as a conditional postcondition in the Tags qualifier hierarchy. When the annotated method
 * returns the value given by result, each expression listed in expression carries a Tags qualifier
 * whose value array is taken from methods. Repeated uses are wrapped in the nested container,
 * which is kept at runtime and inherited in the same way.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.QualifierArgument;
import org.checkerframework.framework.qual.ConditionalPostconditionAnnotation;
import org.checkerframework.framework.qual.InheritedAnnotation;

/**
 * 带结果条件的可重复方法注解，限定符为 {@link Tags}
 */
@Documented
@Repeatable(value=MethodExpression.MethodExpressionContainer.class)
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
@ConditionalPostconditionAnnotation(qualifier=Tags.class)
@InheritedAnnotation
public @interface MethodExpression {

    /**
     *
     * @return 方法属性
     */
    @QualifierArgument(value="value")
    String[] methods();

    // Receiver, parameter or field expressions that gain the qualifier.
    String[] expression();

    // Return value for which the postcondition holds.
    boolean result();

    // Holds the repeated copies.
    @Documented
    @Target(value={ElementType.METHOD, ElementType.CONSTRUCTOR})
    @ConditionalPostconditionAnnotation(qualifier=Tags.class)
    @InheritedAnnotation
    @Retention(value=RetentionPolicy.RUNTIME)
    @interface MethodExpressionContainer {
        MethodExpression[] value();
    }
}
