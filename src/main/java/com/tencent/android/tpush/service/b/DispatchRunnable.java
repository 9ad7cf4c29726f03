/*
 * Runnable that, when run, calls a.a with the owner's d, b and c fields, reading them at run time.
 */
package com.tencent.android.tpush.service.b;

class DispatchRunnable implements Runnable {
    
    final b owner;
    
    DispatchRunnable(b owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        a.a(owner.d, owner.b, owner.c);
    }

}
