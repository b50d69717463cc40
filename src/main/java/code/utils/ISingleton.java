/*
 * Generic contract for reading and replacing a single held value.
 */
package code.utils;

public interface ISingleton<A> {

    A getValue();

    void setValue(A instance);
}
