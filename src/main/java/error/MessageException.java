/*
 * Exception that carries only a message, passed to its superclass.
 */
package error;

import common.BaseException;

public class MessageException extends BaseException {
    public MessageException(String message) {
        super(message);
    }
}
