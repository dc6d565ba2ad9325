/*
 * Concrete unbound reference to a two-argument mutable property, whose get and set call the
 * reflected getter and setter with both arguments.
 */
package kotlin.jvm.internal;

public class y0_2 extends x0_2 {
    public y0_2(kotlin.reflect.KDeclarationContainer owner, String name, String signature) {
        // Uses the same flag rule as w0_2: 1 for an owner that is not a KClass, and 0 for a
        // KClass.
        super(((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, !(owner instanceof kotlin.reflect.KClass) ? 1 : 0);
    }

    @Override
    public void set(Object prop, Object index, Object value) {
        getSetter().call(prop, index, value);
    }

    @Override
    public Object get(Object prop, Object index) {
        return getGetter().call(prop, index);
    }

    @kotlin.SinceKotlin(version = "1.4")
    public y0_2(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
