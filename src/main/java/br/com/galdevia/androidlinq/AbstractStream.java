/*
 * Supplies the shared query operations for the stream types, built only on the iterator() each
 * subclass provides. Filtering and distinct wrap the stream in a WhereStream, ordering hands it to
 * OrderByStream, and the terminal methods firstOrDefault and toList walk a fresh iterator from the
 * start each time they run. Nothing is evaluated until a terminal method or an iteration begins.
 */
package br.com.galdevia.androidlinq;

import br.com.galdevia.androidlinq.delegate.Comparator;
import br.com.galdevia.androidlinq.delegate.Predicate;
import br.com.galdevia.androidlinq.delegate.Selector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

abstract class AbstractStream<T> implements Stream<T> {

    @Override
    public <R extends Comparable<R>> OrderedStream<T> orderBy(Selector<T, R> keySelector) {
        // Natural ordering: compareTo on the selected keys decides, so a null key in first
        // position throws a NullPointerException.
        return orderByComparator(keySelector, new Comparator<R>() {
            @Override
            public int compare(R item1, R item2) {
                return item1.compareTo(item2);
            }
        });
    }

    public T firstOrDefaultWhere(Predicate<T> predicate, T defaultValue) {
        return where(predicate).firstOrDefault(defaultValue);
    }

    public <TComparable> OrderedStream<T> orderByComparator(Selector<T, TComparable> keySelector, Comparator<TComparable> comparator) {
        return OrderByStream.create(this, keySelector, comparator);
    }

    @Override
    public Stream<T> distinct() {
        // HashSet.add returns false for an element already present, so for [a, b, a] the filter
        // passes a and b and drops the second a.
        final HashSet<T> set = new HashSet<T>();
        return where(new Predicate<T>() {
            @Override
            public boolean apply(T item) {
                return set.add(item);
            }
        });
    }

    @Override
    public Stream<T> where(Predicate<T> predicate) {
        return new WhereStream<T>(this, predicate);
    }

    @Override
    public T firstOrNull() {
        return firstOrDefault(null);
    }

    @Override
    public T firstOrDefault(T defaultValue) {
        Iterator<T> iter = iterator();
        // Only the first element is pulled, so later elements are never evaluated; an empty stream
        // gives defaultValue.
        return iter.hasNext() ? iter.next() : defaultValue;
    }

    @Override
    public T firstOrNullWhere(Predicate<T> predicate) {
        return firstOrDefaultWhere(predicate, null);
    }

    @Override
    public List<T> toList() {
        List<T> list = new ArrayList<T>();
        Iterator<T> iter = iterator();
        while (iter.hasNext()) {
            list.add(iter.next());
        }
        return list;
    }


}
