/*
 * Reference to a mutable property with one receiver, whose get and set go through the getter and
 * setter of the reflected property.
 */
package kotlin.jvm.internal;

public class w0_2 extends MutablePropertyReference1 {
    public w0_2(kotlin.reflect.KDeclarationContainer owner, String name, String signature) {
        // Passes flags 1 when owner is not a KClass and 0 when it is. The cast throws
        // ClassCastException if owner is not a ClassBasedDeclarationContainer.
        super(NO_RECEIVER, ((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, !(owner instanceof kotlin.reflect.KClass) ? 1 : 0);
    }

    @Override
    public Object get(Object receiver) {
        // Calls the reflected getter with the receiver as its only argument.
        return getGetter().call(receiver);
    }

    @Override
    public void set(Object receiver, Object value) {
        getSetter().call(receiver, value);
    }

    @kotlin.SinceKotlin(version = "1.4")
    public w0_2(Class owner, String name, String signature, int flags) {
        super(NO_RECEIVER, owner, name, signature, flags);
    }

    @kotlin.SinceKotlin(version = "1.4")
    public w0_2(Object receiver, Class owner, String name, String signature, int flags) {
        // Bound form: stores the given receiver instead of NO_RECEIVER.
        super(receiver, owner, name, signature, flags);
    }
}
