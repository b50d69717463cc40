/*
 * Callback that ranks one key against another for the sorting stream.
 */
package br.com.galdevia.androidlinq.delegate;

/** Orders two keys; used by the ordering streams. */
public interface Comparator<T> {

    int compare(T item1, T item2);

}
