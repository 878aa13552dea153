/*
 * Orders AStartNode objects by ascending getG(), comparing by subtraction.
 */
package com.qualeza.android.bocheke.searchmap;

import java.util.Comparator;

class NodeGComparator implements Comparator<AStartNode> {
    @Override
    public int compare(AStartNode item, AStartNode secondItem) {
        return item.getG() - secondItem.getG();
    }
}
