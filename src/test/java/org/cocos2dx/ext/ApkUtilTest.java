/*
 * Tests ApkUtil's package helpers inside the started app. It covers signature digests, installing
 * and uninstalling through system screens or silently, and launching by package name or archive
 * path. It also reads install state and versions from either an installed package or an archive
 * file.
 */
package org.cocos2dx.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.Signature;

import java.io.File;
import java.nio.file.Files;

import org.briterel.gameplaza.GameHarness;
import org.junit.Test;

public class ApkUtilTest extends GameHarness {
    /**
     * Tests expect this archive to hold package org.example.sample, version 2.5 with code 7, and a
     * .Main launcher activity.
     */
    private static final String SAMPLE_APK = System.getProperty("sample.apk");

    private File newFile(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    @Test
    public void signatureHashes() {
        // The expected strings are fixed digests of this single signature. The key hash and MD5
        // are Base64 with a trailing newline; SHA-256 is colon-separated hex.
        packages().getInternalMutablePackageInfo("org.briterel.gameplaza").signatures = new Signature[] {new Signature("0a0b0c")};
        assertEquals("vpnYdptyYiS4BCNEtACuL131aA4=\n", ApkUtil.getKeyHash());
        assertEquals("lCY+TVU7zsEocE41S2WVJg==\n", ApkUtil.getMD5Signature());
        assertEquals("99:09:EC:83:1E:2C:F6:D0:C7:3F:B5:48:0F:31:94:5A:80:98:7A:13:FA:EE:00:57:04:16:6C:B5:3A:26:CE:CA",
                ApkUtil.getSha256Signature());
        // With no signatures, every digest is an empty string.
        packages().getInternalMutablePackageInfo("org.briterel.gameplaza").signatures = new Signature[0];
        assertEquals("", ApkUtil.getKeyHash());
        assertEquals("", ApkUtil.getMD5Signature());
        assertEquals("", ApkUtil.getSha256Signature());
    }

    @Test
    public void installApkOpensTheInstaller() throws Exception {
        // The archive is copied into the files directory as app_download_new.apk. It is then
        // offered through the app's FileProvider content URI, with read permission granted to the
        // installer.
        assertTrue(ApkUtil.installApk(newFile(activity.getFilesDir(), "game.apk").getPath(), false));
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content://org.briterel.gameplaza.fileprovider/files/app_download_new.apk", intent.getData().toString());
        assertTrue(new File(activity.getFilesDir(), "app_download_new.apk").exists());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A file outside the files directory is also offered by a content URI.
        File outside = newFile(activity.getCacheDir(), "other.apk");
        assertTrue(ApkUtil.installApk(outside.getPath(), false));
        assertEquals("content", nextStarted().getData().getScheme());

        // An empty or missing path returns false and starts no screen.
        assertFalse(ApkUtil.installApk("", false));
        assertFalse(ApkUtil.installApk(activity.getCacheDir() + "/missing.apk", false));
        assertNull(nextStarted());
    }

    @Test
    public void silentInstallAndUninstallRunPmAsRoot() throws Exception {
        // Silent mode starts no screen. It returns true for a file name with an apostrophe and for
        // a valid package, and false for a name with spaces.
        assertTrue(ApkUtil.installApk(newFile(activity.getCacheDir(), "it's.apk").getPath(), true));
        assertTrue(ApkUtil.uninstallApk("com.example.game", true));
        assertFalse(ApkUtil.uninstallApk("not a package", true));
        assertNull(nextStarted());
    }

    @Test
    public void uninstallApkOpensTheUninstaller() {
        assertTrue(ApkUtil.uninstallApk("com.example.game", false));
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.game", intent.getDataString());
        assertFalse(ApkUtil.uninstallApk("", false));
        assertNull(nextStarted());
    }

    @Test
    public void openApkByPackageOrArchive() throws Exception {
        // openApk accepts a package name or an archive path; the path resolves to the archive's
        // package, whose .Main is launched. An unknown package or a missing file starts nothing.
        installActivity("org.example.sample", Intent.ACTION_MAIN, null);
        ApkUtil.openApk("org.example.sample");
        assertEquals("org.example.sample.Main", nextStarted().getComponent().getClassName());
        ApkUtil.openApk(SAMPLE_APK);
        assertEquals("org.example.sample.Main", nextStarted().getComponent().getClassName());
        ApkUtil.openApk("com.example.unknown");
        ApkUtil.openApk(activity.getCacheDir() + "/missing.apk");
        assertNull(nextStarted());
    }

    @Test
    public void installedOrNot() {
        assertTrue(ApkUtil.isApkInstalled("org.briterel.gameplaza"));
        assertFalse(ApkUtil.isApkInstalled("com.example.unknown"));
        assertFalse(ApkUtil.isApkInstalled(""));
        // Play counts as installed once the com.android.vending package exists.
        assertFalse(ApkUtil.isGooglePlayInstall());
        install("com.android.vending");
        assertTrue(ApkUtil.isGooglePlayInstall());
    }

    @Test
    public void archiveOrPackageInfo() {
        assertTrue(ApkUtil.isApkExsit(SAMPLE_APK));
        assertEquals("2.5", ApkUtil.getVersionName(SAMPLE_APK));
        assertEquals(7, ApkUtil.getVersionCode(SAMPLE_APK));
        install("com.example.game");
        // isApkExsit and the version getters take either an archive path or a package name.
        // Unknown ones give false, an empty string or 0.
        assertTrue(ApkUtil.isApkExsit("com.example.game"));
        assertEquals("3.1", ApkUtil.getVersionName("com.example.game"));
        assertFalse(ApkUtil.isApkExsit("com.example.unknown"));
        assertFalse(ApkUtil.isApkExsit(""));
        assertEquals("", ApkUtil.getVersionName("/no/such.apk"));
        assertEquals(0, ApkUtil.getVersionCode("com.example.unknown"));
    }

    @Test
    public void startAppRunsAm() {
        // A package name containing a space makes startApp return false.
        assertTrue(ApkUtil.startApp("com.example.game", ".MainActivity"));
        assertFalse(ApkUtil.startApp("com.example game", "Main"));
    }
}
