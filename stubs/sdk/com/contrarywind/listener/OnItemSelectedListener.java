/*
 * Stand-in for the wheel picker library's selection listener: told the index a wheel stopped on.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
