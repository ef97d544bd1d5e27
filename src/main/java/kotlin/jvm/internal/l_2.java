/*
 * Abstract serializable base that keeps the arity given to its constructor, reports it through
 * getArity, and builds its string form by passing itself to s_2.a.
 */
package kotlin.jvm.internal;

import java.io.Serializable;

public abstract class l_2 implements h, Serializable {
    private final int arity;

    public l_2(int arity) {
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return arity;
    }

    @Override
    public String toString() {
        r.a.getClass();
        String s = s_2.a(this);
        k_2.d(s, "renderLambdaToString(this)");
        return s;
    }
}
