/*
 * Abstract base whose invoke passes its single argument to get and whose computeReflected returns
 * the instance itself; the constructor hands 0, Timestamp.class, c.NO_RECEIVER and the given name
 * and signature to o_2.
 */
package kotlin.jvm.internal;

import com.google.firebase.Timestamp;

public abstract class n_2 extends o_2 implements c5.f_2 {
    @Override
    public final c5.b_2 computeReflected() {
        r.a.getClass();
        return this;
    }

    @Override
    public final Object invoke(Object receiver) {
        return get(receiver);
    }

    public n_2(String name, String signature) {
        super(0, Timestamp.class, c.NO_RECEIVER, name, signature);
    }
}
