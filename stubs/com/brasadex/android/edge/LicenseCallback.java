package com.brasadex.android.edge;

/**
 * Stand-in for the callback of the store's licence check, which cannot be had here. onAction
 * gets the check's answer: 0x0231 not licensed, 0x0123 (291) retry.
 */
public interface LicenseCallback {

    void onStateStart(int futureState);

    void onAction(int action);

    void onStateEnd(int newState);
}
