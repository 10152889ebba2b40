// Stand-in for the Getui push SDK's internal class com.igexin.push.core.e.f (the statics f$19 calls).
package com.igexin.push.core.e;

public class f {
    static void a() {
    }

    static void a(Object target, int code, Object value) {
    }

    static Object access$30800(String value) {
        return value;
    }
}
