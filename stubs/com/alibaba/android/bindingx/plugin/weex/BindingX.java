// Stand-in for BindingX's Weex plugin com.alibaba.android.bindingx.plugin.weex.BindingX (no Weex engine here).
package com.alibaba.android.bindingx.plugin.weex;

import com.taobao.weex.common.WXException;

public class BindingX {
    /** Registers nothing: there is no Weex engine to register with. */
    public static void register() throws WXException {
    }
}
