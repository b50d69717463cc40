/*
 * Wraps a List as a stream; each iterator() call returns a new iterator over the stored list.
 */
package br.com.galdevia.androidlinq;

import java.util.Iterator;
import java.util.List;

class ListStream<T> extends AbstractStream<T> {

    private List<T> list;

    ListStream(List<T> list){
        this.list = list;
    }
    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }
}
