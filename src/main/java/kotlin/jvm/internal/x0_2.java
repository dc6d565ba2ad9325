/*
 * Abstract base for references to mutable properties that take two arguments. It implements
 * KMutableProperty2 by forwarding delegate, getter and setter lookups to the reflected property,
 * and invoke is made equal to get.
 */
package kotlin.jvm.internal;

public abstract class x0_2 extends MutablePropertyReference implements kotlin.reflect.KMutableProperty2 {
    @Override
    @kotlin.SinceKotlin(version = "1.1")
    public Object getDelegate(Object prop, Object value) {
        return ((kotlin.reflect.KMutableProperty2) getReflected()).getDelegate(prop, value);
    }

    @Override
    protected kotlin.reflect.KCallable computeReflected() {
        // Reflection.mutableProperty2 builds the reflected form that getReflected returns and that
        // the KMutableProperty2 casts in this class rely on.
        return Reflection.mutableProperty2(this);
    }

    @Override
    public Object invoke(Object prop, Object index) {
        // Invoking the reference as a function reads the property, so invoke(a, b) returns get(a,
        // b).
        return get(prop, index);
    }

    public x0_2() {
    }

    @kotlin.SinceKotlin(version = "1.4")
    public x0_2(Class owner, String name, String signature, int flags) {
        // Always unbound, because it passes NO_RECEIVER.
        super(NO_RECEIVER, owner, name, signature, flags);
    }

    @Override
    public kotlin.reflect.KProperty2.Getter getGetter() {
        return ((kotlin.reflect.KMutableProperty2) getReflected()).getGetter();
    }

    @Override
    public kotlin.reflect.KMutableProperty2.Setter getSetter() {
        return ((kotlin.reflect.KMutableProperty2) getReflected()).getSetter();
    }
}
