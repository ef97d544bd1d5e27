/*
 * Checks at run time that an object is a p4.a_2 whose arity is two, taking the arity from the
 * object itself or from the y4 interface it implements.
 */
package kotlin.jvm.internal;

public abstract class t_2 {
    // Throws a ClassCastException unless the object is null or a function taking two arguments.
    public static void a(Object obj) {
        int arity;
        if (obj == null) {
            return;
        }
        boolean isFunction = obj instanceof p4.a_2;
        if (!isFunction) {
            arity = -1;
        } else if (obj instanceof h) {
            arity = ((h) obj).getArity();
        } else if (obj instanceof y4.a_2) {
            arity = 0;
        } else if (obj instanceof y4.l_2) {
            arity = 1;
        } else if (obj instanceof y4.p_2) {
            arity = 2;
        } else {
            boolean isBlock = obj instanceof y4.r;
            if (isBlock) {
                arity = 4;
            } else {
                arity = -1;
            }
        }
        // Only a p4.a_2 with arity 2 returns; a y4.l_2, for example, gets arity 1 and reaches the
        // exception, whose message names its class.
        if (isFunction && arity == 2) {
            return;
        }
        String name = obj.getClass().getName().concat(" cannot be cast to kotlin.jvm.functions.Function2");
        ClassCastException e = new ClassCastException(name);
        k_2.g(e, t_2.class.getName());
        throw e;
    }
}
