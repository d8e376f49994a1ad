/*
 * Declares the columns shared by the content contracts that extend it: each annotated String
 * constant is a column name, and its Column.Type gives the storage type. Subclasses add their own
 * content URI and further columns.
 */
package com.ixtedex.db.contracts;

import com.tjeannin.provigen.ProviGenBaseContract;
import com.tjeannin.provigen.annotation.Column;

public class MKRBaseContract implements ProviGenBaseContract{

    @Column(Column.Type.INTEGER)
    public static final String PREFERRED_SORT_INDEX = "preferred_sort_index";

    //the published date
    @Column(Column.Type.INTEGER)
    public static final String PUBLISHED_DATE = "published_date";

    //the internal string ID
    @Column(Column.Type.TEXT)
    public static final String INTERNAL = "_internal";

    /**
     * Column name for a display name. VideoDetailContract.getContentValues leaves this column
     * unset.
     */
    @Column(Column.Type.TEXT)
    public static final String NAME = "_name";

    //the serialized object that this data represents
    @Column(Column.Type.TEXT)
    public static final String SERIALIZED_OBJECT = "serialized_object";
}
