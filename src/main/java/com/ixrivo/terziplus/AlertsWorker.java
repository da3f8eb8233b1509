package com.ixrivo.terziplus;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class AlertsWorker extends Worker {

    /**
     * WorkManager's default factory creates workers reflectively through exactly this (Context,
     * WorkerParameters) constructor.
     */
    public AlertsWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
