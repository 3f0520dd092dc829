/*
 * Menu callbacks: cancel was pressed, or an item index was chosen.
 */
package com.campus.view.menu;

public interface SelectListener {
    void cancel();

    void select(int select);
}
