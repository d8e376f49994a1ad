/*
 * Serializable list of groups with the name, internal and time fields of MKRBaseModel.
 */
package com.ixtedex.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Search extends MKRBaseModel implements Serializable{
	
	public static final long serialVersionUID = 1L;
    public ArrayList<Group> groups;
}
