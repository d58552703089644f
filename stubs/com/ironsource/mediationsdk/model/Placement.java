// Stand-in for IronSource's Placement: a placement the ad service defines.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final int placementId;

    public Placement(int placementId) {
        this.placementId = placementId;
    }

    public int getPlacementId() {
        return placementId;
    }
}
