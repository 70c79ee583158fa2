package com.qualevo.android.galataxi;

public final class HeavyMoverBuilder extends MoverBuilder {
    float mass;

    public final HeavyMoverBuilder asHeavy() {
        // Heavy movers get a fixed mass of 10000. mass stays 0 until asHeavy is called.
        this.mass = 10000.0f;
        return this;
    }
}
