/*
 * Moving object that also keeps the building type copied from its builder.
 */
package com.qualevo.android.galataxi;

public final class BuildingObject extends MovingObject {
    public final int buildingType;

    public BuildingObject(BuildingBuilder data) {
        super(data);
        this.buildingType = data.buildingType;
    }
}
