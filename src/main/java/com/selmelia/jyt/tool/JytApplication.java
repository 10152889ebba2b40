package com.selmelia.jyt.tool;

import android.app.Application;
import android.content.Context;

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
        if (instance == null || instance.application != application) {
            instance = new JytApplication(application);
        }
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.application.getApplicationContext();
    }
}
