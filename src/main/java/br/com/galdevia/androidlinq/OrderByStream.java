/*
 * Sorts a source stream by a chain of key comparators: create registers the first key, each
 * addComparator call adds a tie-breaker, and QueuedComparators consults them in the order added.
 * Sorting is lazy and repeated, since every iterator() call copies the source with toList and
 * sorts that copy, so the source itself is never reordered.
 */
package br.com.galdevia.androidlinq;

import br.com.galdevia.androidlinq.delegate.Comparator;
import br.com.galdevia.androidlinq.delegate.Selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class OrderByStream<T> extends AbstractStream<T> implements OrderedStream<T> {

    private final Stream<T> source;
    private final QueuedComparators<T> comparators;

    private OrderByStream(Stream<T> source) {
        this.source = source;
        this.comparators = new QueuedComparators<T>();
    }

    static <T, TComparable> OrderedStream<T> create(Stream<T> source, Selector<T, TComparable> keySelector, Comparator<TComparable> comparator) {
        return new OrderByStream<T>(source).addComparator(keySelector, comparator);
    }

    private Iterator<T> sortedIterator(java.util.Comparator<T> comparator) {
        List<T> list = source.toList();
        // Collections.sort is stable, so elements equal under every comparator keep their source
        // order.
        Collections.sort(list, comparator);
        return list.iterator();
    }

    public <TKey> OrderedStream<T> addComparator(final Selector<T, TKey> keySelector, final Comparator<TKey> comparator) {
        comparators.add(new java.util.Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                // The selector runs again for both elements on every comparison, so it is called
                // many times per sort.
                return comparator.compare(keySelector.select(lhs), keySelector.select(rhs));
            }
        });
        // Returns this so calls chain; the comparator joins the shared queue and also affects
        // iterators created afterwards.
        return this;
    }

    @Override
    public Iterator<T> iterator() {
        return sortedIterator(comparators);
    }

    private static class QueuedComparators<T> implements java.util.Comparator<T> {

        private List<java.util.Comparator<T>> comparatorList = new ArrayList<java.util.Comparator<T>>();

        public void add(java.util.Comparator<T> comparator) {
            comparatorList.add(comparator);
        }

        @Override
        public int compare(T lhs, T rhs) {
            int result = 0;
            int size = comparatorList.size();
            // Stops at the first nonzero result: comparing (1, b) with (1, a) by first then second
            // key gets 0 from the first, then the second decides. With no comparators the result
            // is 0.
            for (int i = 0; i < size && result == 0; i++) {
                result = comparatorList.get(i).compare(lhs, rhs);
            }
            return result;
        }
    }
}
