package name.raltelio.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/** Utility methods for manipulating images and other files in the cache */

public class FileOperations {
	private static final String TAG = "FileOperations";
	private static final BaseApp.LogFlag DOLOG = BaseApp.DOLOG;

	private static int platformVersion = 0;
	public String serverPath;
	public String sdPath = null;
	public String internalPath = null;

	public interface ProgressListener {
		public void setProgress(int progress);
		public boolean isCancelled();
	}
	static final private int SD_WAIT_DELAY = 15000;
	static private boolean waitForSD = true;
	/**
	 * Shared lock that keeps the SD wait and the one-time cache clear from running twice across
	 * instances.
	 */
	static final private Object SD_SYNC = new Object();	// class instances have their own locks, we just need a lock for the class

	public FileOperations(final Context context, String serverPath) {
		if (DOLOG.value)
			Log.v(TAG, "constructor");

		// Only the first instance waits for a checking SD card, for up to 15 seconds in 250 ms
		// steps; later instances skip the wait.
		synchronized (SD_SYNC) {
			if (waitForSD) {
				long t = System.currentTimeMillis();
				while (Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
					if (System.currentTimeMillis() - t > SD_WAIT_DELAY) {
						Log.w(TAG, "...gave up waiting");
						break;	// don't wait forever
					}
					try {
						Log.w(TAG, "Waiting for SD card to mount...");
						Thread.sleep(250);
					}
					catch (InterruptedException e) {
						break;
					}
				}
				waitForSD = false;
			}
		}

		final Context appContext = context.getApplicationContext();
		final File baseCacheDir = StorageDir.getInstance(appContext);
		final File intCache = appContext.getCacheDir();
		synchronized (SD_SYNC) {
			// The flag file lives in internal cache, so the external cache is cleared once each
			// time the internal cache is emptied, not on every construction.
			if (intCache != null && intCache.exists()) {
				// clear the external cache unless the flag file in the internal cache shows it was already done
				final File cacheFlag = new File(intCache.getAbsolutePath(), ".cacheflag");
				if (!cacheFlag.exists()) {
					if (DOLOG.value)
						Log.d(TAG, "Clearing cache");

					if (baseCacheDir.exists())
						clearDir(baseCacheDir.getPath(), "", "");

					try {
						cacheFlag.createNewFile();
					}
					catch (IOException e) {
						// it's ok if we can't create this file
					}
				}
			}
		}

		if (intCache != null)
			internalPath = intCache.getPath();
		sdPath = baseCacheDir.getAbsolutePath();
		this.serverPath = serverPath;
	}

	static public boolean initDir(File dir) {
		File nomedia = new File(dir.getAbsolutePath(), ".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			}
			catch (IOException e) {
				// it's ok if we can't create this file
			}
		}
		return true;
	}

