// Stand-in for com.google.android.gms.tagmanager.ContainerHolder (Google Tag Manager, part of Google
// Play services), which is not available here. It carries the outcome of loading a container.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {
    private final Status mStatus;

    ContainerHolder(Status status) {
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
