// Stand-in for the Flutter engine's application class (the engine is a host that cannot be had here).
package io.flutter.app;

import android.app.Application;

/** A plain {@link Application}; the real one only prepares the Flutter engine. */
public class FlutterApplication extends Application {
}
