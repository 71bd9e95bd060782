/*
 * Exposes native services to the page in the WebView: closing the app, opening links, reading
 * bundled HTML assets, playing one audio source, keeping the current page name and favourites, and
 * managing downloaded tale files. A single MediaPlayer is shared by the player methods; setSrc
 * replaces it and every other player call checks it for null, so calls made before a source is set
 * return defaults or do nothing. Downloaded files live under the same relative folder
 * DownloadFileAsync writes to, and the check and delete methods act only on names that resolve
 * inside it.
 */
package ru.dalnoto.skazki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class JavaScriptInterface implements MediaPlayer.OnErrorListener{
    Context mContext;
    MediaPlayer player;
    
    /**
     * Relative to the external storage root; it must match the folder DownloadFileAsync writes
     * into.
     */
    String path = "/media/audio/skazki/";
    /**
     * Written by the page through setPage and read by the activity's Back key handling.
     */
    String page = "";
    SharedPreferences settings;

    /** Instantiate the interface and set the context */
    JavaScriptInterface(Context c) {
        mContext = c;
		settings = PreferenceManager.getDefaultSharedPreferences(c);
    }
    
    @JavascriptInterface
    public void closeApp() {
    	((Activity) mContext).finish();
    }
    
    @JavascriptInterface
    public void openInMarket(String url) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(url));
    	((Activity) mContext).startActivity(intent);
    }
    
    @JavascriptInterface
    public int getScreenWidth() {
    	// Width in pixels of the default display.
    	Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		return display.getWidth();
    }
    
    @JavascriptInterface
    public void Log(String tag, String text) {
    	Log.d(tag, text);
    }
    
    @JavascriptInterface
    public String getExtConfigUrl() {
    	return mContext.getString(R.string.extra_config);
    }
    
    @JavascriptInterface
    public String loadTextFile(String file_name) {
    	Log.d("LOAD_FILE", file_name);
    	String text = "";
    	AssetManager am = mContext.getAssets();
		try {		
			InputStream fin = am.open("html/"+ file_name);    			    		            		                
            int size = fin.available();           
          
            byte[] buffer = new byte[size];
            fin.read(buffer);
            fin.close(); 
          
            // byte buffer into a string           
            text = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}    	
    	return text;
    }
    
    @JavascriptInterface
    public void setSrc(String src) {
    	// Releasing the old player first means only one player exists at a time.
    	if (player != null)        	
        	player.release();
    	
    	Uri path_to_media_file = Uri.parse(src);
        player = MediaPlayer.create(mContext, path_to_media_file);
        // create() returns null when the media cannot be opened
        if (player != null)
        	player.setOnErrorListener(this);
    }
    
    @JavascriptInterface
    public void play() {
    	if (player != null)
    		player.start();
    }
    
    @JavascriptInterface
    public void pause() {
    	if (player != null)
    		player.pause();
    }
    
    @JavascriptInterface
    public boolean paused() {
    	// With no player it reports paused.
    	return ((player != null) ? (!player.isPlaying()) : true);
    }
    
    @JavascriptInterface
    public void setCurrentTime(int time) {
    	// Times are in seconds: setCurrentTime(90) seeks to 90000 ms and then starts playback even
    	// if it was paused.
    	Log.d("PLAYER_SEEKTO", Integer.toString(time*1000));
    	if (player == null)
    		return;
    	player.seekTo(time*1000);
    	player.start();
    }
    
    @JavascriptInterface
    public int currentTime() {
    	// Integer division drops the fraction, so a position of 90500 ms reports 90.
    	return ((player != null) ? player.getCurrentPosition() / 1000 : 0);
    }
    
    @JavascriptInterface
    public int length() {
    	return ((player != null) ? player.getDuration() / 1000 : 0);
    }
    
    @JavascriptInterface
    public void setPage(String p) {
    	page = p;
    }
    
    @JavascriptInterface
    public String getPage() {
    	return page;
    }
    
    @JavascriptInterface
    public String getFavority() {
    	return settings.getString("favority", "");
    }
    
    @JavascriptInterface
    public void setFavority(String fav) {
		// The whole string under "favority" is replaced, and commit writes it synchronously.
		settings.edit().putString("favority", fav).commit();
    }
    
    @JavascriptInterface
    public void downloadFile(String url) {
    	// mContext must be a SkazkiActivity, otherwise the cast throws.
    	new DownloadFileAsync((SkazkiActivity) mContext).execute(url);
    }
    
    @JavascriptInterface
    public String getSDpath() {
    	return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    }
    
    @JavascriptInterface
    public void checkSkazkaFile(String id, String file) {
    	Log.d("CHECK_FILE", "i:"+ id +" s:"+ file);
    	int is_file_exists = 0;
		// only validates that the id is numeric
		Integer.parseInt(id);
		
		// Reaching here means id parsed as an integer; a non-numeric id has already thrown, and no
		// markAsLocal call is made.
		String cur_path = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
					
		File f = new File(cur_path + file);
		
		// The flag becomes 1 only when the name resolves inside the folder and the file exists;
		// otherwise the page gets 0.
		if (isInsideDir(new File(cur_path), f) && f.exists())
			is_file_exists = 1;
		
		// bridge calls arrive on a background thread; the WebView takes calls on the UI thread only
		final String script = "javascript:markAsLocal("+ id +","+ is_file_exists +")";
		((SkazkiActivity) mContext).runOnUiThread(() -> ((SkazkiActivity) mContext).mWebView.loadUrl(script));
    }
    
    @JavascriptInterface
    public void deleteSkazkaFile(String file) {
    	String cur_path = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    	
    	File f = new File(cur_path + file);
    	// A name that resolves outside the folder is skipped, and the result of delete is ignored.
    	if (isInsideDir(new File(cur_path), f))
    		f.delete();
    }
    
    /**
     * Canonical paths resolve ".." and links before comparing: with base /sd/media/audio/skazki,
     * the name "../x.mp3" becomes /sd/media/audio/x.mp3 and fails. The added separator stops a
     * sibling such as skazki2 from matching, and the folder itself does not count as inside. Any
     * IOException gives false.
     */
    private static boolean isInsideDir(File dir, File f) {
    	try {
    		String base = dir.getCanonicalPath();
    		String target = f.getCanonicalPath();
    		return target.startsWith(base + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		// Shows the extra code in a dialog; returning false tells MediaPlayer the error was not
		// handled, so its completion listener is called.
		AlertDialog.Builder alert=new AlertDialog.Builder(mContext);
        alert.setTitle("Ошибка медиаплеера");
        alert.setMessage(Integer.toString(extra));
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { 
                dialog.cancel();
            }
        });

        alert.show();
		
		return false;
	}
    
}
