/*
 * Plays a video file through a local HTTP server that this activity creates on a random port, with
 * a VideoView as the client. onCreate takes the file from the launching intent or from saved
 * state, starts the server, sets up the view and hands the server the file's path, package and a
 * random code that also goes into the stream URL. onStart resumes serving and restores the
 * position and play state that onPause recorded. onStop pauses the view and stops serving, and
 * onDestroy shuts the server down.
 */
package in.lp.andvid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import in.gartatix.httpserv.CGartatixServer;
import in.gartatix.vidlist.CVideoFile;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

public class VideoViewActivity extends Activity {
	private static final String VIDEOFILE = MainActivity.VIDEOFILEEXTRA;
	private static final String VIDEOPOS = "vidpos";
	private static final String VIDEOPLAYING = "vidplaying";
	
	/**
	 * Both params are static, so every instance of this activity shares them and re-adds the same
	 * rules in each onCreate.
	 */
	private static RelativeLayout.LayoutParams mrlpvFullScreen = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	private static RelativeLayout.LayoutParams mrlpvNormal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

	CVideoFile mVideoFile;
	CGartatixServer mServer;
	VideoView vvMain;

	int mServerPort;
	int mCurrentPos = 0;
	boolean mIsPlaying = true;

	/**
	 * Compares by reference: any params other than mrlpvNormal, including ones from the layout
	 * file, switch the view back to normal size.
	 */
	public static void ToggleFullScreen(VideoView vv){
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) vv.getLayoutParams();
		vv.setLayoutParams((p==mrlpvNormal)?mrlpvFullScreen:mrlpvNormal);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);

		Intent intent = getIntent();
		CVideoFile cvf = null;

		if(intent!=null) 
			cvf = (CVideoFile) intent.getSerializableExtra(VIDEOFILE);
		if(cvf!=null) {
			mVideoFile = cvf;
			// getIntent returns this same intent when the activity is recreated, so clearing the
			// extra lets that recreation restore the file and position from saved state.
			intent.putExtra(VIDEOFILE, (Serializable)null);
		} else if (savedInstanceState!=null) { 
			mVideoFile = (CVideoFile) savedInstanceState.getSerializable(VIDEOFILE);
			mCurrentPos = savedInstanceState.getInt(VIDEOPOS, 0);
			mIsPlaying = savedInstanceState.getBoolean(VIDEOPLAYING, true);
		}
		
		// nextInt(15001) yields 0 to 15000, so the port lies between 50000 and 65000.
		mServerPort = (new Random()).nextInt(15001)+50000; 
		startServer();
		// startServer has already called finish() on failure, so the view setup is skipped.
		if(mServer==null) return;
		
		vvMain = (VideoView) findViewById(R.id.vvMain);
		mrlpvFullScreen.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mrlpvFullScreen.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mrlpvFullScreen.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mrlpvFullScreen.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mrlpvFullScreen.addRule(RelativeLayout.CENTER_IN_PARENT);
		mrlpvNormal.addRule(RelativeLayout.CENTER_IN_PARENT);
		vvMain.setLayoutParams(mrlpvNormal);
		// A secure surface keeps the video out of screenshots and non-secure displays; setSecure
		// only exists from API 17.
		makeSecure(vvMain);
		
		MediaController mc = new MediaController(this);
		vvMain.setMediaController(mc);
		
		setVideoFileToPlay();	
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void makeSecure(VideoView vw) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
			vw.setSecure(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(VIDEOFILE, mVideoFile);
		// The values taken in onPause are saved: this can run after onStop has paused the view.
		outState.putInt(VIDEOPOS, mCurrentPos);
		outState.putBoolean(VIDEOPLAYING, mIsPlaying);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mServer.startServingFiles();
		// On first launch mCurrentPos is 0, so playback starts at the beginning.
		vvMain.seekTo(mCurrentPos);
		if(mIsPlaying) vvMain.start();
		else vvMain.pause();
	}

	@Override
	protected void onPause() {
		// The position is read here because onStop pauses the view afterwards.
		mCurrentPos = vvMain.getCurrentPosition();
		mIsPlaying = vvMain.isPlaying();
		super.onPause();
	}

	@Override
	protected void onStop() {
		vvMain.pause();
		mServer.stopServingFiles();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stopServer();
		super.onDestroy();
	}

	private void startServer() {
		// Closes any existing server first, so only one listens at a time.
		stopServer();
		try {
			mServer = new CGartatixServer(mServerPort);
		} catch (IOException e){
			mServer = null;
			// Without a server nothing can play; onStart and onStop are skipped once finish() is called here.
			Toast.makeText(this, "Could not start the player: " + e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	private void stopServer() {
		if(mServer==null) return;
		mServer.stopServingFiles();
		mServer.stopServer();
		// Clearing the field makes a repeated call, such as from onDestroy, return early.
		mServer=null;
	}

	private void setVideoFileToPlay() {
		// Access code the local server expects in the stream URL
		int randCode = (new SecureRandom()).nextInt(Integer.MAX_VALUE - 1) + 1;
		mServer.setFileToPlay(mVideoFile.get_absolutePath(), randCode, mVideoFile.get_package());
		vvMain.setVideoURI(Uri.parse(String.format("http://localhost:%d?x=%d", mServerPort, randCode)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
    	// Handled items return true; any other item goes to the default handling.
    	switch(item.getItemId()){
    	case R.id.menu_back:
    		finish();
    		result = true;
    		break;
    		
    	case R.id.menu_togglefullscreen:
    		result = true;
    		ToggleFullScreen(vvMain);
    		break;

    	case R.id.menu_about:
    		result = true;
    		Toast.makeText(this, "Visit www.vendor.example", Toast.LENGTH_LONG).show();
    		break;
    		
    	default:
    		result = super.onMenuItemSelected(featureId, item);
    		break;
    	}
    	return result;
    }
}
