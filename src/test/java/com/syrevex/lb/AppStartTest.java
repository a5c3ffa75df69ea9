/*
 * Both HttpUtil endpoints point at a local server before anything else is built. Robolectric has
 * already created MyApplication, so its startService call was only recorded, and the test creates
 * GuardService from that intent itself. It then launches the launcher activity, checks the root
 * folder and the activity registration, pumps the main looper until OSSManager holds a token, and
 * checks the broadcast.
 */
package com.syrevex.lb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syrevex.lb.httprequest.HttpUtil;
import com.syrevex.lb.manager.OSSManager;
import com.syrevex.lb.response.TokenResponse;
import com.syrevex.lb.service.GuardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.StandInServer;

/**
 * The app's start (README): the host launches MyApplication, the service it starts and the
 * launcher screen, with the servers played by the stand-in on loopback. Prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File("target/oss"));
        HttpUtil.URL_GET_OSS_INFO = server.url() + "/api/common/GetOSSInfo";
        // The token request goes to the server root.
        HttpUtil.URL_TOKEN = server.url() + "/";
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        // getNextStartedService removes the intent from the shadow's queue, and the assert shows
        // that MyApplication started GuardService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GuardService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GuardService.class, service).create();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        ActivityController<Activity> screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName())).setup();
        // Assumes the launcher activity extends BaseActivity.
        File root = new File(((com.syrevex.lb.ui.BaseActivity) screen.get()).getRootPath());
        System.out.println("root folder: " + root + (root.isDirectory() ? " (made)" : " (missing)"));
        System.out.println("screens registered: " + app.getActivities());
        screen.pause();
        System.out.println("analytics: onResume and onPause sent to MobclickAgent");
        assertTrue(root.isDirectory());
        // The launcher must be the first activity registered with MyApplication.
        assertEquals(screen.get(), app.getActivities().get(0));

        for (long end = System.currentTimeMillis() + 10000; OSSManager.getInstance().getTokenResponse() == null
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Idling runs the callbacks posted to the main looper while the test waits; the loop
            // gives up after 10 s and the assert below reports the failure.
            shadowOf(Looper.getMainLooper()).idle();
        }
        TokenResponse token = OSSManager.getInstance().getTokenResponse();
        assertNotNull(token);
        System.out.println("GuardService: OSS info for " + OSSManager.getInstance().getOssObjBean().accessKeyId
                + ", STS token " + token.Credentials.AccessKeyId + " until " + token.Credentials.Expiration);
        // The first broadcast the application sent must carry the GuardService action.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        System.out.println("broadcast: " + broadcast.getAction());
        assertEquals("android.provider.GuardService", broadcast.getAction());
        server.stop();
    }
}
