/*
 * Adapts any Iterable into a stream by delegating iterator() to it, so every query reads the
 * wrapped source directly.
 */
package br.com.galdevia.androidlinq;

import java.util.Iterator;

class IterableStream<T> extends AbstractStream<T> {

    private final Iterable<T> iterable;

    public IterableStream(Iterable<T> iterable) {
        this.iterable = iterable;
    }

    @Override
    public Iterator<T> iterator() {
        return iterable.iterator();
    }

}
