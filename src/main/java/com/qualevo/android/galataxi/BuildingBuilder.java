/*
 * Object builder for buildings that starts reversed and carries a building type.
 */
package com.qualevo.android.galataxi;

public final class BuildingBuilder extends ObjectBuilder {
    public int buildingType;

    public BuildingBuilder() {
        super.setReversed(true);
    }
}
