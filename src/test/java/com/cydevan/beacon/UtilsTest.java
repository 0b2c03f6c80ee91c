/*
 * Tests how Utils picks a store provider. The installer package recorded in the package manager
 * decides first, and when none is recorded, the choice falls back to the device manufacturer and
 * model. It also checks the install lookup against packages registered with the shadow package
 * manager.
 */
package com.cydevan.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
    @Test
    public void storeDetectionFollowsTheInstallSource() throws Exception
    {
        Activity activity = TestHost.start().get();
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        String self = activity.getPackageName();

        // When the install source is the Play Store package, the Google Play provider is chosen; a
        // different store as the source turns it off.
        packages.setInstallSourceInfo(self, "com.android.vending", "com.android.vending");
        assertEquals("com.android.vending", Utils.getInstallSource());
        assertTrue(Utils.useGooglePlayProvider());

        packages.setInstallSourceInfo(self, "com.amazon.venezia", "com.amazon.venezia");
        assertFalse(Utils.useGooglePlayProvider());

        // isPackageInstalled is true only for a package registered with the package manager.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.amazon.venezia";
        packages.installPackage(store);
        assertTrue(Utils.isPackageInstalled("com.amazon.venezia"));
        assertFalse(Utils.isPackageInstalled("com.example.absent"));
    }

    @Test
    public void unknownSourceFallsBackToTheDevice() throws Exception
    {
        // With no install source recorded, getInstallSource returns an empty string and the choice
        // comes from Build: true by default, false for manufacturer "Amazon", and for "Microsoft"
        // false only with model "Subsystem for Android".
        TestHost.start();
        assertEquals("", Utils.getInstallSource());
        assertTrue(Utils.useGooglePlayProvider());

        ShadowBuild.setManufacturer("Amazon");
        assertFalse(Utils.useGooglePlayProvider());

        ShadowBuild.setManufacturer("Microsoft");
        ShadowBuild.setModel("Subsystem for Android");
        assertFalse(Utils.useGooglePlayProvider());
        ShadowBuild.setModel("Surface Duo");
        assertTrue(Utils.useGooglePlayProvider());
    }
}
