/*
 * Counts down a prepaid balance in milliseconds with a CountDownTimer, saving the remainder to the
 * RealtimeBilling preferences on each tick and posting it on EventBus. The preferences and timer
 * are static, so other code can read the stored balance and order uid or stop billing without a
 * service instance. init resumes any positive stored balance after a restart.
 */
package com.lorrabex.scan.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import com.lorrabex.scan.MyAppclication;
import com.lorrabex.scan.di.component.DaggerServiceComponent;
import com.lorrabex.scan.event.RealtimeBillingEvent;
import com.jess.arms.base.App;
import com.jess.arms.base.BaseService;
import com.socks.library.KLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class RealtimeBillingService extends BaseService {
    private static final long BALANCE_SAVE_INTERVAL = 1000L;
    private static SharedPreferences sp;
    private static CountDownTimer mCountDownTimer;

    @Override
    public void init() {
        DaggerServiceComponent.builder()
                .appComponent(((App) getApplication()).getAppComponent())
                .build()
                .inject(this);

        sp = MyAppclication.getInstance().getSharedPreferences("RealtimeBilling", Context.MODE_PRIVATE);

        // getBalanceFromLocal returns -1 when nothing is stored, so only a saved positive
        // remainder restarts the timer.
        long balance = getBalanceFromLocal();
        if (balance > 0L) {
            startBillingCounter(balance);
            KLog.e("RealtimeBilling on");
        }
    }

    private synchronized static void saveBalanceToLocal(long balance) {
        sp.edit().putLong("balance", balance).apply();
    }

    public static synchronized  long getBalanceFromLocal() {
        return sp.getLong("balance", -1L);
    }

    private synchronized static void saveOrderUidToLocal(long orderUid) {
        sp.edit().putLong("orderUid", orderUid).apply();
    }

    public synchronized static long getOrderUidFromLocal() {
        return sp.getLong("orderUid", Long.MAX_VALUE);
    }

    private synchronized static void clearLocalCachedRecord() {
        sp.edit().clear().apply();
    }

    /**
     * 终止并清除订单记录
     */
    public synchronized static void stopAndClearLocalCachedRecord() {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Opens the preferences itself because this static method can run before init has set sp.
        if (sp == null) {
               sp = MyAppclication.getInstance().getSharedPreferences("RealtimeBilling", Context.MODE_PRIVATE);
        }
        sp.edit().clear().apply();
    }

    private void startBillingCounter(long balance) {
        // The balance is the countdown length, so the timer finishes when the prepaid time is used
        // up.
        mCountDownTimer = new CountDownTimer(balance, BALANCE_SAVE_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                saveBalanceToLocal(millisUntilFinished);
                //post
                EventBus.getDefault().post(new RealtimeBillingEvent(6103, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Clearing the record makes the next init read -1, so billing does not restart.
                clearLocalCachedRecord();
                mCountDownTimer = null;
                //post
                EventBus.getDefault().post(new RealtimeBillingEvent(6102));
            }
        };

        mCountDownTimer.start();
    }

    /**
     * POST mode handles events on the posting thread; events this service posts itself also arrive
     * here but match no case.
     */
    @Subscriber(mode = ThreadMode.POST)
    public void onReceive(RealtimeBillingEvent event) {
        switch (event.type) {
            case 6100:
                // A non-positive balance is refused and answered with the same event the timer
                // posts when it finishes.
                if (event.balance <= 0L) {
                    KLog.e("invalid balance!");
                    EventBus.getDefault().post(new RealtimeBillingEvent(6102));
                    break;
                }
                // Any running timer is cancelled first, so two countdowns do not overwrite each
                // other's balance.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                KLog.e("RealtimeBilling on");
                saveBalanceToLocal(event.balance);
                saveOrderUidToLocal(event.orderUid);
                startBillingCounter(event.balance);
                break;
            case 6101:
                KLog.e("RealtimeBilling off");
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                    clearLocalCachedRecord();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels without clearing, so a recreated service resumes from the last saved balance.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

}
