package com.igexin.push.core.e;

/**
 * Captures the flag and string at construction so a_ can use them when run later.
 */
public final class f$19 extends com.igexin.push.a.d {
    final f this$0;
    final boolean val$a;
    final String val$b;

    public f$19(f owner, boolean flag, String value) {
        this.this$0 = owner;
        this.val$a = flag;
        this.val$b = value;
    }

    @Override
    public final void a_() throws Exception {
        f.a();
        // Code 50 when the flag is set, 49 otherwise
        f.a(d_3, val$a ? 0x32 : 0x31, f.access$30800(val$b));
    }
}
