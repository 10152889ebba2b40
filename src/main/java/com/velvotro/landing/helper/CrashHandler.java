/*
 * Records uncaught exceptions to a crash log and then hands them on. init installs this handler as
 * the process default and remembers the one it replaced. On a crash, the stack trace is written
 * with the package and thread name, and then the saved handler runs so that normal crash handling
 * still happens.
 */
package com.velvotro.landing.helper;

import android.content.Context;

import com.velvotro.landing.utils.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把堆栈写入crash.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String CRASH_LOG = "crash.log";

    private final Context context;
    /**
     * Set by init. It is null when no default handler existed before.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
    }

    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 再次初始化时替换旧的CrashHandler，不重复串联
        previousHandler = current instanceof CrashHandler ? ((CrashHandler) current).previousHandler : current;
        // Crashes are only caught once init has run; until then this object does nothing.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // The stack trace is rendered to a string first so that it can be written in one call.
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            FileUtils.saveLog("[" + context.getPackageName() + "][" + thread.getName() + "] ", writer.toString(), CRASH_LOG);
        } catch (Throwable ignored) {
            // 记录失败不影响后续处理
        }
        if (previousHandler != null) {
            // Passing on the same thread and throwable keeps whatever the earlier handler did
            // before this one was installed.
            previousHandler.uncaughtException(thread, throwable);
        } else {
            // With no earlier handler, the trace goes to standard error.
            throwable.printStackTrace();
        }
    }
}
