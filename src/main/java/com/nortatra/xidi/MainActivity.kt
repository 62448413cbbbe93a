/*
 * Hosts the Flutter UI as an Android activity, keeping FlutterActivity's defaults unchanged.
 */
package com.nortatra.xidi

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
}
