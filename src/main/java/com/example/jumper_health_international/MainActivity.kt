/*
 * The Flutter host activity: after the default engine setup, it builds a WeightMessageChannel on
 * the engine's binary messenger.
 */
package com.example.jumper_health_international

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import unnamed.WeightMessageChannel

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        WeightMessageChannel(flutterEngine.dartExecutor.binaryMessenger)
    }
}
