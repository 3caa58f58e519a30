/*
 * Copies every element an Items iterator yields into a List, then returns the static p6.e_2.g when
 * there are no elements and an immutable singleton list when there is exactly one.
 */
package app.collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class IterablesKt extends CollectionBase {

    public static final List toList(Items items) {
        ArrayList list = new ArrayList<>();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        int size = list.size();
        // Example: 0 elements gives p6.e_2.g, 1 element gives a singletonList of it, and 3
        // elements return the ArrayList itself.
        Object result = size != 0 ? size != 1 ? list : Collections.singletonList(list.get(0)) : p6.e_2.g;
        return (List) result;
    }
}
