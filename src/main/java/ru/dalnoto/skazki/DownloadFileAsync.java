/*
 * Downloads one file from a URL into a fixed folder on external storage on a background thread,
 * and reports progress and the outcome to the page in the activity's WebView through JavaScript
 * calls. doInBackground builds the target path with getMediaPath and copies the stream in 1 KB
 * blocks, publishing percentages that onProgressUpdate passes to updateProgress on the UI thread.
 * The fields is_downloaded, is_mkdir_error and filename are written in the background and read
 * afterwards in onPostExecute. Failures are also posted to a reporting URL by sendError.
 */
package ru.dalnoto.skazki;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DownloadFileAsync extends AsyncTask<String, String, String> {
	
	private SkazkiActivity context;
	/**
	 * Set to true only after the whole copy completes; it is false after any exception.
	 */
	private boolean is_downloaded;
	private boolean is_mkdir_error;
	private String filename;
	
	public DownloadFileAsync(SkazkiActivity _context) {
		context = _context;
	}

	@Override
	protected void onPreExecute() {

	}
	
	/**
	 * Returns the folder path even when the folder cannot be created, so that failure appears when
	 * the output file is opened, and the flag set here goes into the error report and the toast.
	 */
	protected String getMediaPath() {
			is_mkdir_error = false;
			
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/media/audio/skazki/";
			
			File mediaDir = new File(path);
			// mkdirs runs only when the folder is missing; the path ends with a slash so a file
			// name can be appended directly.
			if (!(mediaDir.exists() || mediaDir.mkdirs())) {
				Log.d("DL_ASYNC", "MKDIR Error");
				is_mkdir_error = true;
			}		
			
			return path;
	}

	@Override
	protected String doInBackground(String... aurl) {

		InputStream input = null;
		OutputStream output = null;
		try {

			URL url = new URL(aurl[0]);

			URLConnection conexion = url.openConnection();
			conexion.connect();

			int lenghtOfFile = conexion.getContentLength();
			
			Log.d("DL_ASYNC", "Lenght of file: " + lenghtOfFile);
			
			// The greedy pattern removes everything up to the last slash, so a URL ending in
			// ".../tales/fox.mp3" is saved as fox.mp3 in the media folder.
			filename = getMediaPath() + Pattern.compile("^.*/").matcher(url.toString()).replaceAll("");

			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(filename);

			byte data[] = new byte[1024];

			long total = 0;
			int count;

			while ((count = input.read(data)) != -1) {
				// total is a long, so total * 100 cannot overflow an int; for example 512 of 2048
				// bytes publishes 25.
				total += count;
				
				// publishing the progress, when the server gives the length....
				if (lenghtOfFile > 0)
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			
			is_downloaded = true;
			
		} catch (Exception e) {
			Log.d("DL_ASYNC", "ERROR: "	+ e.getMessage());
			// filename is still null here when the failure happened before the path was built.
			String msg = "MkDir error: " + (is_mkdir_error ? "1" : "0") + "\n" +
						"Filename: " + filename + "\n" +
						e.getMessage();
			is_downloaded = false;
			sendError("doInBackground", msg);
		} finally {
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException e) { }
		}
		
		// The result is always null; the outcome travels in is_downloaded.
		return null;
	}
	
	/**
	 * Posts model, src and msg as form fields to the error_report_url resource and ignores network
	 * failures; the request runs on the calling thread, which is the background thread when called
	 * from doInBackground.
	 */
	public void sendError(String src, String msg)
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(context.getString(R.string.error_report_url));
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));
			nameValuePairs.add(new BasicNameValuePair("src", src));
			nameValuePairs.add(new BasicNameValuePair("msg", msg));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpclient.execute(httppost);			
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		try {
			Log.d("DL_ASYNC", progress[0]);
			context.mWebView.loadUrl("javascript:updateProgress(" + progress[0] + ")");			
		} catch (Exception e) { }
	}

	@Override
	protected void onPostExecute(String unused) {

		if (is_mkdir_error) {
			Toast.makeText(context, "MKDIR Error", Toast.LENGTH_LONG).show();
		}
		
		// The page receives 0 on success and 1 otherwise.
		context.mWebView.loadUrl("javascript:downloadFinished("+ ((is_downloaded) ? "0" : "1") +")");
		
		Log.d("DL_ASYNC", filename + "download finished");
	}
}
