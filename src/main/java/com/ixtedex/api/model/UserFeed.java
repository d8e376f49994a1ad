/*
 * A serializable list of groups, where clone makes a copy with the same name, internal string and
 * groups.
 */
package com.ixtedex.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserFeed extends MKRBaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<Group> groups;
    
    public static UserFeed clone(UserFeed userFeed) {
    	UserFeed uf = new UserFeed();
    	uf.internal = userFeed.internal;
    	uf.name = userFeed.name;
    	// The list is new but holds the same Group objects.
    	uf.groups = new ArrayList<Group>(userFeed.groups.size());
    	uf.groups.addAll(userFeed.groups);
    	return uf;
    }
}
