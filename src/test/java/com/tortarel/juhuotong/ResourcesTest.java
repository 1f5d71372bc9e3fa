/*
 * Checks under Robolectric that the built manifest and resource table are the ones in use, through
 * the main process name, the manifest's app label and the app_name string.
 */
package com.tortarel.juhuotong;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

import com.braletro.app.lib.utils.platform.ProcessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The manifest and the resource table that aapt built are the ones Robolectric reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void mainProcessAndLabelComeFromTheBuiltManifestAndResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.tortarel.juhuotong", ProcessUtil.getMainProcessName(app));
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        // The label loaded from the manifest must equal the app_name string, so the manifest's
        // label refers to that resource.
        assertEquals(app.getString(R.string.app_name), info.loadLabel(app.getPackageManager()).toString());
        assertEquals("聚货通", app.getString(R.string.app_name));
    }
}
