/*
 * Registers with the Flutter engine but does no work, since both the attach and detach callbacks
 * have empty bodies.
 */
package app.plugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AppPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {}

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {}
}
