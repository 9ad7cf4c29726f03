/*
 * Runnable that, when run, calls a.a with the owner's b and a fields and null as the third
 * argument.
 */
package com.tencent.android.tpush.service.b;

class CallbackRunnable implements Runnable {
    final d owner;

    CallbackRunnable(d owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        a.a(owner.b, owner.a, null);
    }

}
