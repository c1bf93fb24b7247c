package com.belrimex.bean;

/**
 * activity/checkUserStrength: the user's energy (strength) out of maxStrength, and the seconds
 * until the next point comes back (-1 when there is nothing to show).
 */
public class BloodInfo {
    private int strength;
    private int maxStrength;
    private long strengthSeconds;

    public int getStrength() {
        return strength;
    }

    public int getMaxStrength() {
        return maxStrength;
    }

    public long getStrengthSeconds() {
        return strengthSeconds;
    }
}
