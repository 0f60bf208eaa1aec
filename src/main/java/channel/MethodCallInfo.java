package channel;

import java.util.Map;

/**
 * One method call that arrives on a channel: the method's name and its arguments.
 */
public class MethodCallInfo {
    public final String method;
    public final Object arguments;

    public MethodCallInfo(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object arguments() {
        return arguments;
    }

    /**
     * The value under key when the arguments are a map; null when they are not or the key is absent.
     */
    public Object argument(String key) {
        if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).get(key);
        }
        return null;
    }
}
