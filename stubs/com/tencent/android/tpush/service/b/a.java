/*
 * Stand-in for class "a" of the push library (com.tencent.android.tpush.service.b.a), only as far as
 * CallbackRunnable and DispatchRunnable need it. The push service is not part of this project and
 * nothing starts those runnables.
 */
package com.tencent.android.tpush.service.b;

import android.util.Log;

class a {

    // Dispatch of a push message; here it only notes the call.
    static void a(Object target, Object message, Object extra) {
        Log.d("tpush", "dispatch " + message + " to " + target + (extra == null ? "" : " (" + extra + ")"));
    }
}
