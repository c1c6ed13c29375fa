package com.unity3d.ads.plugins.base;

/**
 * A reward without label or amount stands for a platform that reports only completion.
 */
public class Reward {
    private final String label;
    private final int amount;

    public Reward() {
        this(null, 0);
    }

    public Reward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "Reward{" +
                "label='" + label + '\'' +
                ", amount=" + amount +
                '}';
    }
}
