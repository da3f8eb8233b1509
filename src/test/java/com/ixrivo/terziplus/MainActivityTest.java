/*
 * Drives MainActivity under Robolectric through its app channel, as the UI would. call encodes a
 * method call with DefaultCodec, hands it to the handler registered for the channel and captures
 * the reply. The tests cover alert extras from the launch intent, which are held until the UI asks
 * for them, and alert extras in a new intent, which are sent to the UI as a launch call. They also
 * cover installUpdate, which copies the file into the cache and opens the package installer, or
 * first opens the unknown-sources setting.
 */
package com.ixrivo.terziplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ChannelException;
import unnamed.DefaultCodec;
import unnamed.PairHolder;
import unnamed.ValuePair;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String APP_CHANNEL = "com.ixrivo.terziplus/app";

    /**
     * Calls method on the app's channel as the UI does; the encoded answer lands in the array.
     */
    static ByteBuffer[] call(MainActivity activity, String method, Object args) {
        // The one-element array lets the reply lambda store the answer. The answer stays null when
        // the handler never replies, or replies later, as while the install permission is being
        // requested.
        ByteBuffer[] answer = {null};
        activity.messenger.handlers.get(APP_CHANNEL).handleMessage(
            DefaultCodec.INSTANCE.encodeMethodCall(new PairHolder(method, args, 0, false)), reply -> answer[0] = reply);
        return answer;
    }

    private static Object answerOf(ByteBuffer[] answer) {
        return DefaultCodec.INSTANCE.decodeEnvelope(answer[0]);
    }

    @Test
    public void startedWithoutExtrasKeepsNoAlert() {
        assertNull(Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get().pendingAlertParams);
    }

    @Test
    public void alertExtrasWaitForTheUiOrReachItAsLaunch() throws Exception {
        Intent intent = new Intent().putExtra("tp_alert_work_id", 7).putExtra("tp_alert_url", "https://example.test/w/7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The string form checks both extras and their order in one assertion.
        assertEquals("{work_id=7, url=https://example.test/w/7}", String.valueOf(activity.pendingAlertParams));

        JSONObject pending = (JSONObject) answerOf(call(activity, "pendingAlert", null));
        assertEquals(7, pending.getInt("work_id"));
        assertEquals("https://example.test/w/7", pending.getString("url"));
        // pendingAlert hands the params over only once; a second call answers null.
        assertNull(answerOf(call(activity, "pendingAlert", null)));
        // An unknown method leaves the captured answer null rather than returning an encoded
        // error.
        assertNull(call(activity, "noSuchMethod", null)[0]);

        activity.onNewIntent(new Intent());
        // A new intent without alert extras sends nothing to the UI.
        assertTrue(activity.messenger.sent.isEmpty());
        // Only the url is given here, yet work_id arrives as 0, the default for a missing int
        // extra.
        activity.onNewIntent(new Intent().putExtra("tp_alert_url", "https://example.test/w/9"));
        ValuePair sent = activity.messenger.sent.get(0);
        assertEquals(APP_CHANNEL, sent.first);
        PairHolder launch = DefaultCodec.INSTANCE.decodeMethodCall((ByteBuffer) sent.second);
        assertEquals("launch", launch.first);
        assertEquals(0, ((JSONObject) launch.second).getInt("work_id"));
        assertEquals("https://example.test/w/9", ((JSONObject) launch.second).getString("url"));
    }

    @Test
    public void installUpdateStagesTheFileAndOpensTheInstaller() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's package manager reports that this app may request installs, so no settings
        // screen comes first.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        File update = new File(activity.getFilesDir(), "update.apk");
        Files.write(update.toPath(), new byte[] {1, 2, 3});

        assertNull(answerOf(call(activity, "installUpdate", update.getPath())));
        File staged = new File(activity.getCacheDir(), "TerziPlus/updates/update.apk");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(staged.toPath()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", installer.getAction());
        // The installer gets a content URI under the update_files authority, readable through the
        // flag checked next, rather than a file path.
        assertEquals("content://com.ixrivo.terziplus.update_files/updates/update.apk", installer.getDataString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A source file that does not exist answers an INSTALLER_FAILED error, which
        // decodeEnvelope throws as ChannelException.
        ByteBuffer[] missing = call(activity, "installUpdate", new File(activity.getFilesDir(), "none.apk").getPath());
        assertEquals("INSTALLER_FAILED", assertThrows(ChannelException.class, () -> answerOf(missing)).code);
    }

    @Test
    public void installUpdateWithoutPermissionAsksForItFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // The file need not exist here: the missing permission is reported as
        // INSTALL_PERMISSION_REQUIRED, not INSTALLER_FAILED.
        ByteBuffer[] answer = call(activity, "installUpdate", new File(activity.getFilesDir(), "update.apk").getPath());

        ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for a result under request code 4701, and the same code
        // is passed back through onActivityResult below.
        assertEquals(4701, setting.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.intent.getAction());
        assertEquals("package:com.ixrivo.terziplus", setting.intent.getDataString());
        // No reply yet: the call waits for the settings screen's result.
        assertNull(answer[0]);
        // A cancelled result, while installs are still not allowed, answers
        // INSTALL_PERMISSION_REQUIRED.
        activity.onActivityResult(4701, Activity.RESULT_CANCELED, null);
        assertEquals("INSTALL_PERMISSION_REQUIRED", assertThrows(ChannelException.class, () -> answerOf(answer)).code);
    }
}
