/*
 * Callback for moving a list item between two positions.
 */
package com.pridelio.maddj.adapter.helper;

public interface Reorderable {
    void onItemMove(int fromPosition, int toPosition);
}
