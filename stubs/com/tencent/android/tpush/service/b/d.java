/*
 * Stand-in for class "d" of the push library (com.tencent.android.tpush.service.b.d): the fields
 * CallbackRunnable reads. Nothing in this project creates it.
 */
package com.tencent.android.tpush.service.b;

class d {
    Object a;
    Object b;
}
