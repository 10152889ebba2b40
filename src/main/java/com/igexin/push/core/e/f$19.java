/*
 * Stores a flag and a string from the constructor; when a_ runs, it calls f.a() and then f.a with
 * a code picked by the flag and the converted string.
 */
package com.igexin.push.core.e;

public final class f$19 extends com.igexin.push.a.d {
    final f owner;
    final boolean flag;
    final String value;

    public f$19(f owner, boolean flag, String value) {
        this.owner = owner;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public final void a_() throws Exception {
        f.a();
        // Code 50 when the flag is set, 49 otherwise
        f.a(d_3, flag ? 0x32 : 0x31, f.access$30800(value));
    }
}
