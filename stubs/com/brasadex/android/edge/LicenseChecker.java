package com.brasadex.android.edge;

import android.content.Context;

/**
 * Stand-in for the store's licence checker. The licence server cannot be had here, so every
 * check is refused: the callback always gets the not-licensed answer. Nothing passes it.
 */
public class LicenseChecker {

    static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    public void checkLicense(LicenseCallback callback) {
        callback.onAction(NOT_LICENSED);
    }
}
