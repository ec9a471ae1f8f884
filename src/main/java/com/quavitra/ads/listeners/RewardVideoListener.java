/*
 * Reward video events; onReward gives the reward's validity, type and amount.
 */
package com.quavitra.ads.listeners;

public interface RewardVideoListener extends BaseListener {
    void onLoad();

    void onShow();

    void onClick();

    void onClose();

    void onReward(boolean valid, String type, int amount);
}
