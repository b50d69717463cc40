package br.com.galdevia.androidlinq;

import br.com.galdevia.androidlinq.delegate.Comparator;
import br.com.galdevia.androidlinq.delegate.Selector;

/** A stream sorted by one or more keys; further keys only break ties. */
public interface OrderedStream<T> extends Stream<T> {

    <TKey> OrderedStream<T> addComparator(Selector<T, TKey> keySelector, Comparator<TKey> comparator);

}
