// Stand-in for the Getui push SDK's internal task base class com.igexin.push.a.d (what f$19 extends).
package com.igexin.push.a;

public abstract class d {
    /** Value the task passes on as its first argument; nothing sets it in this stand-in. */
    protected Object d_3;

    public abstract void a_() throws Exception;
}
