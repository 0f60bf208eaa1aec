package co.kr.eco.app.brarefen;

import app.brarefen.bridge.EbookPlugin;
import app.brarefen.bridge.LegacyPrefs;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's start: registers the native method channels on the Flutter engine.
 */
public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        new EbookPlugin().attachToActivity(flutterEngine, this);
        new LegacyPrefs().setupChannel(flutterEngine, this);
    }
}
