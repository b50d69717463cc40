/*
 * A mutable holder for a user's experiment flag and base speed. The flag is fixed at construction,
 * while the speed data can be set later.
 */
package com.lorrovia.sdk.android;

/** Marks a user taking part in a server experiment, with the base speed it is measured against. */
public class ExperimentProperties {
    private boolean experimentedUser;
    private double baseSpeed;
    private String baseSpeedSource;

    public ExperimentProperties(boolean experimentedUser) {
        this.experimentedUser = experimentedUser;
    }

    public boolean isExperimentedUser() {
        return experimentedUser;
    }

    public double getBaseSpeed() {
        // Reads 0.0 until setBaseSpeed is called; the source stays null until set.
        return baseSpeed;
    }

    public void setBaseSpeed(double baseSpeed) {
        this.baseSpeed = baseSpeed;
    }

    /** Where the base speed came from (the policy, or the app). */
    public String getBaseSpeedSource() {
        return baseSpeedSource;
    }

    public void setBaseSpeedSource(String baseSpeedSource) {
        this.baseSpeedSource = baseSpeedSource;
    }
}
