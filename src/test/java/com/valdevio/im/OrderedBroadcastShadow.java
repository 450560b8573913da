package com.valdevio.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric hands a receiver the pending result of an ordered broadcast when it posts the
 * delivery, not when the delivery runs; two ordered broadcasts that reach one receiver before the
 * main looper runs (the app sends them from its worker threads) then share the later result, and
 * the second delivery fails with "Broadcast already finished". A device delivers them one after
 * the other: this shadow keeps each receiver's ordered results in order and hands each delivery
 * its own. Tests that drive the app's background work use it with
 * {@code @Config(shadows = OrderedBroadcastShadow.class)}.
 */
@Implements(BroadcastReceiver.class)
public class OrderedBroadcastShadow extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver real;
    private final ArrayDeque<BroadcastReceiver.PendingResult> ordered = new ArrayDeque<>();
    private BroadcastReceiver.PendingResult direct;

    @Implementation
    protected void setPendingResult(BroadcastReceiver.PendingResult result) {
        synchronized (ordered) {
            if (result != null && ReflectionHelpers.<Boolean>getField(result, "mOrderedHint")) {
                ordered.add(result);
            } else {
                direct = result;
                ReflectionHelpers.setField(real, "mPendingResult", result);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        synchronized (ordered) {
            BroadcastReceiver.PendingResult result = direct != null ? direct : ordered.poll();
            direct = null;
            ReflectionHelpers.setField(real, "mPendingResult", result);
        }
        super.onReceive(context, intent, abort);
    }
}
