package com.inn.moadrmlib;

/**
 * Stand-in for the MOA DRM library and its server (neither can be had here).
 * <p>
 * moadrmProcess takes a content id, and getMoadrmProcessResult gives its download URL: the base
 * URL of the system property {@value #DOWN_URL_PROPERTY} (a server on this machine) followed by
 * the content id. Licence issuance always refuses.
 */
public class MoaDrmWrapper {
    public static final String DOWN_URL_PROPERTY = "moadrm.down.url";

    /** Returned when no content id or no download server is given. */
    public static final long ERROR_INVALID = -1L;
    /** Returned by every licence request: this stand-in issues no licence. */
    public static final long ERROR_LICENSE_REFUSED = -2L;

    private static String contentId;

    public static class getMoadrmProcessResultRtn {
        public String DOWN_URL = "";
    }

    public static synchronized long moadrmProcess(String contentId) {
        if (contentId == null || contentId.isEmpty()) {
            return ERROR_INVALID;
        }
        MoaDrmWrapper.contentId = contentId;
        return 0L;
    }

    public static synchronized long getMoadrmProcessResult(getMoadrmProcessResultRtn rtn) {
        String baseUrl = System.getProperty(DOWN_URL_PROPERTY);
        if (contentId == null || baseUrl == null || baseUrl.isEmpty()) {
            return ERROR_INVALID;
        }
        rtn.DOWN_URL = baseUrl + contentId;
        return 0L;
    }

    public static long moadrmLicense(String key, MoaDrmJni.moadrmLicenseRtn rtn) {
        return ERROR_LICENSE_REFUSED;
    }
}
