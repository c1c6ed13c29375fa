/*
 * Sends the universal_alive Firebase event once a new GMT calendar day has begun since the last
 * send, and keeps a timer set for the next GMT midnight. init marks the reporter ready and runs
 * startSendNewAliveEvent. That method compares the current time with the last send time held in
 * PreferenceDataStore. On a new day it saves the time, logs the event and checks again; otherwise
 * it posts a delayed message whose handler repeats the check. A receiver for system clock changes
 * also reruns the check at once.
 */
package com.dorrinex.analysis.appusage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorrinex.bi.NetUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 负责监听时间变化，发送活跃事件
 */
public class Reporter {
    private static final String TAG = "AppUseInfoLog";
    // 用于比较日期的格式
    private static final SimpleDateFormat DaysFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    // 活跃
    private static final String SELF_ALIVE_REPORT = "universal_alive";
    // 更新活跃事件时间
    private static final int MSG_UPDATE_ALIVE_EVENT = 1001;

    static {
        // 存储活跃记录时间的时区，以GMT+0时区为准
        DaysFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static boolean sInitialized;

    // 发送活跃事件的处理
    private static final Handler sHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_ALIVE_EVENT) {
                // Uses the instance UnityAppContext stores before it calls Reporter.init.
                startSendNewAliveEvent(UnityAppContext.getAppContext());
            }
        }
    };

    /**
     * Keeps registration balanced: unregistering a receiver that isn't registered throws
     * IllegalArgumentException.
     */
    private static boolean sRegistered;
    private static final BroadcastReceiver sTimeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any clock change reruns the check. A jump into a new GMT day sends at once;
            // otherwise the pending timer is replaced by one computed from the new time.
            startSendNewAliveEvent(context.getApplicationContext());
        }
    };

    /**
     *注册时间变化的监听
     */
    static void startObserveTimeChanged(Application context) {
        // 只监听时间变化
        if (sRegistered) return;
        sRegistered = true;
        context.registerReceiver(sTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
    }

    /**
     * 停止时间变化的监听
     */
    static void stopObserveTimeChanged(Application context) {
        // 取消监听时间变化
        if (!sRegistered) return;
        sRegistered = false;
        context.unregisterReceiver(sTimeChangeReceiver);
    }

    static void init(Application context) {
        if (sInitialized) {
            Log.d(TAG, "Initialized");
            return;
        }
        // Set before the first check, because startSendNewAliveEvent refuses to run until this
        // flag is true. Later calls only log.
        sInitialized = true;
        Log.d(TAG, "Init");
        startSendNewAliveEvent(context);
    }

    /**
     * 启动活跃事件发送
     */
    private static synchronized void startSendNewAliveEvent(Context context) {
        // Timer and receiver callbacks that arrive before init are dropped here.
        if (!sInitialized) {
            Log.e(TAG, "Not Init");
            return;
        }
        Log.d(TAG, "Start Send New Alive Event");
        // 这个地方的时间要确保每个系统以默认时区GMT+0为参考，确保多个时区的事件是准确的
        long currentTime = System.currentTimeMillis();
        long lastSendTime = PreferenceDataStore.getLastSendActiveTime();
        long waitTime = getNextWaitTime(currentTime, lastSendTime);
        Log.d(TAG, String.format("Wait Time -> %d", waitTime));
        if (waitTime < 0) {
            // The time is stored before the send attempt, so a failed logEvent is not retried
            // until the next day's check.
            PreferenceDataStore.saveSendActiveTime(currentTime);
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("lib_net_status", NetUtil.getNetTypeName(context));
                bundle.putLong("lib_event_timestamp", System.currentTimeMillis());
                firebaseAnalytics.logEvent(SELF_ALIVE_REPORT, bundle);
                Log.d(TAG, String.format("Send Event -> %s", SELF_ALIVE_REPORT));
            } catch (Exception e) {
                Log.e(TAG, String.format("Send Event Error -> %s %s", SELF_ALIVE_REPORT, e));
            }
            // Reruns the check with the just-saved time. Once the store returns that time, the day
            // matches and the else branch sets the midnight timer instead of sending again.
            startSendNewAliveEvent(context);
        } else {
            // 多等3秒，避免在零点之前提前触发
            sHandle.removeMessages(MSG_UPDATE_ALIVE_EVENT);
            sHandle.sendEmptyMessageDelayed(MSG_UPDATE_ALIVE_EVENT, waitTime + 3000);
        }
    }

    /**
     * 计算下次活跃事件的发送时间
     */
    private static long getNextWaitTime(long currentTime, long lastSendTime) {
        long oneDay = TimeUnit.DAYS.toMillis(1L);
        // A last send in the future means the clock went back. A gap of a full day or more must
        // cross a GMT day. Both cases send at once.
        if (lastSendTime > currentTime || currentTime - lastSendTime >= oneDay) {
            return -1;
        }
        String lastSendDay = DaysFormat.format(new Date(lastSendTime));
        String currentSendDay = DaysFormat.format(new Date(currentTime));
        // Catches a day change within 24 hours, for example a last send late on one GMT day and a
        // current time early on the next.
        if (!TextUtils.equals(lastSendDay, currentSendDay)) {
            return -1;
        }
        // 上次发送当天GMT零点的时间戳
        long lastSendGmtMidnight = lastSendTime - lastSendTime % oneDay;
        // Epoch milliseconds start at a GMT midnight, so the remainder is the time since that
        // midnight. With oneDay 86,400,000, a lastSend of 90,000,000 and a current time of
        // 100,000,000 share a GMT day. Midnight is 86,400,000 and the next midnight is
        // 172,800,000, so the wait is 72,800,000 ms and the message is posted after 72,803,000 ms.
        return lastSendGmtMidnight + oneDay - currentTime;
    }
}
