/*
 * Stand-in for the UI engine's activity, which is not part of this app. It makes the engine's
 * messenger, registers the engine's own channel (AlertsBridge on "flutter/deferredcomponent") and
 * hands the messenger to configureFlutterEngine, as the engine does before the app reads its intent.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {

    public EngineMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new EngineMessenger();
        new AlertsBridge(messenger);
        configureFlutterEngine(messenger);
    }

    /**
     * The body is empty here; Flutter's FlutterActivity registers the generated plugins in this
     * method by default.
     */
    public void configureFlutterEngine(ChannelMessenger messenger) {
    }
}
