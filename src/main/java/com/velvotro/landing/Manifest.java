/*
 * Gathers the custom permission name strings as constants in a nested permission class, so code
 * can refer to them without repeating literals. Apart from the first and last, each name starts
 * with the application id found in BuildConfig. The last is the platform's own permission for
 * acting across user profiles.
 */
package com.velvotro.landing;

public final class Manifest {
  public static final class permission {
    /**
     * 自定义权限
     */
    public static final String UNIE7C83A7 = "getui.permission.GetuiService.uni.UNIE7C83A7";
    /**
     * 广播权限
     */
    public static final String receivebroadcast = "uni.UNIE7C83A7.receivebroadcast";
    public static final String C2D_MESSAGE = "uni.UNIE7C83A7.permission.C2D_MESSAGE";
    /**
     * 华为push权限
     */
    public static final String PROCESS_PUSH_MSG = "uni.UNIE7C83A7.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "uni.UNIE7C83A7.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "uni.UNIE7C83A7.permission.PUSH_WRITE_PROVIDER";
    /**
     * 小米push权限
     */
    public static final String MIPUSH_RECEIVE = "uni.UNIE7C83A7.permission.MIPUSH_RECEIVE";
    public static final String MESSAGE = "uni.UNIE7C83A7.push.permission.MESSAGE";
    /**
     * 多用户权限
     */
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
  }
}
