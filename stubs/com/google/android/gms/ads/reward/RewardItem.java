// Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded video grants, its type and amount.
package com.google.android.gms.ads.reward;

public final class RewardItem {
    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
