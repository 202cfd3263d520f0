/*
 * Tests the file helpers against the app's files directory: creating, clearing and deleting
 * folders, measuring sizes, listing assets, copying and moving. The local helpers write and read
 * paths relative to that directory, so each test builds its own tree.
 */
package org.cocos2dx.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.briterel.gameplaza.GameHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** FileManager and FileOperator. */
public class FilesTest extends GameHarness {
    private File root() {
        return activity.getFilesDir();
    }

    /**
     * Creates missing parent directories first, so any nested path can be written.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(root(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(root(), path).toPath()));
    }

    @Test
    public void filesDirectory() {
        // The storage directory is the files directory with a trailing slash. isHasSdcard follows
        // the external storage state.
        assertEquals(root().getPath() + "/", FileManager.GetSDCardDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileManager.isHasSdcard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(FileManager.isHasSdcard());
    }

    @Test
    public void folders() throws Exception {
        String dir = root() + "/a/b";
        // CreateFileFolder fails while parent a is missing. CreateFileFolders builds the chain,
        // after which the single-level call succeeds on the existing folder.
        assertFalse(FileManager.CreateFileFolder(dir));
        assertTrue(FileManager.CreateFileFolders(dir));
        assertTrue(FileManager.CreateFileFolder(dir));
        assertFalse(FileManager.CreateFileFolder(""));
        assertTrue(FileManager.IsDirectory(dir));
        File file = write("a/b/c.txt", "abc");
        assertFalse(FileManager.IsDirectory(file.getPath()));
        // Deleting a non-empty folder leaves it in place; deleting a file removes it.
        FileManager.DeleteFile(dir);
        assertTrue(FileManager.IsDirectory(dir));
        FileManager.DeleteFile(file.getPath());
        assertFalse(file.exists());
        write("a/b/c/d.txt", "abc");
        // ClearDirectory empties a folder but keeps it, while DeleteDirectory removes the whole
        // tree.
        FileManager.ClearDirectory(root() + "/a");
        assertTrue(FileManager.IsDirectory(root() + "/a"));
        assertEquals(0, new File(root(), "a").list().length);
        write("a/b/c/d.txt", "abc");
        FileManager.DeleteDirectory(root() + "/a");
        assertFalse(new File(root(), "a").exists());
    }

    @Test
    public void sizes() throws Exception {
        write("s/one.txt", "abc");
        write("s/t/two.txt", "defgh");
        assertEquals(3, FileManager.getFileSize(root() + "/s/one.txt"));
        // Folder size sums nested files, so 3 plus 5 bytes gives 8. An empty or missing path gives
        // 0.
        assertEquals(8, FileManager.getFileFolderSize(root() + "/s"));
        assertEquals(0, FileManager.getFileSize(""));
        assertEquals(0, FileManager.getFileFolderSize(""));
        assertEquals(0, FileManager.getFileFolderSize(root() + "/missing"));
    }

    @Test
    public void assetListing() {
        // The listing is recursive, and each entry is prefixed with the folder asked for. A
        // missing folder gives an empty array and null gives null.
        assertArrayEquals(new Object[] {"data/a.txt", "data/deep/b.txt"}, FileManager.getAssetsFiles("data", -1));
        assertArrayEquals(new Object[0], FileManager.getAssetsFiles("missing", -1));
        assertNull(FileManager.getAssetsFiles(null, -1));
    }

    @Test
    public void copy() throws Exception {
        write("src/one.txt", "abc");
        write("src/sub/two.txt", "de");
        // copyDir copies nested folders. copyFileToDir creates the target chain and keeps the file
        // name.
        assertTrue(FileOperator.copyDir(root() + "/src/", root() + "/dst/"));
        assertEquals("abc", read("dst/one.txt"));
        assertEquals("de", read("dst/sub/two.txt"));
        assertTrue(FileOperator.copyFile(root() + "/src/one.txt", root() + "/copy.txt"));
        assertEquals("abc", read("copy.txt"));
        assertTrue(FileOperator.copyFileToDir(root() + "/src/one.txt", root() + "/x/y"));
        assertEquals("abc", read("x/y/one.txt"));
        // A missing source, or a target that is an existing file, makes the copy return false.
        assertFalse(FileOperator.copyDir(root() + "/missing/", root() + "/dst/"));
        assertFalse(FileOperator.copyDir(root() + "/src/", root() + "/copy.txt/"));
        assertFalse(FileOperator.copyFile(root() + "/missing.txt", root() + "/copy.txt"));
    }

    @Test
    public void moveAndDelete() throws Exception {
        File source = write("m.txt", "abc");
        // Moving a file onto its own path fails. Moving into a folder path creates the folder,
        // keeps the name and removes the source.
        assertFalse(FileOperator.moveFile(source.getPath(), source.getPath()));
        assertTrue(FileOperator.moveFile(source.getPath(), root() + "/a/b/c"));
        assertEquals("abc", read("a/b/c/m.txt"));
        assertFalse(source.exists());
        // deleteFile removes a folder together with its contents.
        FileOperator.deleteFile(new File(root(), "a"));
        assertFalse(new File(root(), "a").exists());
    }
}
