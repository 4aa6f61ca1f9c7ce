package com.pridelio.maddj.util;

import java.util.Collections;
import java.util.List;

/**
 * Shuffles a queue around its current item.
 */
public class ShuffleUtils {

    /**
     * Shuffles the list in place while the item at the selected position keeps that position.
     * A selection outside the list shuffles every item.
     * @return Position of the selected item after the shuffle
     */
    public static <T> int shuffleWithSelection(List<T> list, int selected) {
        if (selected < 0 || selected >= list.size()) {
            Collections.shuffle(list);
            return selected;
        }
        T current = list.get(selected);
        Collections.shuffle(list);
        Collections.swap(list, list.indexOf(current), selected);
        return selected;
    }
}
