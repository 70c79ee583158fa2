package com.qualevo.android.galataxi;

public final class HeavyMoverBuilder extends MoverBuilder {
    float fuel;

    public final HeavyMoverBuilder withFullTank() {
        // A full tank holds 10000 fuel. fuel stays 0 until withFullTank is called.
        this.fuel = 10000.0f;
        return this;
    }
}
