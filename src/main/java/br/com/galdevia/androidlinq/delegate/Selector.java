/*
 * Maps an element to a derived value, which ordering uses as its sort key.
 */
package br.com.galdevia.androidlinq.delegate;

public interface Selector<T, R> {

    R select(T model);

}
