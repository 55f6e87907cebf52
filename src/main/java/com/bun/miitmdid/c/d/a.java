/*
 * Implements InnerIdSupplier with every getter, isSupported, shutDown and the listener overload
 * declared native, so all behaviour lives outside Java. The Java side only stores the Context
 * given to the constructor; the listener starts unset, the three strings start empty and the flag
 * starts false.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

// Fields and methods are bound by name from native code.
public class a implements InnerIdSupplier {
    private native void b();

    static native Context access$1200(a p0);

    static native String access$2400(a p0, String p1);

    static native void access$3000(a p0);

    private Context a;
    private boolean e = false;
    private String b = "";
    private String c = "";
    private String d = "";
    private SupplierListener f;

    public a(Context paramContext) {
        this.a = paramContext;
    }

    public native void a(SupplierListener paramSupplierListener);

    public native boolean a();

    public native String getOAID();

    public native String getVAID();

    public native String getAAID();

    public native boolean isSupported();

    public native String getUDID();

    public native void shutDown();
}
