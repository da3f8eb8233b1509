/*
 * Checks the alert flow under Robolectric. Scheduling through the app channel enqueues one unique
 * hourly periodic work that needs a network. Running that work fetches alerts from a local
 * AlertsApiServer and posts one notification per new alert plus a group summary, and later runs
 * post only alerts not seen before. The other tests check that without the notification permission
 * alerts are only recorded as seen, and that a failed fetch asks to be retried.
 */
package com.ixrivo.terziplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.AlertItem;
import unnamed.AlertsApiServer;
import unnamed.AlertsBridge;
import unnamed.DefaultCodec;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

    @Before
    public void setUp() {
        // SynchronousExecutor runs the work on the calling thread, so notifications can be counted
        // right after each TestDriver call.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
            new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private static JSONObject alert(String id, String title, String message) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("message", message);
    }

    private static String textOf(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // failing assertion still shows what was found.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void hourlyCheckPostsEachNewAlertOnce() throws Exception {
        // Without this grant the worker only marks alerts as seen, as
        // withoutPermissionAlertsAreOnlyMarkedSeen shows.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try (AlertsApiServer server = new AlertsApiServer()) {
            server.alerts.put(alert("a1", "Kesim", "Kumaş hazır").put("work_id", 7).put("url", "https://example.test/w/7"));
            server.alerts.put(alert("a2", "Dikim", "Prova yarın"));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A null decoded envelope is a success with no result. An error envelope would make
            // decodeEnvelope throw ChannelException.
            assertNull(DefaultCodec.INSTANCE.decodeEnvelope(
                MainActivityTest.call(activity, "scheduleAlerts", server.baseUrl())[0]));

            List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosForUniqueWork("terziplus_alerts").get();
            WorkInfo work = works.get(0);
            assertEquals(1, works.size());
            // Interval and flex are both one hour in milliseconds, so the run may fall anywhere
            // within each hour.
            assertEquals(new WorkInfo.PeriodicityInfo(3600000L, 3600000L), work.getPeriodicityInfo());
            assertEquals(NetworkType.CONNECTED, work.getConstraints().getRequiredNetworkType());
            TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
            // For the first run of periodic work, meeting the constraints is enough.
            driver.setAllConstraintsMet(work.getId());

            // There are three notifications: one for each of the two alerts and one group summary.
            assertEquals(3, notifications.size());
            // Each alert's notification id is the hashCode of its id string, so the test can look
            // it up from the alert id.
            Notification first = notifications.getNotification("a1".hashCode());
            assertEquals("Kesim", textOf(first, Notification.EXTRA_TITLE));
            assertEquals("Kumaş hazır", textOf(first, Notification.EXTRA_TEXT));
            assertEquals("com.ixrivo.terziplus.ALERTS", first.getGroup());
            assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            Intent opens = shadowOf(first.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals(7, opens.getIntExtra("tp_alert_work_id", 0));
            assertEquals("https://example.test/w/7", opens.getStringExtra("tp_alert_url"));
            Notification summary = notifications.getNotification(4800);
            assertEquals("2 iş ilgilenmenizi bekliyor", textOf(summary, Notification.EXTRA_TITLE));

            server.alerts.put(alert("a3", "Ütü", "Hazır"));
            // Later runs of periodic work need the period delay met as well as the constraints.
            driver.setPeriodDelayMet(work.getId());
            driver.setAllConstraintsMet(work.getId());
            // Only a3 is new, so exactly one notification is added. The a1 and summary
            // notifications are the same objects as before, which shows they were not posted
            // again.
            assertEquals(4, notifications.size());
            assertNotNull(notifications.getNotification("a3".hashCode()));
            assertSame(first, notifications.getNotification("a1".hashCode()));
            assertSame(summary, notifications.getNotification(4800));
        }
    }

    @Test
    public void withoutPermissionAlertsAreOnlyMarkedSeen() {
        // POST_NOTIFICATIONS is not granted in this test, so showNewAlerts must post nothing.
        ArrayList<AlertItem> alerts = new ArrayList<>(List.of(new AlertItem("a1", "Kesim", "Kumaş hazır", null, "")));
        AlertsBridge.instance.showNewAlerts(context, alerts);
        assertEquals(0, notifications.size());
        // The seen ids are stored in the "seen" string set of the terziplus_alerts preferences;
        // mode 0 is MODE_PRIVATE.
        assertEquals(Collections.singleton("a1"), context.getSharedPreferences("terziplus_alerts", 0).getStringSet("seen", null));
    }

    @Test
    public void failedFetchIsRetried() throws Exception {
        String closedBase;
        try (AlertsApiServer server = new AlertsApiServer()) {
            // The server is closed as soon as its URL is taken, so a fetch from that base cannot
            // succeed.
            closedBase = server.baseUrl();
        }
        // commit writes synchronously, so the worker built next already reads this API base
        // without any scheduling.
        context.getSharedPreferences("terziplus_alerts", 0).edit().putString("api_base", closedBase).commit();
        AlertsWorker worker = TestWorkerBuilder.from(context, AlertsWorker.class, Executors.newSingleThreadExecutor()).build();
        // Result.retry() values compare equal, so this assertion checks only the kind of result.
        assertEquals(ListenableWorker.Result.retry(), worker.doWork());
    }
}
