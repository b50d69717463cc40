/*
 * Entry points that wrap an Iterable or a List in a stream, storing the reference without copying
 * it.
 */
package br.com.galdevia.androidlinq;

import java.util.List;

public final class Linq {

    public static <T> Stream<T> from(Iterable<T> iterable) {
        return new IterableStream<T>(iterable);
    }

    public static <T> Stream<T> fromList(List<T> list) {
        return new ListStream<T>(list);
    }

}
