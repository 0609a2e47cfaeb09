/*
 * A serializable row holding a parent id, an id and a sort value; the constructor sets all three,
 * fields start as -1 and null, and there are getters but no setters.
 */
package com.fendano.BusinessLogic.Helper;

import java.io.Serializable;

public class SmallFootprintRow implements Serializable {

    private int _parent = -1;
    private int _id = -1;
    private String _sortValue = null;

    public SmallFootprintRow(int parent, int id, String SortValue) {

        _parent = parent;
        _id = id;
        _sortValue = SortValue;


    }

    public int getParent () {
        return _parent;
    }

    public int getId() {
        return _id;
    }

    public String getSortValue() {
        return _sortValue;
    }

}
