package name.raltelio.common;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A ContentProvider that captures logcat data, saves it to a file and serves that file
 */
public class LogProvider extends ContentProvider {
	private static final String TAG = "LogProvider";
	private static final BaseApp.LogFlag DOLOG = BaseApp.DOLOG;

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
	    if (DOLOG.value) Log.d(TAG, "openFile started, input URI = " + uri);
	    ParcelFileDescriptor fileDescriptor = null;
	    File file;
        try {
	        FileOperations fileOperations = new FileOperations(getContext(), null);
            // The file name is the package name, "_log_", the current time as yyyyMMddhhmmss,
            // then ".log", so SendLogTask's prefix finds it when it clears sent logs.
            StringBuilder fileUri = new StringBuilder(getContext().getPackageName()).append("_log_")
                    .append(DateFormat.format("yyyyMMddhhmmss", System.currentTimeMillis()))
                    .append(".log");
            // use Runtime.exec to invoke the logcat command to collect system data
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime", "-d"});
            // Because logcat runs with -d, it dumps the current buffer and exits, so this read
            // ends instead of following the log forever.
            fileUri = fileOperations.saveStream(fileUri, process.getInputStream(), null);
	        // An empty result means the stream could not be saved, and the caller gets null
	        // instead of a descriptor.
	        if (TextUtils.isEmpty(fileUri)) return null;
	        file = new File(fileUri.toString());
        } catch (IOException e) {
	        // A failure to start logcat or to write the file is logged and yields null rather
	        // than FileNotFoundException.
	        Log.e(TAG, "Unable to save the log", e);
	        return null;
        }
        // Opened read-only whatever mode was asked for. This call itself may still throw
        // FileNotFoundException.
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	    if (DOLOG.value) Log.d(TAG, "openFile finished, output file = " + file);
	    return fileDescriptor;
    }
    /**
     * Only openFile serves data. These overrides return fixed empty values.
     */
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public boolean onCreate() { return false; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

    /**
     * Sends the log to the developer by e-mail, attaching it through this provider
     */
    public static class SendLogTask extends AsyncTask<String, Void, Boolean> {
        Context myContext;
        String filePrefix;
        ProgressDialog progress;

        public SendLogTask(Context context) {
            myContext = context;
            // The same prefix names the attachment and selects the cached files removed after
            // sending.
            filePrefix = myContext.getPackageName() + "_log_";
        }

        @Override protected void onPreExecute() {
            progress = new ProgressDialog(myContext);
            progress.setIndeterminate(true);
            progress.setMessage(myContext.getString(R.string.please_wait));
            progress.show();
        }

        @Override protected void onPostExecute(Boolean aBoolean) {
            progress.dismiss();
            // Shown only when no activity could take the send intent.
            if (!aBoolean) {
                Toast.makeText(myContext, myContext.getString(R.string.cant_send_log), Toast.LENGTH_LONG).show();
            }
            FileOperations fileOperations = new FileOperations(myContext, null);
            // Runs whether or not sending started, deleting cached files that start with
            // filePrefix.
            fileOperations.clearCache(filePrefix, "");

        }

        /**
         * Override this method to perform a computation on a background thread. The specified parameters are the parameters
         * passed to {@link #execute} by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Boolean doInBackground(String... params) {
            final String receiver = myContext.getString(R.string.dev_email_address);
            final String subject = myContext.getString(R.string.app_name_en) + " log";
            // Callers must pass at least one parameter, which becomes the mail body.
            String body = params[0];
            // The authority must match this provider's declared authority. The path only names the
            // attachment, since openFile ignores it.
            String uriString =  "content://" + myContext.getPackageName() + ".logprovider/" + filePrefix + DateFormat.format("yyyyMMdd_hhmmss", System.currentTimeMillis()) + ".log";
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{receiver});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
            try {
                myContext.startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            // True means an app accepted the intent, not that mail was sent.
            return true;
        }
    }

}
