/*
 * Plays one video full-screen, from a URL or from a packaged resource. onCreate reads the URL,
 * NAME and POINTER extras and either finishes with a toast or calls prepareActivity, which wires
 * the close button and title and then calls playVideo. playVideo shows a cancellable loading
 * dialog, starts the VideoView once it is prepared, and posts onPlayRunnable on onPlayHandler.
 * That runnable hides the dialog and the title once playback moves. onDestroy removes the
 * runnable, so it cannot touch the finished activity.
 */
package com.zenneto.ford;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.utils.FontTypefaceChanger;

public class DetailVideosBigActivity extends FragmentActivity {

	
	/**
	 * Stays null unless the URL extra is present; a null here later means the resource pointer is
	 * used instead.
	 */
	private String videoUrl = null;
	private String videoName = null;
	/**
	 * Zero means no resource was given, so onCreate treats zero together with a null URL as a
	 * parameter error.
	 */
	private int videoPointer = 0;
	
	private Runnable onPlayRunnable;
	private Handler onPlayHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detail_videos_big);
		
		// Each extra is read in its own try, so a missing extras bundle (getExtras() returns null)
		// leaves every field at its default instead of crashing.
		try {
			videoUrl = getIntent().getExtras().getString("URL");
		} catch (Exception e) {}
		
		try {
			videoName = getIntent().getExtras().getString("NAME");
		} catch (Exception e) {}
		
		try {
			videoPointer = getIntent().getExtras().getInt("POINTER");
		} catch (Exception e) {}

		
		if (videoUrl == null && videoPointer == 0) {
			Toast.makeText(this, "Parametre hatası.", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			
			if (videoUrl == null && videoPointer != 0) {
				videoUrl  = "android.resource://" + getPackageName() + "/" + videoPointer;
			} 
			
			prepareActivity();
		}
	
	}

	/**
	 * Does not call super; it finishes and then applies the slide-out animation. The close button
	 * and the dialog's cancel both come through here.
	 */
	@Override
	public void onBackPressed() {
		
		finish();
		overridePendingTransition(R.anim.anim_fade, R.anim.slide_out_bottom);

	}

	@Override
	protected void onDestroy() {
		// The playback check stops with the player, started or not.
		onPlayHandler.removeCallbacks(onPlayRunnable);
		super.onDestroy();
	}
	
	protected void prepareActivity() {
		((ImageButton) findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		if (videoName != null) {
			((TextView) findViewById(R.id.txtVideoName)).setText(videoName);
			FontTypefaceChanger.OverrideFonts(this,((TextView) findViewById(R.id.txtVideoName)), Constants.FontFaces.ExtraLight);
		}
		
		playVideo();
		
	}
	
	public void playVideo() {

        Log.e("Video Player", videoUrl);
        
        // The dialog is indeterminate and cancelable, so pressing back while it loads closes the
        // whole activity through onBackPressed.
        final ProgressDialog prgDialog = ProgressDialog.show(this, null, "Video Yükleniyor", true,	true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});
        

        try { 
        	getWindow().setFormat(PixelFormat.TRANSLUCENT);
            VideoView videoView = (VideoView) findViewById(R.id.videoView);
            MediaController mediaController = new MediaController(this);
            
            Uri video = Uri.parse(videoUrl);
            
            mediaController.show();
            videoView.setMediaController(mediaController); 
            videoView.setVideoURI(video); 
            // Playback starts only once the player reports it is prepared, so setVideoURI alone
            // never starts the video.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                	videoView.start();
                }
            });
            // On completion the video is rewound to the start but not restarted, so it stays
            // paused at position 0.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    videoView.seekTo(0);
                }
            });
            
            

            
            // Polls until playback has actually started, then hides the loading UI
            onPlayRunnable = new Runnable() {
                public void run() {
                	// A position above 0 is the only sign used that frames are playing; until then
                	// the check re-posts itself every 100 ms, until onDestroy removes it.
                	if (videoView.getCurrentPosition() > 0) {
                		if (prgDialog.isShowing())
                    		prgDialog.dismiss();
                		
                		((TextView) findViewById(R.id.txtVideoName)).setVisibility(View.INVISIBLE);
                		
                		
                	} else {
                		onPlayHandler.postDelayed(onPlayRunnable, 100);
                	}
                }
            };
            

            // onPlayHandler was created on the UI thread in the field initializer, so the first
            // check and every re-post run there.
            onPlayHandler.post(onPlayRunnable);


        } catch (Exception e) { 
            // Any failure while setting up the player dismisses the dialog and shows a toast, but
            // the activity stays open on an empty view.
            e.printStackTrace(); 
            if (prgDialog.isShowing())
        		prgDialog.dismiss();
            Toast.makeText(getBaseContext(),"Video oynatılamıyor.", Toast.LENGTH_SHORT).show();
        }


    }

	
	
}
