/*
 * Checked exception carrying a numeric error code, plus an IOException variant with the same code;
 * every constructor also writes the message to CytaVioLogger at error level. throwIfError turns a
 * native result code into one of these. LicenseIoException lets a LicenseException travel through
 * methods that may only throw IOException.
 */
package cytavio;

import java.io.IOException;

public class LicenseException extends Exception {
    public long errorCode;

    public static long getErrorCode(LicenseException exception) {
        return exception.errorCode;
    }


    public LicenseException(long errorCode, String message, Exception e) {
        super(message, e);
        this.errorCode = errorCode;
        // e must be non-null here, since its message is appended to the log line.
        CytaVioLogger.getInstance().error(this, message + " : " + e.getMessage());
    }

    public LicenseException(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        CytaVioLogger.getInstance().error(this, message);
    }

    // Throws the matching exception for a non-zero native result code.
    public static void throwIfError(long errorCode) throws LicenseException {
        // Only the low 32 bits are compared, so a code passed as a negative int or as its positive
        // unsigned long form matches the same case.
        int code = (int)errorCode;
        switch(code) {
            case -2147483646:
                // Each thrown code is the unsigned 32-bit reading of the value matched:
                // -2147483646 + 4294967296 = 2147483650.
                throw new LicenseException(2147483650L, "out of memory");
            case -2147024774:
                throw new LicenseException(2147942522L, "bufefr is too small");
            case -2147287038:
                throw new LicenseException(2147680258L, "file not found");
            case -2147172095:
                throw new LicenseException(2147795201L, "decrypt key generation failed");
            case -2147172094:
                throw new LicenseException(2147795202L, "unsupported length for key");
            case -2147172093:
                throw new LicenseException(2147795203L, "key not initialized");
            case -2147171583:
                throw new LicenseException(2147795713L, "not a cytavio file - not a xdrm format");
            case -2147171582:
                throw new LicenseException(2147795714L, "not a cytavio file - MADRM format");
            case -2147171327:
                throw new LicenseException(2147795969L, "unable to set key");
            case -2147171071:
                throw new LicenseException(2147796225L, "file open err");
            case -2147171070:
                throw new LicenseException(2147796226L, "file read err");
            case -2147171069:
                throw new LicenseException(2147796227L, "file write err");
            case -2147171068:
                throw new LicenseException(2147796228L, "file seek err");
            case -2147170559:
                throw new LicenseException(2147796737L, "invalid device key");
            case -2147170553:
                throw new LicenseException(2147796743L, "SQlite3 error");
            case -2147024809:
                throw new LicenseException(2147942487L, "invalid arg");
        }

        // Zero means success and returns normally; any other code not listed throws with the fixed
        // code 2147500037.
        if(code != 0) {
            throw new LicenseException(2147500037L, "unkown reason failed");
        }
    }

    public static class LicenseIoException extends IOException {
        public long errorCode;

        public LicenseIoException(long errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
            CytaVioLogger.getInstance().error(this, message);
        }

        public LicenseIoException(LicenseException exception) {
            super(exception.getMessage());
            // Copies the wrapped exception's code and message; the original is not kept as the
            // cause.
            this.errorCode = LicenseException.getErrorCode(exception);
            CytaVioLogger.getInstance().error(this, exception.getMessage());
        }
    }
}
