/*
 * Single-argument function whose call may throw the checked exception type E.
 */
package dorriria.util.func;

public interface XFunc<A, R, E extends Exception> {

    R call(A arg) throws E;
}