	public void waitForSD() {
		// proactively wait for SD card to re-mount
		File sd = new File(sdPath);
		// Waits 1, 2, ... up to 9 seconds in turn, 45 seconds at most, stopping early if the card
		// is removed.
		for (int wait = 1; !sd.exists() && wait <= 9; ++wait) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
				break;

			if (DOLOG.value)
				Log.i(TAG, "waitForSD waiting, media state = " + Environment.getExternalStorageState());

			try {
				Thread.sleep(1000 * wait);
			}
			catch (InterruptedException e) {
				break;
			}
		}
	}

	/** Copies a file via streams
	 * like FileUtils.copyFile but stream-based */
	static public void copyFile(File src, File dst) throws IOException {
		File dstFile = dst;
		if (dst.isDirectory())
			dstFile = new File(dstFile.getAbsolutePath() + '/' + src.getName());	// follow Unix convention for "mv" and "cp"

		// create destination file/directory
		if (dstFile.exists())
			dstFile.delete();
		else {
			// mkdirs on the destination path creates every missing parent and also a directory at
			// the file's own name; that last directory is removed again so createNewFile can make
			// a plain file there.
			boolean OK = dstFile.mkdirs();
			if (OK)
				dstFile.delete();
			else
				throw new IOException("Unable to create destination directory");
		}
		dstFile.createNewFile();

		FileOutputStream myOutput = new FileOutputStream(dstFile, false);
		loadStream(src, myOutput);

		myOutput.flush();
		myOutput.close();
	}

	static public void loadStream(File src, OutputStream out) throws IOException {
		InputStream myInput = new FileInputStream(src);
		OutputStream myOutput = new BufferedOutputStream(out);
		try {
			// transfer bytes from in to out
			byte[] buffer = new byte[1024];
			int len;
			while ((len = myInput.read(buffer)) > 0)
				myOutput.write(buffer, 0, len);

			myOutput.flush();
		}
		finally {
			// clean up, also after an error
			myInput.close();
			myOutput.close();
		}
	}

	static public boolean deleteFile(CharSequence filePath) {
		boolean deleted = true;
		File f = new File(filePath.toString());
		if (f.exists()) {
			if (f.isDirectory()) {
				String myPath = f.getAbsolutePath() + File.separator;
				// deleted stays false once any child fails, but every remaining child is still
				// tried because the recursive call comes first in the expression.
				for (String name : f.list())
					deleted = deleteFile(myPath + name) && deleted;
			}
			deleted = f.delete() && deleted;
		}
		return deleted;
	}

	public StringBuilder saveBitmap(final CharSequence imgName, final Bitmap bm) {
		StringBuilder fullName = null;
		if (sdPath != null)
			fullName = saveBitmap(sdPath, imgName, bm);

		// The internal path is used only when the external save produced an empty name.
		if (TextUtils.isEmpty(fullName) && internalPath != null)
			fullName = saveBitmap(internalPath, imgName, bm);

		return fullName;
	}

	public StringBuilder saveBitmap(final CharSequence path, final CharSequence imgName, Bitmap bm) {
		StringBuilder result = new StringBuilder(path);
		if (!result.toString().endsWith("/"))
			result.append('/');

		result.append(imgName);
		final String imgFileName = result.toString();
		File imgDir = new File(path.toString());
		try {
			if (!initDir(imgDir))
				result.setLength(0);
			else {
				FileOutputStream pngStream = new FileOutputStream(imgFileName);
				try {
					// Only the suffix decides the format: a name ending in jpg is JPEG at quality
					// 90, everything else is PNG.
					if (imgFileName.endsWith("jpg"))
						bm.compress(Bitmap.CompressFormat.JPEG, 90, pngStream);
					else
						bm.compress(Bitmap.CompressFormat.PNG, 50, pngStream);		// quality is ignored for PNG
					pngStream.getFD().sync();
				}
				finally {
					pngStream.close();
				}
			}

			File bmFile = new File(imgFileName);
			// A file that exists but holds no bytes counts as a failed save.
			if (bmFile.length() == 0)
				result.setLength(0);
		}
		catch (Exception e) {
			// On any exception the partly written file is deleted before the empty result is
			// returned.
			deleteFile(result);
			result.setLength(0);
		}
		return result;
	}

	public StringBuilder saveStream(final CharSequence fileName, InputStream stream, final ProgressListener progress) {
		if (DOLOG.value)
			Log.d(TAG, "saveStream 1: " + fileName);

		StringBuilder result = null;
		BufferedInputStream myStream = new BufferedInputStream(stream, 8092);

		// mark the stream so that it can be rewound for retries
		// The mark limit is 1 MB, so a retry or the fall back to internal storage can
		// only rewind a stream that has read no more than that since the mark; past
		// it, reset throws and the whole call returns an empty result.
		myStream.mark(1 << 20);	// ~1MB
		if (DOLOG.value)
			Log.v(TAG, "saveStream 1: after init");
		try {
			for (int retry = 0; retry < 5; retry++) {
				result = saveStream(sdPath, fileName, myStream, progress);	// prefer the SD card, leaving internalPath as the backup
				if (DOLOG.value)
					Log.v(TAG, "saveStream 1: after SD saveStream 2");
				
				// An empty result means the open or the copy failed outright, so there is no point
				// retrying on the same path; only a file that was written but then found empty or
				// unreadable is retried.
				if (result.length() == 0)
					break;

				// findFile deletes a zero-length or unreadable file and returns empty, which is
				// what triggers the rewind and retry below.
				result = findFile(result);
				if (DOLOG.value)
					Log.v(TAG, "saveStream 1: after SD findFile");

				if (result.length() > 0)
					break;	// succeeded, don't retry
				else {
					Log.w(TAG, "Unsuccessful write of " + fileName + ", retrying");
					myStream.reset();
					Thread.sleep(100);
				}
			}

			// result is never null here because the loop body always runs at least once.
			if (result.length() == 0 && internalPath != null) {
				// if writing to the SD card failed, try internal
				myStream.reset();
				if (DOLOG.value)
					Log.v(TAG, "saveStream 1: after internal reset");

				for (int retry = 0; retry < 5; retry++) {
					result = saveStream(internalPath, fileName, myStream, progress);
					if (DOLOG.value)
						Log.v(TAG, "saveStream 1: after internal saveStream 2");
					
					if (result.length() == 0)
						break;

					result = findFile(result);
					if (DOLOG.value)
						Log.v(TAG, "saveStream 1: after internal findFile");

					if (result.length() > 0)
						break;	// succeeded, don't retry
					else {
						Log.w(TAG, "Unsuccessful write of " + fileName + ", retrying");
						myStream.reset();
						Thread.sleep(100);
					}
				}
			}
			myStream.close();
			if (DOLOG.value)
				Log.v(TAG, "saveStream: after close");
		}
		catch (Exception e) {
			e.printStackTrace();
			result = new StringBuilder();
		}
		return result;
	}

	public StringBuilder saveStream(final CharSequence path, final CharSequence fileName, InputStream stream, final ProgressListener progress) {
		StringBuilder fullName = new StringBuilder().append(path).append('/').append(fileName);

		if (DOLOG.value)
			Log.d(TAG, "saveStream 2: " + fullName);

		File myDir = new File(path.toString());
		try {
			if (!initDir(myDir))
				fullName.setLength(0);
			else {
				FileOutputStream out = new FileOutputStream(fullName.toString());
				try {
					int progressCount = 0;
					byte[] buf = new byte[1024];
					// A read of 0 bytes neither writes nor ends the loop; only -1 ends it, or
					// cancellation through the listener, which deletes the partial file and gives
					// an empty result.
					for (;;) {
						int len = stream.read(buf);
						if (len > 0) {
							out.write(buf, 0, len);

							if (progress != null) {
								if (progress.isCancelled())
									throw new IOException("cancelled");

								++progressCount;
								// Progress counts 1024-byte chunks, not bytes, so 10 KB reported
								// back as 10.
								progress.setProgress(progressCount);
							}
						}
						if (len == -1)
							break;
					}

					out.flush();
					// sync forces the bytes to the device before close, so a later findFile sees
					// the real length rather than an empty file.
					out.getFD().sync();
				}
				finally {
					out.close();
				}
			}
		}
		catch (IOException e) {
			Log.w(TAG, "Error opening " + fullName + " in saveStream: " + e.toString());
			deleteFile(fullName);
			fullName.setLength(0);
		}
		return fullName;
	}

	public final StringBuilder fetchBitmap(CharSequence imgName) {
		return fetchBitmap(imgName, null);
	}

	public final StringBuilder fetchBitmap(CharSequence imgName, ProgressListener progress) {
		if (DOLOG.value)
			Log.d(TAG, "fetchBitmap: " + imgName);

		Utility.HttpFetcher fetcher = null;
		StringBuilder result = null;

		try {
			if (DOLOG.value)
				Log.v(TAG, "fetchBitmap: full URL is " + serverPath + imgName);

			fetcher = new Utility.HttpFetcher(serverPath + imgName);
			InputStream stream = fetcher.getHttpEntity().getContent();
			if (DOLOG.value)
				Log.v(TAG, "fetchBitmap: after bufHttpEntity.getContent");

			result = saveStream(imgName, stream, progress);
			if (DOLOG.value)
				Log.v(TAG, "fetchBitmap: after saveStream");
			stream.close();
			if (DOLOG.value)
				Log.v(TAG, "fetchBitmap: after is.close");
		}
		catch (Exception e) {
			Log.w(TAG, "fetchBitmap error reading from http stream " + serverPath + imgName + ": " + e.toString());
			result = new StringBuilder();
		}
		finally {
			if (fetcher != null) {
				fetcher.close();
				if (DOLOG.value)
					Log.v(TAG, "fetchBitmap: after fetcher.close");
			}
		}
		return result;
	}

	public static class StorageDir extends File {
		private static final long serialVersionUID = -1214769474333244555L;

		public StorageDir(File file, String string) {
			super(file, string);
		}

		static public StorageDir getInstance(Context context) {
			StorageDir result = null;
			// Platform version 8 and up uses the package external cache dir; below that, or when that
			// dir is unavailable, the directory is built by hand under external storage.
			if (BaseApp.PLATFORM_VERSION >= 8) {
				result = new FroyoStorageDir(context);		// Android 2.2
			}
			if (result == null || result.getPath().length() == 0)
			{
				// use the old way, with a package-specific directory on external storage
				result = new StorageDir(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName() + "/cache");
				if (!result.exists())
					result.mkdirs();
				if (!result.exists() && DOLOG.value)
					Log.e(TAG, "Unable to create external storage dir. Have you requested WRITE_EXTERNAL_STORAGE in your manifest?");
			}

			return result;
		}
	}

	private static class FroyoStorageDir extends StorageDir {
		private static final long serialVersionUID = 4238747895144639626L;
		private FroyoStorageDir(Context context) {
			super(context.getExternalCacheDir(), "");
		}
	}

	@TargetApi(11)
	public Bitmap loadBitmap(CharSequence filePath, boolean mutable, BitmapFactory.Options options) {
		// returns null if the image file doesn't exist or can't be decoded
		Bitmap bm = null;
		String path = filePath.toString();

		if (DOLOG.value)
			Log.d(TAG, "loadBitmap: " + path + "; heap memory before loading: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));

		if (options == null)
			options = SafeOptions.getInstance();

		// A bare name without a separator is looked up in the cache dirs, SD first.
		if (path.indexOf(File.separator) == -1)
			path = findFile(path).toString();	// may return empty string but not null

		if (path.length() > 0) {
			try {
				if (BaseApp.PLATFORM_VERSION < 14)
					System.gc();

				FileInputStream pngStream = new FileInputStream(path);
				try {
					FileDescriptor myFD = pngStream.getFD();	// in case the file wasn't closed cleanly
					myFD.sync();								// or it wasn't flushed properly
					bm = BitmapFactory.decodeFileDescriptor(myFD, null, options);
					if (mutable)
						bm = makeMutable(bm);
				}
				finally {
					pngStream.close();
				}
			}
			catch (Exception e) {
				Log.w(TAG, "Error opening " + path + " for reading: " + e.toString());
			}

			// move a bitmap loaded from internal storage to the SD card
			if (bm != null && sdPath != null && internalPath != null && path.indexOf(sdPath) == -1) {
				// Only the last path part is kept, so the image is re-saved to the SD path under
				// the same bare name.
				String[] parts = path.split(File.separator);	// saveBitmap prepends sdPath
				StringBuilder imgName = new StringBuilder(parts[parts.length - 1]);
				StringBuilder fullName = saveBitmap(sdPath, imgName, bm);	// returns an empty string on failure
				if (fullName.length() > 0) {
					// The part before the first underscore is the prefix shared by all versions of
					// the image; every internal file starting with it is cleared, e.g.
					// "moon_123.png" clears every "moon" file.
					String[] bits = parts[parts.length - 1].split("_");

					clearDir(internalPath, bits[0], "");
				}
			}

			// A file that could not be decoded is deleted so later lookups do not find it again.
			if (bm == null)
				deleteFile(path);
		}
		return bm;
	}

	public static class SafeOptions extends BitmapFactory.Options {
		public static BitmapFactory.Options getInstance() {
			BitmapFactory.Options result = new BitmapFactory.Options();
			result.inTempStorage = new byte[1024 * 32];
			result.inPurgeable = true;
			result.inInputShareable = true;
			return result;
		}
	}

	public static class SimpleNameFilter implements FilenameFilter {
		private final String targetName;
		public SimpleNameFilter(CharSequence fileName) {
			targetName = fileName.toString();
		}

		@Override
		public boolean accept(File dir, String fileName) {
			return fileName.equals(targetName);
		}

		@Override
		public String toString() {
			return "SimpleNameFilter.[" + targetName + ']';
		}
	}

	public static class FallbackFilter implements FilenameFilter {
		private final String targetPrefix;
		public FallbackFilter(StringBuilder fileName) {
			String agePart;
			String[] bits = fileName.toString().split(File.separator);
			if (bits.length > 1)
				fileName = new StringBuilder(bits[bits.length - 1]);	// just the filename

			// Strips the extension and then the part after the last underscore, so "moon_123.png"
			// gives the prefix "moon_".
			bits = fileName.toString().split("\\.");
			if (bits.length > 1)
				fileName.setLength(fileName.length() - (bits[bits.length - 1].length() + 1));	// without the file type

			bits = fileName.toString().split("_");
			agePart = bits[bits.length - 1];			// the part after the last underscore
			targetPrefix = fileName.substring(0, fileName.length() - agePart.length());	// and everything before it
			Log.i(TAG, "falling back from " + fileName + " to " + targetPrefix);
		}

		@Override
		public boolean accept(File dir, String fileName) {
			return fileName.startsWith(targetPrefix);
		}

		@Override
		public String toString() {
			return "FallbackFilter.[" + targetPrefix + ']';
		}
	}

	public static class PrefixFilter implements FilenameFilter {
		private final String targetPrefix;
		public PrefixFilter(CharSequence filePrefix) {
			targetPrefix = filePrefix.toString();
		}

		@Override
		public boolean accept(File dir, String fileName) {
			return fileName.startsWith(targetPrefix);
		}

		@Override
		public String toString() {
			return "PrefixFilter.[" + targetPrefix + ']';
		}
	}

	public StringBuilder findFile(CharSequence name) {
		return findFile(new StringBuilder(name));
	}

	public StringBuilder findFile(StringBuilder fileName) {
		// if fileName contains a directory part, search only there;
		// otherwise search the cache directories.
		// fileName is reduced to the bare file name.
		String[] bits = fileName.toString().split(File.separator);
		String dir = "";
		if (bits.length > 1) {
			// Splits "dir/name" into "dir" and "name", and fileName is changed in place to hold
			// only "name".
			dir = fileName.substring(0, fileName.length() - bits[bits.length - 1].length() - 1);
			fileName.delete(0, dir.length() + 1);
		}

		FilenameFilter filter = new SimpleNameFilter(fileName.toString());
		StringBuilder result;
		if (dir.length() > 0)
			result = findFile(dir, filter);
		else
			result = findFile(filter);	// just the filename
		if (DOLOG.value)
			Log.v(TAG, "looking for [" + fileName + "], found [" + result + ']');

		return result;
	}

	public StringBuilder findFile(FilenameFilter filter) {
		StringBuilder result = null;
		if (sdPath != null)
			result = findFile(sdPath, filter);

		// The internal dir is searched only if nothing usable was found on the SD path.
		if (TextUtils.isEmpty(result) && internalPath != null)
			result = findFile(internalPath, filter);

		if (DOLOG.value)
			Log.v(TAG, "looking for [" + filter + "], found [" + result + ']');

		return result;
	}

	private StringBuilder findFile(CharSequence root, FilenameFilter filter) {
		// returns the first matching file, or an empty result if none is found or it is empty or unreadable
		File dir = new File(root.toString());
		String[] files = dir.list(filter);

		StringBuilder result;
		boolean corrupt = false;
		if (files == null || files.length == 0)
			result = new StringBuilder();
		else {
			result = new StringBuilder().append(root).append(File.separatorChar).append(files[0]);

			try {
				FileInputStream png = new FileInputStream(result.toString());
				try {
					png.getFD().sync();
					// available of 0 is taken as an empty or truncated file, which is deleted and
					// reported as not found.
					if (png.available() == 0)
						corrupt = true;
				}
				finally {
					png.close();
				}
			}
			catch (Exception e) {
				Log.w(TAG, "Error opening " + result + " for reading: " + e.toString());		// just warn!
				corrupt = true;
			}

			if (corrupt) {
				deleteFile(result);
				result.setLength(0);
			}
		}
		return result;
	}

	public void clearCache(String tmpFileName, String newToken) {
		String[] bits = newToken.split(File.separator);
		if (bits.length > 1)
			newToken = bits[bits.length - 1];

		// clearDir returns true only when the new file is present and non-empty on SD; then the
		// internal copies sharing its prefix are removed, otherwise the internal dir is cleared
		// the same way as SD.
		if (sdPath != null && clearDir(sdPath, tmpFileName, newToken))
			clearDir(internalPath, newToken.split("_")[0], "");
		else
			clearDir(internalPath, tmpFileName, newToken);
	}

	/**
	 * Deletes every file whose name starts with targetPrefix except the one named newToken, and
	 * reports whether that one exists with non-zero length. An empty prefix deletes everything
	 * else.
	 */
	public boolean clearDir(String path, String targetPrefix, String newToken) {
		if (DOLOG.value)
			Log.d(TAG, "clearing " + targetPrefix + " from " + path);

		boolean currentTokenAmongLoaded = false;	// whether the current file is present and non-empty
		if (path != null) {
			File correct = new File(path, newToken);
			File f = new File(path);
			File files[] = f.listFiles();
			if (files != null)
				for (int i = 0; i < files.length; i++)
					// keep the current file, delete others with the prefix
					if (files[i].equals(correct))
						currentTokenAmongLoaded = files[i].length() > 0;
					else if (files[i].getName().startsWith(targetPrefix))
						files[i].delete();
		}
		return currentTokenAmongLoaded;
	}

	public Bitmap makeMutable(Bitmap imgIn) {
		// makes a given bitmap mutable by copying its pixels through a memory-mapped temp file into a new Bitmap;
		// the input bitmap is recycled
		if (!Utility.isValid(imgIn))
			return null;

		final int width = imgIn.getWidth(), height = imgIn.getHeight();
		final Bitmap.Config type = imgIn.getConfig();
		Bitmap imgOut = null;
		File outputFile = null;
		File outputDir = new File(internalPath);
		RandomAccessFile randomAccessFile = null;
		try {
			outputFile = File.createTempFile(Long.toString(System.nanoTime()), null, outputDir);
			outputFile.deleteOnExit();
			randomAccessFile = new RandomAccessFile(outputFile, "rw");
			FileChannel channel = randomAccessFile.getChannel();
			// The mapped region is row bytes times height, exactly the pixel data
			// copyPixelsToBuffer writes.
			MappedByteBuffer bb = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);

			imgIn.copyPixelsToBuffer(bb);
			// The input is recycled before the copy is made, so on failure afterwards the caller
			// has neither bitmap.
			imgIn.recycle();
			imgOut = Bitmap.createBitmap(width, height, type);
			((Buffer) bb).position(0);
			imgOut.copyPixelsFromBuffer(bb);
		}
		catch (Exception e) {
			imgOut = null;
		}
		finally {
			try {
				if (randomAccessFile != null)
					randomAccessFile.close();	// and its channel, after success or failure
			}
			catch (IOException e) {
				// nothing more to release
			}
			if (outputFile != null)
				outputFile.delete();
		}
		return imgOut;
	}
}
