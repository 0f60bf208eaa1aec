package com.inn.moadrmlib;

/**
 * Stand-in for the MOA DRM library's JNI types (the library can't be had here): the holder that a
 * licence issuance fills.
 */
public class MoaDrmJni {
    public static class moadrmLicenseRtn {
        public byte[] arrLicense;
    }
}
