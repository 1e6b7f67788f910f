/*
 * Tests FileOperations, which keeps files in an SD cache directory at sdPath and falls back to
 * internalPath. The save methods return the full path as a StringBuilder, and an empty one when
 * nothing was saved; findFile and loadBitmap look a name up and delete any empty or undecodable
 * file they meet. Further tests cover moving images from internal storage into the SD cache,
 * clearing by name prefix, the copy and delete helpers, and makeMutable. fetchBitmap downloads a
 * name from the base URL given to the constructor.
 */
package name.raltelio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileOperationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The second constructor argument is the base URL for fetchBitmap; it is null here because
     * only the fetch test downloads.
     */
    private final FileOperations files = new FileOperations(app, null);

    /**
     * A 4 by 3 bitmap of one colour, so any pixel read back shows whether it survived the round
     * trip.
     */
    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes());
    }

    @Test
    public void aSavedStreamOrBitmapIsFoundAndLoadedFromTheSdCache() {
        StringBuilder saved = files.saveStream("notes.txt", new ByteArrayInputStream("hello".getBytes()), null);
        assertEquals(files.sdPath + "/notes.txt", saved.toString());
        assertEquals(saved.toString(), files.findFile("notes.txt").toString());
        // A missing file gives an empty builder, not null.
        assertEquals(0, files.findFile("missing.txt").length());

        assertEquals(files.sdPath + "/moon_1.png", files.saveBitmap("moon_1.png", bitmap(Color.RED)).toString());
        // The second argument asks for a mutable bitmap; false gives an immutable one.
        Bitmap loaded = files.loadBitmap("moon_1.png", false, null);
        assertEquals(Color.RED, loaded.getPixel(2, 1));
        assertFalse(loaded.isMutable());
        assertTrue(files.loadBitmap("moon_1.png", true, null).isMutable());
    }

    @Test
    public void aCancelledSaveLeavesNoFileAndGivesNothing() {
        // A listener that reports cancelled from its first check, so the 10000-byte save gives
        // nothing and leaves no file.
        FileOperations.ProgressListener cancelled = new FileOperations.ProgressListener() {
            public void setProgress(int progress) {
            }

            public boolean isCancelled() {
                return true;
            }
        };
        assertEquals(0, files.saveStream("big.bin", new ByteArrayInputStream(new byte[10000]), cancelled).length());
        assertEquals(0, files.findFile("big.bin").length());
    }

    @Test
    public void emptyOrUndecodableFilesCountAsMissingAndAreDeleted() throws IOException {
        File empty = new File(files.sdPath, "empty.png");
        // A zero-length file counts as missing and is deleted by findFile itself.
        empty.createNewFile();
        assertEquals(0, files.findFile("empty.png").length());
        assertFalse(empty.exists());

        File garbage = new File(files.sdPath, "garbage.png");
        write(garbage, "not an image");
        // Text that does not decode as an image gives null, and the file is deleted.
        assertNull(files.loadBitmap("garbage.png", false, null));
        assertFalse(garbage.exists());
    }

    @Test
    public void anImageLoadedFromInternalStorageMovesToTheSdCache() {
        files.saveBitmap(files.internalPath, "moon_0.png", bitmap(Color.BLUE));
        // Both saves go to internalPath; only the path of moon_1 is loaded below.
        StringBuilder internal = files.saveBitmap(files.internalPath, "moon_1.png", bitmap(Color.GREEN));

        // Loading from internal storage copies moon_1 into the SD cache and removes it from
        // internal storage; moon_0, which was never loaded, is removed too.
        assertEquals(Color.GREEN, files.loadBitmap(internal, false, null).getPixel(0, 0));
        assertTrue(new File(files.sdPath, "moon_1.png").exists());
        assertFalse(new File(files.internalPath, "moon_0.png").exists());
        assertFalse(new File(files.internalPath, "moon_1.png").exists());
    }

    @Test
    public void savingFallsBackToInternalStorageWhenTheSdCacheCannotBeWritten() throws IOException {
        // A plain file where the SD cache directory should be makes every write there fail, so
        // both saves land in internalPath.
        File notADirectory = new File(app.getFilesDir(), "sd");
        write(notADirectory, "a file where the SD cache should be");
        files.sdPath = notADirectory.getPath();

        assertEquals(files.internalPath + "/notes.txt",
                files.saveStream("notes.txt", new ByteArrayInputStream("hello".getBytes()), null).toString());
        assertEquals(files.internalPath + "/sun.png", files.saveBitmap("sun.png", bitmap(Color.YELLOW)).toString());
    }

    @Test
    public void clearCacheKeepsTheNewFileAndDeletesTheOthersWithThePrefix() throws IOException {
        // widget_1 and widget_2 match the prefix and other.png does not; widget_0 sits in internal
        // storage.
        for (String name : new String[] {"widget_1.png", "widget_2.png", "other.png"})
            write(new File(files.sdPath, name), name);
        write(new File(files.internalPath, "widget_0.png"), "older");

        // Deletes widget_1 but keeps widget_2, the named new file, and other.png; the internal
        // widget_0 is deleted as well.
        files.clearCache("widget_", "widget_2.png");
        assertFalse(new File(files.sdPath, "widget_1.png").exists());
        assertTrue(new File(files.sdPath, "widget_2.png").exists());
        assertTrue(new File(files.sdPath, "other.png").exists());
        assertFalse(new File(files.internalPath, "widget_0.png").exists());
    }

    @Test
    public void copyFileAndDeleteFileFollowTheShellsCpAndRm() throws IOException {
        File source = new File(files.sdPath, "source.txt");
        write(source, "copied");
        File dir = new File(files.sdPath, "a/b");
        dir.mkdirs();

        // Copying to an existing directory keeps the file name, as cp does; copying to a path that
        // does not exist creates its parents c/d and uses the new name.
        FileOperations.copyFile(source, dir);
        assertArrayEquals("copied".getBytes(), Files.readAllBytes(new File(dir, "source.txt").toPath()));
        File renamed = new File(files.sdPath, "c/d/renamed.txt");
        FileOperations.copyFile(source, renamed);
        assertArrayEquals("copied".getBytes(), Files.readAllBytes(renamed.toPath()));

        // Deletes a whole tree, and deleting a path that never existed still returns true.
        assertTrue(FileOperations.deleteFile(new File(files.sdPath, "a").getPath()));
        assertFalse(new File(files.sdPath, "a").exists());
        assertTrue(FileOperations.deleteFile(new File(files.sdPath, "never-there").getPath()));
    }

    @Test
    public void makeMutableCopiesThePixelsAndRecyclesTheInput() {
        // copy with false gives an immutable bitmap for makeMutable to convert.
        Bitmap immutable = bitmap(Color.MAGENTA).copy(Bitmap.Config.ARGB_8888, false);

        Bitmap mutable = files.makeMutable(immutable);
        assertTrue(mutable.isMutable());
        assertEquals(Color.MAGENTA, mutable.getPixel(3, 2));
        assertTrue(immutable.isRecycled());
        // A recycled input gives null.
        assertNull(files.makeMutable(immutable));
    }

    @Test
    public void fetchBitmapSavesAnImageFromAServerAndA404GivesNothing() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(Color.CYAN).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/images/", exchange -> {
            // Only widget_1.png is served; -1 as the length sends the 404 with no body.
            boolean found = exchange.getRequestURI().getPath().equals("/images/widget_1.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found)
                    png.writeTo(body);
            }
        });
        server.start();
        try {
            FileOperations fetcher = new FileOperations(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/images/");
            assertEquals(fetcher.sdPath + "/widget_1.png", fetcher.fetchBitmap("widget_1.png").toString());
            Bitmap fetched = fetcher.loadBitmap("widget_1.png", false, null);
            assertNotNull(fetched);
            assertEquals(Color.CYAN, fetched.getPixel(1, 1));

            // A 404 gives an empty builder and leaves no file.
            assertEquals(0, fetcher.fetchBitmap("widget_2.png").length());
            assertEquals(0, fetcher.findFile("widget_2.png").length());
        } finally {
            // Stops the server at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
