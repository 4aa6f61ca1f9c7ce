/*
 * Callback that receives an untyped item and its list position.
 */
package com.pridelio.maddj.adapter.helper;

public interface Undoable {
    void onItemUndo(Object itemToUndo, int position);
}
