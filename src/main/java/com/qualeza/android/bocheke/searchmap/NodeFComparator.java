/*
 * Orders AStartNode objects by ascending getF(), comparing by subtraction.
 */
package com.qualeza.android.bocheke.searchmap;

import java.util.Comparator;

class NodeFComparator implements Comparator<AStartNode> {
    @Override
    public int compare(AStartNode item, AStartNode secondItem) {
        return item.getF() - secondItem.getF();
    }
}
