/*
 * Single-method callback that accepts or rejects each element while filtering.
 */
package br.com.galdevia.androidlinq.delegate;

/** Tests one element; used by where and the *Where lookups. */
public interface Predicate<T> {

    boolean apply(T item);

}
