/*
 * Runs the app end to end for a person to watch. It logs in a user on the test server, gives that
 * user two channels, re-runs AppApplication.onCreate so the app picks up what login wrote, builds
 * MainActivity, runs the main looper for three seconds and prints the visible view tree. The print
 * walk reports WebView URLs and non-empty TextView text, and descends only through visible
 * ViewGroups.
 */
package com.velvotro.landing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.entity.LoginedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the stand-in servers, the settings and a logged-in user pointing at them, then
 * AppApplication and MainActivity under Robolectric; prints what the main screen shows. Not part of the
 * test run: {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        LoginedUser user = TestSupport.login();
        // The user's channels on the server: the chat assistant (the message tab's chat list) and a notice channel.
        TestSupport.server().setChannels(user.getJytUserId(), "[{channelId:1, channelCode:2, channelName:'聊天助手'},"
                + " {channelId:2, channelCode:3, channelName:'通知公告'}]");
        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
        System.out.println("stand-in servers: " + TestSupport.server().getBaseUrl());
        System.out.println("logged in: " + user.getNickName() + " (" + user.getAppUserId() + ")");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The chat SDK's login fetches the channels and keeps them as notice conversations.
        long end = System.currentTimeMillis() + 3000;
        // There is no condition to wait for, so the looper simply runs for a fixed three seconds
        // to let the asynchronous login and channel requests finish.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("main screen:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is a ViewGroup subclass, so it must be tested before the ViewGroup branch; its
        // own children are never walked.
        if (view instanceof WebView) {
            System.out.println(indent + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list rather than a nested
                // tree.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
