/*
 * Bridges the activity and the UI over one method channel for two flows. Alert launch data is read
 * from intent extras by extractAlertParams. It is kept in pendingAlertParams until the UI pulls it
 * with "pendingAlert", or pushed with "launch" once the channel exists. Update installs copy the
 * file into a cache staging folder and start the system installer. When install permission is
 * missing, the file and the reply wait in fields until onActivityResult sees request code 4701.
 */
package com.ixrivo.terziplus;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Objects;

import unnamed.AlertsBridge;
import unnamed.BaseActivity;
import unnamed.ChannelMessenger;
import unnamed.Closeables;
import unnamed.CollectionSizing;
import unnamed.DefaultCodec;
import unnamed.MessageChannel;
import unnamed.Reply;
import unnamed.SharedFileProvider;
import unnamed.ValuePair;

public final class MainActivity extends BaseActivity {

    public static final int NO_WORK_ID = 0;
    private static final Object paramWorkId = "work_id";
    private static final Object paramUrl = "url";

    static final String EXTRA_WORK_ID = "tp_alert_work_id";
    static final String EXTRA_URL = "tp_alert_url";
    /**
     * Null until configureFlutterEngine runs. onNewIntent uses this to choose between pushing an
     * alert and storing it.
     */
    public MessageChannel eventBridge = null;
    /**
     * Set together before the permission screen opens and cleared together in onActivityResult.
     */
    public File pendingInstallFile = null;
    public Reply pendingInstallCallback = null;
    /**
     * Alert params waiting for the UI. A newer intent replaces them, and they are cleared when
     * "pendingAlert" reads them.
     */
    public LinkedHashMap pendingAlertParams;

    /**
     * Returns an ordered map with work_id then url, or null when both are empty. Example: work id
     * 7 and no url give {work_id=7, url=""}. Work id 0 or a negative id with no url gives null.
     */
    public static LinkedHashMap extractAlertParams(Intent intent) {
        LinkedHashMap params;
        if (intent != null) {
            int workId = intent.getIntExtra(EXTRA_WORK_ID, NO_WORK_ID);
            String rawUrl = intent.getStringExtra(EXTRA_URL);
            String url = (rawUrl != null) ? rawUrl : "";
            // Because the extras are removed, a second call on the same Intent object returns
            // null, so the same alert is not read twice from it.
            intent.removeExtra(EXTRA_WORK_ID);
            intent.removeExtra(EXTRA_URL);
            if (workId > NO_WORK_ID || url.length() != 0) {
                ValuePair[] pairs = {new ValuePair(paramWorkId, workId), new ValuePair(paramUrl, url)};
                params = new LinkedHashMap<>(CollectionSizing.mapCapacity(2));
                for (ValuePair pair : pairs) {
                    params.put(pair.first, pair.second);
                }
            } else {
                params = null;
            }
        } else {
            params = null;
        }
        return params;
    }

