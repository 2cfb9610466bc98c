package dorriria.util.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FuncUtilTest {

    @Test
    public void mapKeepsTheOrderOfTheArguments() {
        final Func<String, Integer> length = s -> s.length();
        // Results come back in argument order, not sorted.
        assertEquals(Arrays.asList(3, 1, 2), FuncUtil.map(length, Arrays.asList("abc", "a", "ab")));
    }

    @Test
    public void mapStopsAtTheFirstExceptionAndRethrowsIt() {
        final List<Integer> called = new ArrayList<Integer>();
        final XFunc<Integer, Integer, IOException> f = a -> {
            called.add(a);
            // The exception is thrown at 2, so 3 must never be passed to f.
            if (a >= 2) {
                throw new IOException("failed at " + a);
            }
            return a;
        };
        try {
            FuncUtil.map(f, Arrays.asList(1, 2, 3));
            fail("no exception");
        } catch (final IOException expected) {
            assertEquals("failed at 2", expected.getMessage());
        }
        // Only the calls before and including the failing one took place: map does not go on past
        // an exception.
        assertEquals(Arrays.asList(1, 2), called);
    }
}
