/*
 * Function type whose call throws only unchecked exceptions.
 */
package dorriria.util.func;

public interface Func<A, R> extends XFunc<A, R, RuntimeException> {
}
