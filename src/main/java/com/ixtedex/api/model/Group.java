/*
 * A serializable group of sections whose group type, fixed position and display count are kept as
 * raw strings. Its name, internal string and creation time come from MKRBaseModel.
 */
package com.ixtedex.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Group extends MKRBaseModel implements Serializable{

	public static final long serialVersionUID = 1L;

	public ArrayList<Section> sections;
	
	@SerializedName("group_type")
	public String groupType;
	
	@SerializedName("fixed_position")
	public String fixedPosition;
	
	@SerializedName("display_count")
	public String displayCount;
}
