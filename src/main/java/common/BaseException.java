package common;

/**
 * The base of the app's checked exceptions, carrying a message.
 */
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
