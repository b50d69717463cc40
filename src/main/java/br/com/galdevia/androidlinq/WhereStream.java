/*
 * Filters a source stream lazily: each iterator() call wraps a new source iterator in a
 * WhereIterator, which looks ahead for the next element the predicate accepts. The fetched flag
 * caches that look-ahead so repeated hasNext calls do not skip elements, and next clears it to
 * move on.
 */
package br.com.galdevia.androidlinq;

import br.com.galdevia.androidlinq.delegate.Predicate;

import java.util.Iterator;
import java.util.NoSuchElementException;

class WhereStream<T> extends AbstractStream<T> {

    private final AbstractStream<T> source;
    private final Predicate<T> predicate;

    WhereStream(AbstractStream<T> source, Predicate<T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
        return new WhereIterator<T>(source.iterator(), predicate);
    }

    private static class WhereIterator<T> implements Iterator<T> {

        private final Predicate<T> predicate;
        private final Iterator<T> iterator;
        private boolean fetched;
        private T current;

        public WhereIterator(Iterator<T> iterator, Predicate<T> predicate) {
            this.iterator = iterator;
            this.predicate = predicate;
        }

        private void advance() {
            if (fetched) return;
            // current doubles as the found marker: the loop ends once an accepted non-null element
            // is found, an accepted null does not end the search, and hasNext reports false
            // whenever current is null.
            current = null;
            while (iterator.hasNext() && current == null) {
                T next = iterator.next();
                if (predicate.apply(next)) {
                    current = next;
                }
            }
            fetched = true;
        }

        @Override
        public boolean hasNext() {
            advance();
            return current != null;
        }

        @Override
        public T next() {
            advance();
            if (current != null) {
                // Clearing fetched makes the next hasNext or next call search past the element
                // just returned.
                fetched = false;
                return current;
            } else {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }
    }
}
