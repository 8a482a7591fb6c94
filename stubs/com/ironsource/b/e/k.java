// Stand-in for IronSource's placement (obfuscated as e.k): placement name, reward name and reward amount.
package com.ironsource.b.e;

public class k {

    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public k(String name, String rewardName, int rewardAmount) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String b() {
        return name;
    }

    public String c() {
        return rewardName;
    }

    public int d() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return name + " (" + rewardAmount + " " + rewardName + ")";
    }
}
