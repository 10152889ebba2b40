/*
 * Robolectric tests for DeviceUtils.getDeviceId. The id must be 32 lowercase hex characters and
 * stay the same across calls. It must come back from an app-specific file when the sp.device.id
 * preference is cleared, and writing it back into that preference. A null context gives null. With
 * storage permission granted, the id is also written as UTF-8 text to array/cache/devices/.DEVICES
 * under the external storage root.
 */
package com.velvotro.landing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createsTheIdOnceAndKeepsItInTheAppFile() throws Exception {
        String id = DeviceUtils.getDeviceId(app);
        assertTrue(id.matches("[0-9a-f]{32}"));
        // A second call must return the same id, not make a new one.
        assertEquals(id, DeviceUtils.getDeviceId(app));

        // With the preference gone, the id comes back from the app-specific file.
        PreferenceModel.instance(app).putString("sp.device.id", "");
        assertEquals(id, DeviceUtils.getDeviceId(app));
        assertEquals(id, PreferenceModel.instance(app).getString("sp.device.id", ""));
        // A null context returns null instead of throwing.
        assertNull(DeviceUtils.getDeviceId(null));
    }

    @Test
    public void withStoragePermissionTheIdAlsoGoesToTheStorageRoot() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String id = DeviceUtils.getDeviceId(app);

        File root = new File(Environment.getExternalStorageDirectory(), "array/cache/devices/.DEVICES");
        assertEquals(id, new String(Files.readAllBytes(root.toPath()), "UTF-8"));
    }
}
