/*
 * Hosts a portrait-only game screen: onCreate wires up a CanvasView and its thread, passes touches
 * from the view to that thread, and follows the view's mode to switch the intro text and the ad
 * visibility flag. The saved high score is read from SharedPreferences at creation and written
 * back on every pause. The lifecycle callbacks keep the thread in step with the activity: it is
 * paused in onPause, created if absent and unpaused in onResume, and saved or restored through the
 * instance Bundle. Flurry sessions open in onStart and close in onStop, and ads are started by the
 * first touch.
 */
package com.evrelix.sneakattack;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.syleno.tools.general.android.development.AndroidExt;
import com.mopub.mobileads.MoPubView;

public class MainActivity extends Activity {
	private static final String TAG = "SneakAttack NewCN";
	private AndroidExt m_android;

	/* GAME FIELDS */
	public float mTouchX = 0;
	public float mTouchY = 0;
	/**
	 * Set true in onCreate and cleared by the first down or move touch, so ad startup runs once
	 * per activity instance.
	 */
	public boolean notStarted = true;
	private TextView mCanvasText;
	private SharedPreferences mPrefs = null;
	private View mFrameView;
	/**
	 * Cached handle to the view's thread. It is read again from mCanvasView.getThread() before
	 * each use, because onResume may create a new thread.
	 */
	private CanvasView.CanvasThread mCanvasThread = null;
	private CanvasView mCanvasView = null;
	
	/* MENUE FIELDS */
	private static final int MENU_STOP = 1;
	private static final int MENU_RESUME = 2;
	
	/* Flurry Analytics, AdMob, MoPub configuration */
	private String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID";
	/**
	 * With only MoPub and Flurry enabled, the AdMob visibility branch in the touch handler and the
	 * adView.destroy call in onDestroy do not run.
	 */
	private boolean active_ADMOB = false;
	private boolean active_MOPUB = true;
	private boolean active_FLURRY = true;
	
	private AdView adView = null;
	/**
	 * Starts true in onCreate. The touch handler flips it as the mode enters or leaves the in-game
	 * states.
	 */
	public boolean adVisible = false;
	
    private MoPubView mAdView = null;
    
    /**
     * Set true in onCreate, to match the text being shown while the game starts on the menu.
     */
    public boolean introVisible = false;
    
