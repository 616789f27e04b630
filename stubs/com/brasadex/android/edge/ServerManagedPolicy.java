package com.brasadex.android.edge;

import android.content.Context;

/**
 * Stand-in for the licence library's server-managed policy; the stand-in LicenseChecker refuses
 * every check, so it holds nothing.
 */
public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
