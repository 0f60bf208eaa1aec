package io.flutter.embedding.engine.plugins;

/**
 * Stand-in for Flutter's plugin interface: the two calls an engine makes on a plugin.
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * Stand-in for what an engine hands a plugin; the app's plugin reads nothing from it.
     */
    class FlutterPluginBinding {
    }
}
