// Stand-in for the Weex SDK's com.taobao.weex.common.WXException (checked exception of Weex registration).
package com.taobao.weex.common;

public class WXException extends Exception {
}
