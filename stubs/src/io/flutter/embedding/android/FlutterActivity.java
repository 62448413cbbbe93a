// Stand-in for Flutter's FlutterActivity (io.flutter.embedding.android): a plain Activity host, no engine.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
