/*
 * Stand-in for class "b" of the push library (com.tencent.android.tpush.service.b.b): the fields
 * DispatchRunnable reads. Nothing in this project creates it.
 */
package com.tencent.android.tpush.service.b;

class b {
    Object b;
    Object c;
    Object d;
}
