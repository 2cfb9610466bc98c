/*
 * Applies a throwing function to each list element and keeps the results in order.
 */
package dorriria.util.func;

import java.util.ArrayList;
import java.util.List;

public class FuncUtil {

    public static <A, R, E extends Exception> List<R> map(final XFunc<A, R, E> f, final List<A> args) throws E {
        final List<R> r = new ArrayList<R>(args.size());
        for (final A a : args) {
            // The first exception stops the loop and discards the results gathered so far.
            r.add(f.call(a));
        }
        return r;
    }
}