    /**
     * Joins the app to the UI: the UI asks for the alert that opened the app, schedules the alert
     * checks and installs downloaded updates through this channel.
     */
    @Override
    public void configureFlutterEngine(ChannelMessenger messenger) {
        this.eventBridge = new MessageChannel(messenger, "com.ixrivo.terziplus/app", DefaultCodec.INSTANCE);
        this.eventBridge.setCallHandler((call, reply) -> {
            // call.first is the method name and call.second its single argument, cast to String
            // where it is used.
            switch ((String) call.first) {
                case "pendingAlert":
                    LinkedHashMap alertParams = this.pendingAlertParams;
                    // Cleared before replying, so each stored alert is handed to the UI once; a
                    // second call replies null.
                    this.pendingAlertParams = null;
                    reply.success(alertParams);
                    break;
                case "scheduleAlerts":
                    AlertsBridge.scheduleAlertsWork(this, (String) call.second);
                    reply.success(null);
                    break;
                case "installUpdate":
                    File updateFile = new File((String) call.second);
                    // Without the install-unknown-apps permission the user is sent to grant it;
                    // onActivityResult goes on with the kept file and reply.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && !this.getPackageManager().canRequestPackageInstalls()) {
                        this.pendingInstallFile = updateFile;
                        this.pendingInstallCallback = reply;
                        // Request code 4701 is what onActivityResult matches to resume this
                        // install.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + this.getPackageName())), 4701);
                    } else {
                        this.installUpdate(updateFile, reply);
                    }
                    break;
                default:
                    reply.notImplemented();
            }
        });
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The alert carried by the launching intent is stored for the UI to fetch with
        // "pendingAlert".
        this.pendingAlertParams = extractAlertParams(this.getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LinkedHashMap alertParams = extractAlertParams(intent);
        if (alertParams == null) {
            return;
        }
        MessageChannel messageChannel = this.eventBridge;
        // With the channel built, the alert is pushed as "launch" with no result callback.
        // Otherwise it overwrites any unread stored alert.
        if (messageChannel != null) {
            messageChannel.invokeMethod("launch", alertParams, null);
        } else {
            this.pendingAlertParams = alertParams;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 4701) {
            return;
        }
        // Both fields are cleared before use, so a later result with the same code finds nothing
        // to resume.
        File pendingInstallFile = this.pendingInstallFile;
        Reply pendingInstallCallback = this.pendingInstallCallback;
        this.pendingInstallFile = null;
        this.pendingInstallCallback = null;
        // When either value is null, nothing was waiting and no reply is sent.
        if (pendingInstallFile != null && pendingInstallCallback != null) {
            // The user may come back without granting the permission, so it is checked again and
            // the reply fails with INSTALL_PERMISSION_REQUIRED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !this.getPackageManager().canRequestPackageInstalls()) {
                pendingInstallCallback.error(
                    "INSTALL_PERMISSION_REQUIRED",
                        "Terzi Plus için 'Bu kaynaktan uygulama yükle' iznini açıp güncellemeyi tekrar başlatın.",
                    null
                );
                return;
            }
            this.installUpdate(pendingInstallFile, pendingInstallCallback);
        }
    }

    /**
     * Copies the update into the cache staging folder and opens the system installer.
     */
    public final void installUpdate(File updateFile, Reply callback) {
        try {
            File stagingDirectory = new File(this.getCacheDir(), "TerziPlus/updates");
            stagingDirectory.mkdirs();
            // Regular files in the staging folder are deleted unless their name equals the
            // update's name; folders are left alone. A null listing skips cleanup, and
            // a folder that could not be created makes the copy fail into the catch.
            File[] oldFiles = stagingDirectory.listFiles();
            if (oldFiles != null) {
                for (File oldFile : oldFiles) {
                    if (oldFile.isFile() && !Objects.equals(oldFile.getName(), updateFile.getName())) {
                        oldFile.delete();
                    }
                }
            }

            // The staged copy keeps the update's name, which is also the one name the cleanup
            // above spares.
            File stagedFile = new File(stagingDirectory, updateFile.getName());
            // The copy runs only when the two canonical paths differ. A FileOutputStream
            // opened on the file being read would truncate it before any byte is read.
            if (!Objects.equals(updateFile.getCanonicalPath(), stagedFile.getCanonicalPath())) {
                // The streams are closed by hand. If the loop throws, target and then source go
                // through Closeables.closeFinally with that throwable before it is rethrown. On
                // success, target closes before source.
                FileInputStream source = new FileInputStream(updateFile);
                try {
                    FileOutputStream target = new FileOutputStream(stagedFile);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int read = source.read(buffer); read >= 0; read = source.read(buffer)) {
                            target.write(buffer, 0, read);
                        }
                    } catch (Throwable targetThrowable) {
                        try {
                            throw targetThrowable;
                        } catch (Throwable targetClose) {
                            Closeables.closeFinally(target, targetThrowable);
                            throw targetClose;
                        }
                    }
                    target.close();
                } catch (Throwable sourceThrowable) {
                    try {
                        throw sourceThrowable;
                    } catch (Throwable sourceClose) {
                        Closeables.closeFinally(source, sourceThrowable);
                        throw sourceClose;
                    }
                }
                source.close();
            }

            Uri installUri = SharedFileProvider.getUriForFile(this, this.getPackageName() + ".update_files", stagedFile);
            Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
            installIntent.setData(installUri);
            // The clip data carries the same URI, so the read grant below applies to it as well as
            // to the data.
            installIntent.setClipData(ClipData.newRawUri("Terzi Plus güncellemesi", installUri));
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
            // RETURN_RESULT false asks the installer not to send a result back, so no request code
            // is used here.
            installIntent.putExtra("android.intent.extra.RETURN_RESULT", false);
            startActivity(installIntent);
            // Success means the installer screen was started, not that the update was installed.
            callback.success(null);
        } catch (Exception e) {
            String message = e.getMessage();
            // The error message is the exception's own text, or a fixed Turkish fallback when it
            // has none.
            callback.error(
                "INSTALLER_FAILED",
                (message != null) ? message : "Android kurulum ekranı açılamadı.",
                null
            );
        }
    }

}
