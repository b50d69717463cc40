/*
 * Declares the query operations of a stream that is also an Iterable; where, distinct and orderBy
 * return new lazy streams, while the first-element methods and toList consume it.
 */
package br.com.galdevia.androidlinq;

import br.com.galdevia.androidlinq.delegate.Predicate;
import br.com.galdevia.androidlinq.delegate.Selector;

import java.util.List;

public interface Stream<T> extends Iterable<T> {

    <TKey extends Comparable<TKey>> OrderedStream<T> orderBy(Selector<T, TKey> keySelector);

    Stream<T> distinct();

    Stream<T> where(Predicate<T> predicate);

    T firstOrNull();

    T firstOrDefault(T defaultValue);

    T firstOrNullWhere(Predicate<T> predicate);

    List<T> toList();

}
