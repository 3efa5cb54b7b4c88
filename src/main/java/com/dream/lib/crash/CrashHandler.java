/*
 * Installs a process-wide uncaught-exception handler that records each crash and then passes it
 * on. getInstance returns the single instance, and init stores the application context and the
 * default handler that was set before. On a crash, the stack trace goes to the log and is appended
 * to crash.log in the app's files directory, and then the earlier handler runs.
 */
package com.dream.lib.crash;

import android.content.Context;
import android.util.Log;

import com.dream.lib.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * 全局异常捕获：记录崩溃信息（日志和 files/crash.log），再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 设为默认异常处理器
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init: without it the handler would store itself as the earlier
        // one, and the hand-off at the end of uncaughtException would call itself again.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String trace = Log.getStackTraceString(ex);
        LogUtil.e("crash in " + thread.getName() + ":\n" + trace);
        // Opens in append mode (true), so each crash adds an entry instead of replacing the file;
        // a failed write is only logged, so the earlier handler still runs.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "crash.log"), true)) {
            writer.write(new Date() + " " + thread.getName() + "\n" + trace + "\n");
        } catch (IOException e) {
            LogUtil.e("crash log not saved: " + e);
        }
        // Null when no default handler existed before init; then the crash is only recorded here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
