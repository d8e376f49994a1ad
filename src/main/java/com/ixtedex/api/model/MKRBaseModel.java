/*
 * Base class giving models a name, an internal string and a creation time.
 */
package com.ixtedex.api.model;

import java.io.Serializable;

public abstract class MKRBaseModel implements Serializable {

    public String name;

    public String internal;

    private long addedAtTime;

    public MKRBaseModel() {
        addedAtTime = System.currentTimeMillis();
    }

    public long getAddedAtTime() {
        // A value of 0 is replaced by the current time on the first read and kept for later calls.
        addedAtTime = addedAtTime == 0? System.currentTimeMillis() : addedAtTime;
        return addedAtTime;
    }
}
