/*
 * Background job that downloads a JSON array of alerts from the stored API base and passes the
 * parsed list to AlertsBridge.instance.showNewAlerts. The preference read, the HTTP read and the
 * parsing all happen in doWork. Any I/O or JSON failure discards the whole batch and asks
 * WorkManager to retry, so no alerts are delivered from a batch that failed partway.
 */
package com.ixrivo.terziplus;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertItem;
import unnamed.AlertsBridge;

public final class AlertsWorker extends Worker {

    public AlertsWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * Fetches the alerts from the API base that scheduleAlertsWork stored and hands them to
     * showNewAlerts. A failed fetch or an unreadable answer is retried later.
     */
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // A missing key gives null, and the URL becomes "null/alerts". That URL has no protocol,
        // so it throws MalformedURLException, an IOException, and the job retries.
        String apiBase = context.getSharedPreferences("terziplus_alerts", Context.MODE_PRIVATE).getString("api_base", null);
        ArrayList<AlertItem> alerts = new ArrayList<>();
        try (InputStream body = new URL(apiBase + "/alerts").openStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = body.read(buffer); read >= 0; read = body.read(buffer)) {
                text.write(buffer, 0, read);
            }
            JSONArray items = new JSONArray(text.toString(StandardCharsets.UTF_8.name()));
            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.getJSONObject(index);
                // isNull is true for both a JSON null and an absent key. A non-numeric work_id
                // throws JSONException and fails the whole batch.
                Integer workId = item.isNull("work_id") ? null : item.getInt("work_id");
                alerts.add(new AlertItem(item.getString("id"), item.getString("title"), item.getString("message"),
                    workId, item.optString("url", "")));
            }
        } catch (IOException | JSONException e) {
            return Result.retry();
        }
        // An empty array still reaches showNewAlerts, as an empty list.
        AlertsBridge.instance.showNewAlerts(context, alerts);
        return Result.success();
    }
}
