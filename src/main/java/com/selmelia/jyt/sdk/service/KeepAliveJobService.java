package com.selmelia.jyt.sdk.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.selmelia.jyt.sdk.utils.Utils;
import com.velvotro.landing.utils.LogUtils;

/**
 * JobScheduler来进行定时任务，启动service；
 * 说明：
 * 1、JobService的父类就是Service, 只不过使用了JobScheduler服务处理job(如果可以安排工作执行时间)
 * 2、大前提是安卓版本必须要高于5.0
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class KeepAliveJobService extends JobService {

    private static final String TAG = KeepAliveJobService.class.getSimpleName();

    /**
     * Scheduling again under this same ID replaces the pending job, so only one keep-alive job
     * exists at a time.
     */
    public static final int JOB_ID = 27;

    /**
     * When true, every run restarts both services even if both report running; nothing in this
     * class ever resets it to false.
     */
    public static boolean needStart = false;

    public static void setNeedStart(boolean needStart) {
        KeepAliveJobService.needStart = needStart;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // 26以上 startService 改成startForegroundService方法，每次启动后需要在5s内调用startForeground()方法；
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and above each run schedules the next one, so the job keeps recurring only as
            // long as this call is reached.
            startJob(this);
        }

        boolean isMsgClientServiceStart = Utils.isRunningService(this, MsgClientService.class.getName());
        boolean isRemoteServiceStart = Utils.isRunningService(this, RemoteService.class.getName());

        LogUtils.debug(TAG, "onStartJob--needStart：" + needStart + "，MsgClientService是否运行中：" +
                isMsgClientServiceStart + "，RemoteService是否运行中：" + isRemoteServiceStart);
        if (needStart || !isMsgClientServiceStart || !isRemoteServiceStart) {

            Intent msgClientIntent = new Intent(this, MsgClientService.class);
            Intent remoteIntent = new Intent(this, RemoteService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(msgClientIntent);
                startForegroundService(remoteIntent);
            } else {
                startService(msgClientIntent);
                startService(remoteIntent);
            }
        }
        // false tells JobScheduler the work finished synchronously, so jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a job stopped early is not rescheduled by the system.
        return false;
    }

    private void startJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(context.getPackageName(), KeepAliveJobService.class.getName()));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setPeriodic(2 * 1000); // 每两秒执行一次
        } else {
            // One-shot, run after at least 2000 ms; repeating depends on onStartJob scheduling
            // again.
            builder.setMinimumLatency(2 * 1000); // 或者直接安排多久执行
        }

        jobScheduler.schedule(builder.build());
    }
}
