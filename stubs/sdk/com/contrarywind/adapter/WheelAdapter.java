/*
 * Stand-in for the wheel picker library's adapter (the library is not served): the entries one
 * wheel shows.
 */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
