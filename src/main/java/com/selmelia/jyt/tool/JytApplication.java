/*
 * Keeps one process-wide instance wrapping the host Application so SDK code can reach a Context
 * through the static getContext. getInstance must run before getContext returns anything but null.
 * onCreate then restores the saved environment and upload settings through JytEnvConfigs.init.
 */
package com.selmelia.jyt.tool;

import android.app.Application;
import android.content.Context;

import com.selmelia.jyt.tool.entity.JytEnvConfigs;

/**
 * SDK的启动入口：保存应用，供SDK各处取Context
 */
public class JytApplication {

    private static JytApplication instance;

    private final Application application;

    private JytApplication(Application application) {
        this.application = application;
    }

    public static synchronized JytApplication getInstance(Application application) {
        // Passing a different Application replaces the instance, so getContext always follows the
        // Application passed most recently.
        if (instance == null || instance.application != application) {
            instance = new JytApplication(application);
        }
        return instance;
    }

    /**
     * SDK初始化：恢复保存的环境与上传配置
     */
    public void onCreate() {
        JytEnvConfigs.init(application);
    }

    public static Context getContext() {
        return instance == null ? null : instance.application.getApplicationContext();
    }
}
