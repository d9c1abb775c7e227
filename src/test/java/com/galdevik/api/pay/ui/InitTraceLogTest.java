package com.galdevik.api.pay.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.galdevik.api.pay.ui.phone.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * TraceLogger decides in its static initializer whether the trace folder exists. The package named
 * below exists nowhere: it only gives this class a sandbox (a class loader) of its own, so that the
 * folder is made before TraceLogger is first used. The case without the folder is every other test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galdevik.api.pay.ui.tracelogsandbox")
public class InitTraceLogTest {

    @Test
    public void traceFolderPresentGetsTheLog() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "sxhl/logtrace");
        assertTrue(dir.mkdirs());
        // no pay params: InitActivity logs its steps and its device type
        Robolectric.buildActivity(InitActivity.class, new Intent(RuntimeEnvironment.getApplication(), InitActivity.class)).setup();
        String log = new String(Files.readAllBytes(new File(dir, "ATET_PAY.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[InitActivity] \t[initTransferPayParams]"));
        assertTrue(log, log.contains("[setDeviceType] deviceType:1"));

        // a scanned order reaches the init and the phone screens; its params stay out of the log
        String order = "{\"appid\":\"3000001\",\"appkey\":\"app-secret\"}";
        Robolectric.buildActivity(InitActivity.class, new Intent().putExtra("result", "content=" + order + "&sign=x")).create();
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("result", order)).create();
        log = new String(Files.readAllBytes(new File(dir, "ATET_PAY.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[getScanResult] len:") && !log.contains("app-secret"));
    }
}
