/*
 * Declares an interface that extends c5.d_2 and adds one method, a, returning a Class.
 */
package kotlin.jvm.internal;

public interface d_2 extends c5.d_2 {
    Class a();
}
