/*
 * Contract supplying a size, an item index, a tag and a new T of given capacity.
 */
package welderex.hub;

interface TypedArrayFactory<T> {

    int size();
 
    int indexOf(T item);

    String getTag();

    T newArray(int capacity);

}
