package com.brasadex.android.edge;

/**
 * Stand-in for the licence library's obfuscator of cached responses; the stand-in LicenseChecker
 * caches nothing, so it holds nothing.
 */
public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
