/*
 * Groups string constants into a top-level interface and nested interfaces. Each field is an
 * implicitly public static final String computed by StringDecoder.decode when its interface is
 * initialized. Field names repeat across the interfaces, so a reference must be qualified by its
 * interface: StringConstantsSectionTwo.constantA and StringConstantsSectionTwoSubA.constantA are
 * distinct fields. The top-level fields are marked @Deprecated, while the nested ones are not.
 */
package com.ai.photoart.fx.common.utils;

import com.ai.photoart.fx.StringDecoder;

/**
 * String constants decoded at runtime.
 */
public interface StringConstants {

    /**
     * These initializers call a method, so they are not compile-time constants. They run once,
     * when StringConstants is first initialized, and an exception thrown by decode would surface
     * as an ExceptionInInitializerError on first use.
     */
    @Deprecated String constantA = StringDecoder.decode("", "");
    @Deprecated String constantB = StringDecoder.decode("", "");
    @Deprecated String constantC = StringDecoder.decode("", "");
    @Deprecated String constantD = StringDecoder.decode("", "");
    @Deprecated String constantE = StringDecoder.decode("", "");
    @Deprecated String constantF = StringDecoder.decode("", "");
    @Deprecated String constantG = StringDecoder.decode("", "");
    @Deprecated String constantH = StringDecoder.decode("", "");
    @Deprecated String constantI = StringDecoder.decode("", "");
    @Deprecated String constantJ = StringDecoder.decode("", "");
    @Deprecated String constantK = StringDecoder.decode("", "");
    @Deprecated String constantL = StringDecoder.decode("", "");
    @Deprecated String constantM = StringDecoder.decode("", "");
    @Deprecated String constantN = StringDecoder.decode("", "");
    @Deprecated String constantO = StringDecoder.decode("", "");
    @Deprecated String constantP = StringDecoder.decode("", "");

    /**
     * A nested interface is initialized on its own, so its decode calls run on first access to one
     * of its fields, not when the outer interface is initialized.
     */
    interface StringConstantsSectionOne {
        String constantA = StringDecoder.decode("", "");
        String constantB = StringDecoder.decode("", "");
        String constantC = StringDecoder.decode("", "");
        String constantD = StringDecoder.decode("", "");
        String constantE = StringDecoder.decode("", "");
    }

    interface StringConstantsSectionTwo {
        String constantA = StringDecoder.decode("", "");
        String constantB = StringDecoder.decode("", "");
        String constantC = StringDecoder.decode("", "");
        String constantD = StringDecoder.decode("", "");
        String constantE = StringDecoder.decode("", "");
        String constantF = StringDecoder.decode("", "");
        String constantG = StringDecoder.decode("", "");
        String constantH = StringDecoder.decode("", "");
        String constantI = StringDecoder.decode("", "");
        String constantJ = StringDecoder.decode("", "");
        String constantK = StringDecoder.decode("", "");
        String constantL = StringDecoder.decode("", "");
        String constantM = StringDecoder.decode("", "");
        String constantN = StringDecoder.decode("", "");
        String constantO = StringDecoder.decode("", "");
        String constantP = StringDecoder.decode("", "");
        String constantQ = StringDecoder.decode("", "");
        String constantR = StringDecoder.decode("", "");
        String constantS = StringDecoder.decode("", "");
        String constantT = StringDecoder.decode("", "");
        String constantU = StringDecoder.decode("", "");
        String constantV = StringDecoder.decode("", "");

        /**
         * Nested one level deeper. It is reached as
         * StringConstants.StringConstantsSectionTwo.StringConstantsSectionTwoSubA from outside, or
         * by the short name inside the enclosing interfaces.
         */
        interface StringConstantsSectionTwoSubA {
            String constantA = StringDecoder.decode("", "");
            String constantB = StringDecoder.decode("", "");
            String constantC = StringDecoder.decode("", "");
            String constantD = StringDecoder.decode("", "");
            String constantE = StringDecoder.decode("", "");
            String constantF = StringDecoder.decode("", "");
        }

        /**
         * Holds a single field, initialized like the others on first access to this interface.
         */
        interface StringConstantsSectionTwoSubB {
            String constantA = StringDecoder.decode("", "");
        }

        interface StringConstantsSectionTwoSubC {
            String constantA = StringDecoder.decode("", "");
        }
    }
}
