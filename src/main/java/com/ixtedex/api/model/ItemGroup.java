/*
 * A named, serializable list of items built on MKRBaseModel.
 */
package com.ixtedex.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemGroup extends MKRBaseModel implements Serializable {

    public static final long serialVersionUID = 1L;

    public ArrayList<Item> items;
}