	/* MENUE METHODS */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, MENU_STOP, 0, R.string.menu_stop);
		menu.add(0, MENU_RESUME, 0, R.string.menu_resume);
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_STOP:
			finish();
			return true;
		case MENU_RESUME:
			// Resume is consumed without any action. Only Stop changes anything, by finishing the
			// activity, which goes through onPause and so saves the high score.
			return true;
		}
		// Unknown ids return false so the framework can handle them further.
		return false;
	}
	/* GUI STUFF */
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w("ONCREATE","Begin");

		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Log.w("ONCREATE","SetContentView Begin");
		// tell system to use the layout defined in our XML file
		setContentView(R.layout.canvas_layout);
		
		/* Adds a bottom ad layout button onto layout */
		m_android = new AndroidExt(this);
		m_android.addMenueAdLayoutBtn(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		Log.w("ONCREATE","SetContentView Done");
		
		// Reset on each creation so ads start on the next first touch. For example, a first touch
		// in STATE_READY leaves the intro shown, and the MoPub branch sets adVisible to false.
		notStarted = true;
		adView = null;
		adVisible = true;
		this.introVisible = true;
		
		Log.w("ONCREATE","SetFrameView Begin");
		// get handles to the canvas view from XML, and its thread
		mFrameView = findViewById(R.id.frameView1);
		Log.w("ONCREATE","SetFrameView Done");
		
		Log.w("ONCREATE","mCanvasView = findViewById Begin");
		mCanvasView = findViewById(R.id.mycanvas);
		Log.w("ONCREATE","mCanvasView = findViewById Done");
		
		// Used right below to set or restore the thread's state, so the CanvasView from the layout
		// must already have a thread here.
		mCanvasThread = mCanvasView.getThread();
		
		// give the canvas view a handle to the TextView used for messages
		mCanvasText = findViewById(R.id.text);
		mCanvasView.setTextView(mCanvasText);

		// The preferences file is named after this class and opened in private mode (0). A missing
		// high_score reads as 0.
		mPrefs = getSharedPreferences(this.getClass().getName(), 0);
		mCanvasView.mBestScore = mPrefs.getLong("high_score", 0);
		Log.w("BESTSCORE","Best Score = " + String.valueOf(mCanvasView.mBestScore));

		View touchView = mCanvasView;
		touchView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				// The intro text is shown only on the menu (STATE_READY) and hidden in every other
				// mode; the flag keeps setVisibility from being called on every touch.
				if(mCanvasView != null) {
					// the intro text is only shown on the menu
					if(mCanvasView.mMode == CanvasView.STATE_READY) {
						if(!introVisible) {
							mCanvasText.setVisibility(View.VISIBLE);
							introVisible = true;
						}
					} else {
						if(introVisible) {
							mCanvasText.setVisibility(View.INVISIBLE);
							introVisible = false;
						}
					}

					// Ads count as visible while running, on the result screens and before the next
					// player, and hidden otherwise. This branch runs only when AdMob is enabled and
					// adView has been set.
					if(active_ADMOB && adView != null) {
						if(mCanvasView.mMode == CanvasView.STATE_RUNNING || mCanvasView.mMode == CanvasView.STATE_WIN
								|| mCanvasView.mMode == CanvasView.STATE_LOSE || mCanvasView.mMode == CanvasView.STATE_NEXTPLAYER) {
							if(adVisible == false) {
								adView.setVisibility(View.VISIBLE);
								adVisible = true;
							}
						} else {
							if(adVisible == true) {
								adView.setVisibility(View.INVISIBLE);
								adVisible = false;
							}
						}
					}
					// This branch only updates adVisible and logs; it changes no view.
					if(active_MOPUB && m_android != null) {
						Log.w("REFRESHHANDLER","m_android!=NULL"+ " VISIBLE: " + String.valueOf(adVisible) + " STATE: " + String.valueOf(mCanvasView.mMode));
						if(mCanvasView.mMode == CanvasView.STATE_RUNNING || mCanvasView.mMode == CanvasView.STATE_WIN
								|| mCanvasView.mMode == CanvasView.STATE_LOSE || mCanvasView.mMode == CanvasView.STATE_NEXTPLAYER) {
							if(adVisible == false) {
								Log.w("REFRESH","SET AD VISIBLE");
								adVisible = true;
							}
						} else {
							if(adVisible == true) {
								Log.w("REFRESH","SET AD NON-VISIBLE");
								adVisible = false;
							}
						}
						
					}	
					// Down and move both pass the current coordinates on, so a drag sends a stream
					// of positions to the thread. The first such event also starts the enabled ad
					// networks.
					if(action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
						if(notStarted) {
							notStarted = false;
							if(active_ADMOB) {
								StartAdMob();
							}
							if(active_MOPUB) {
								StartMoPub();
							}
						}
						mTouchX = event.getX();
						mTouchY = event.getY();
						// Read again because onResume may have replaced the thread since the last
						// touch.
						mCanvasThread = mCanvasView.getThread();
						if(mCanvasThread != null)
							mCanvasThread.doTouchEvent(mTouchX,mTouchY);
					} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						// Up and cancel are both treated as a release, so a cancelled gesture ends
						// the same way as a lift.
						mCanvasThread = mCanvasView.getThread();
						if(mCanvasThread != null)
							mCanvasThread.doTouchUpEvent();
					}
				}
				// Consuming every event means the view keeps receiving the rest of each gesture.
				return true;
			}
		});

		// The audio set up here is released again by Audio_Destroy in onDestroy.
		mCanvasView.Audio_Init(this);

        // A fresh launch puts the thread on the menu (STATE_READY); a recreated activity restores
        // the thread from the saved bundle instead.
        if (savedInstanceState == null) {
            // we were just launched: set up a new game
        	Log.w(this.getClass().getName(), "savedInstanceState is null - calling thread.setState(READY)");
            mCanvasThread.setState(CanvasView.STATE_READY);
        } else {
            // we are being restored: resume a previous game
        	Log.w(this.getClass().getName(), "savedInstanceState is valid - calling thread.restoreState()");
            mCanvasThread.restoreState(savedInstanceState);
        }
        
		Log.w("ONCREATE","DONE mFrameView");
	}
	
	/**
	 * Called once, from the first touch, when active_MOPUB is set.
	 */
	public void StartMoPub() {
		Log.w("START MOPUB","TRY starting mopub...");
	}
	
	/**
	 * Called from the first touch only when active_ADMOB is set.
	 */
	public void StartAdMob() {
	}
	
	/** Listen to ad requests and results. */
	private AdListener admobAdListener = new AdListener() {
	    // Only the receive and failure callbacks act, and both only log.
	    @Override
	    public void onDismissScreen(Ad ad) {
	    }

	    @Override
	    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1) {
	      Log.e(TAG, "Admob onFailedToReceiveAd");
	    }

	    @Override
	    public void onLeaveApplication(Ad ad) {
	    }

	    @Override
	    public void onPresentScreen(Ad ad) {
	    }

	    @Override
	    public void onReceiveAd(Ad ad) {
	      Log.i(TAG, "Admob onReceiveAd");
	    }
	};

    @Override
    protected void onPause() {
        super.onPause();

        Log.w("ONPAUSE","checking mCanvasView");
        
        if(mCanvasView != null) {
            Log.w("ONPAUSE","Saving game data!...");
            // Pause the game along with the activity
            SharedPreferences.Editor ed = mPrefs.edit();
            // commit() writes synchronously, before the thread is paused, so the best score is
            // stored even if the process is killed while paused.
            ed.putLong("high_score", mCanvasView.mBestScore);
            ed.commit();

            // Read again since the thread may have been replaced; pause() is skipped when there is
            // none.
            mCanvasThread = mCanvasView.getThread();
            if(mCanvasThread != null)
            	mCanvasThread.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w("ONSTART","onStart() called");
        // Paired with onEndSession in onStop, so each start-to-stop span is one analytics session.
        if(active_FLURRY)
        	FlurryAgent.onStartSession(this,FLURRY_APP_ID);
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
		// Called without a null check because onCreate always assigns m_android.
		m_android.destroyMenueAdLayoutBtn();
		Log.w("ONDESTROY","onDestroy() called");
		if(active_ADMOB && adView != null)
			adView.destroy();
		
		// Releases the audio that Audio_Init set up in onCreate.
		if(mCanvasView != null)
			mCanvasView.Audio_Destroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w("ONSTOP","onStop() called");
		//Stop the analytics tracking
        if(active_FLURRY)
        	FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("ONRESUME","onResume() called");
        if(mCanvasView != null) {
        	// A missing thread is recreated here before unpausing, which is why the other
        	// callbacks read getThread() again instead of relying on mCanvasThread.
        	if(mCanvasView.getThread() == null) {
        		Log.w("ONRESUME","THREAD==NULL calling createThread()");
        		mCanvasView.createThread(this);
        	}
        	mCanvasThread = mCanvasView.getThread();
        	if(mCanvasThread != null)
        		mCanvasThread.unpause();
        	
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The thread writes its state into outState. When the activity is recreated, onCreate
    	// passes that same bundle to restoreState.
    	if(mCanvasView != null) {
    		mCanvasThread = mCanvasView.getThread();
    		if(mCanvasThread != null)
    			mCanvasThread.saveState(outState);
    	}
    	Log.w(this.getClass().getName(),"onSaveInstanceState called");
    }
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	Log.w("onConfigurationChange","CONFIGURATION CHANGE CALLED");
    	// Only logs the new orientation; nothing is laid out again or reset here.
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		Log.w("onConfigurationChange","LANDSCAPE");
    	} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		Log.w("onConfigurationChange","PORTRAIT");
    	}
    }
}
