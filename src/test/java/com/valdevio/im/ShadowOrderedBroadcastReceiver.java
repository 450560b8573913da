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
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric hands a receiver the pending result of an ordered broadcast when it posts the
 * delivery, not when it delivers it; two ordered broadcasts posted to one receiver before the
 * first is delivered (the app sends them back to back) then share the second's result, and the
 * second delivery fails with "Broadcast already finished". This shadow keeps each receiver's
 * ordered results in the order they were posted and gives each delivery its own, as Android does.
 */
@Implements(BroadcastReceiver.class)
public class ShadowOrderedBroadcastReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver real;
    private final Queue<BroadcastReceiver.PendingResult> ordered = new ArrayDeque<>();
    /** The result of a plain broadcast, set just before its delivery. */
    private BroadcastReceiver.PendingResult unordered;

    @Implementation
    protected void setPendingResult(BroadcastReceiver.PendingResult result) {
        synchronized (ordered) {
            if (result != null && (Boolean) ReflectionHelpers.getField(result, "mOrderedHint")) {
                ordered.add(result);
            } else {
                unordered = result;
                ReflectionHelpers.setField(BroadcastReceiver.class, real, "mPendingResult", result);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        synchronized (ordered) {
            ReflectionHelpers.setField(BroadcastReceiver.class, real, "mPendingResult",
                    unordered != null || ordered.isEmpty() ? unordered : ordered.poll());
            unordered = null;
        }
        super.onReceive(context, intent, abort);
    }
}
