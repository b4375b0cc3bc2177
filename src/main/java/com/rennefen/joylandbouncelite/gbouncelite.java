/*
 * Hosts the game's OpenGL surface view and connects it to the Android activity lifecycle.
 * Accelerometer readings are remapped to match the screen's orientation and passed to the view.
 * Game progress is loaded from SharedPreferences on resume and saved on pause, around the
 * renderer's own pause handling. A screen-bright wake lock is held only while the activity is in
 * the foreground. The Back key at the main menu opens or closes a full-version promo or exits.
 */
package com.rennefen.joylandbouncelite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

public class gbouncelite extends Activity
{
    public GLSurfaceView mGLSurfaceView;
        
    PowerManager pm;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so each acquire is paired
     * with one release.
     */
    PowerManager.WakeLock wl;
     
    public String PapayaID = "";
    
    public static final int Menu1 = 2;
    public static final int Menu2 = 3;
        
    public SharedPreferences mPrefs;
    
    public SensorManager mSensorManager;
    
    public int androidSDKversion = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Build.VERSION.SDK is a string, so it is parsed into the int that the sensor listener
        // compares with VERSION_CODES.FROYO.
        androidSDKversion = Integer.parseInt(Build.VERSION.SDK);
        Log.i("gbounce", "Android SDK version = " + androidSDKversion);

            // The view and its renderer must exist before the next lines reach theGame, and before
            // any lifecycle method casts mGLSurfaceView.
            mGLSurfaceView = new BounceGLSurfaceView(this);
            
            setContentView(mGLSurfaceView);
            
            ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.theGame.parentActivity = this;
              
    		// Get an instance of the SensorManager
    		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            // mSensorListener is a field initializer, so it is already built when onCreate runs.
            // The listener is unregistered on pause and registered again on resume.
            mSensorManager.registerListener(mSensorListener, 
            		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            		SensorManager.SENSOR_DELAY_GAME);
            
            Log.i("gbounce", "OnCreate()");

            // Portrait is requested here and again in onResume.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    	
        	mGLSurfaceView.invalidate();
        	        		
        	pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		// onResume calls wl.acquire(), so the lock has to be created here, because onCreate
    		// always runs before onResume.
    		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BounceLiteWakeTag");
    }
        
    /**
     * Turns raw device axes into screen-relative x, y and z before handing them to the view, so
     * tilt means the same thing in any display rotation.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
    	   public void onSensorChanged(SensorEvent se) {
    		   float x = se.values[0];
    		   float y = se.values[1];
    		   float z = se.values[2];
	   		   
    		   // ROTATION_0 and ROTATION_180 leave the raw values unchanged. For example, with raw
    		   // values (3, 5, 9), ROTATION_90 gives (-5, 3, 9) and ROTATION_270 gives (5, -3, 9).
    		   if (androidSDKversion >= Build.VERSION_CODES.FROYO) {//2.2 and up - new getRotation() dependent on actual device rotation
    			   switch (getWindowManager().getDefaultDisplay().getRotation()) {
    				   case Surface.ROTATION_90:
    					  x = -se.values[1];
       	        		  y = se.values[0];
       	        		  z = se.values[2];
    					   break;
    				   case Surface.ROTATION_180:
    					  x = se.values[0];
 	        		      y = se.values[1];
 	        		      z = se.values[2];
   					   break;
    				   case Surface.ROTATION_270:
     					  x = se.values[1];
     	        		  y = -se.values[0];
     	        		  z = se.values[2];
    					   break;
    			   }   		   
    		   } else {//android 1.5 up to 2.1
    			   // Older releases do not use getRotation, so the game's layout setting picks the
    			   // axes instead. Layout 1 gets the same swap as ROTATION_90.
    			   GBounceGame game = null;
        		   if (mGLSurfaceView != null) {
        	   		game = ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.theGame;
        	   }
	   		   if (game != null) {
	   			   if (game.currLayout == 1) {
	       			  x = -se.values[1];
	        		  y = se.values[0];
	        		  z = se.values[2];
	   			   }
	   		   }
    		   }

        	   if (mGLSurfaceView != null)
        		   ((BounceGLSurfaceView)mGLSurfaceView).UpdateSensor(x, y, z);
    	   }
    	 
    	   public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	   }
    };
    
    /**
     * Returns without writing anything while the renderer's bGameLoaded flag is false.
     */
    public void SaveGameSession() {
    	if (!((BounceGLSurfaceView)mGLSurfaceView).mRenderer.bGameLoaded) {
    		return;
    	}
            
    	mPrefs = getSharedPreferences("tomcat.joylandbouncelite", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor ed = mPrefs.edit();
		
			GBounceGame game = ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.theGame;
			ed.putInt("highestLevel",game.highestLevel);
			ed.putInt("currentLevel",game.currentLevel);
			ed.putInt("collectedStarsNo",game.collectedStarsNo);
            ed.putInt("gameState",game.gameState);
            // Ball coordinates are truncated to ints when stored.
            ed.putInt("ballPosX",(int)game.theBall.posX);
            ed.putInt("ballPosY",(int)game.theBall.posY);
            ed.putInt("ballPosY",(int)game.theBall.posY);
            ed.putInt("sound",game.soundOn);
            ed.putBoolean("moonSaved", game.bMoonSaved);
            ed.putInt("controlMode", game.currControlMode);
            ed.putInt("gameLayout", game.currLayout);
            
            // Exactly 10 entries, keyed by prefix plus index (for example "secretkey3").
            // LoadGameSession reads back the same 10 keys.
            for (int i = 0; i < 10; i++) {
            	ed.putBoolean("secretkey" + i,game.secretKeyWorldsState[i]);
            }
                        
            // One entry per level for levelsCount levels. The load loops read the same key names,
            // so both sides must use the same count.
            for (int i = 0; i < game.levelsCount; i++) {
            	ed.putInt("leveltime" + i, game.levelBestTimes[i]);
            }
            
            for (int i = 0; i < game.levelsCount; i++) {
            	ed.putInt("leveltimeQuick" + i, game.levelBestTimes_Quick[i]);
            }
        // Don't forget to commit your edits!!!
        ed.commit();
    }
       
    /**
     * Reads the file and keys that SaveGameSession writes. Each missing key falls back to the
     * default given in its getInt or getBoolean call.
     */
    public void LoadGameSession() {
    	GBounceGame game = ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.theGame;
        
        mPrefs = getSharedPreferences("tomcat.joylandbouncelite", Context.MODE_PRIVATE);

        // highestLevel is fixed at 35 here rather than read from the stored value.
        game.highestLevel = 35;
        // Values are stored as ints and narrowed to byte, so anything outside -128..127 wraps
        // around.
        game.currentLevel = (byte) mPrefs.getInt("currentLevel",1);
        game.collectedStarsNo = (byte) mPrefs.getInt("collectedStarsNo",0);
        game.gameState = (byte) mPrefs.getInt("gameState",game.GAMESTATE_MENU);
        // The saved position is loaded into prevPosX and prevPosY, not into posX and posY.
        game.theBall.prevPosX = mPrefs.getInt("ballPosX",1);
        game.theBall.prevPosY = mPrefs.getInt("ballPosY",1);
        game.soundOn = (byte)mPrefs.getInt("sound",1);
        game.bMoonSaved = mPrefs.getBoolean("moonSaved",false);
        game.currControlMode = (byte)mPrefs.getInt("controlMode",1);
        game.currLayout = (byte)mPrefs.getInt("gameLayout",1);
        
        // Any control mode above 0 turns the sensor on. The default of 1 therefore means sensor
        // control on a fresh install.
        if (game.currControlMode > 0) {
        	game.theBall.bUseSensor = true;
        } else {
        	game.theBall.bUseSensor = false;
        }
        
        for (int i = 0; i < 10; i++) { 
        	game.secretKeyWorldsState[i] = mPrefs.getBoolean("secretkey" + i, false);
        	Log.i("gbounce", "key " + i + " : " + game.secretKeyWorldsState[i]);
        }
        
        for (int i = 0; i < game.levelsCount; i++) {
        	// A level with no stored time takes its value from levelDefaultBestTimes. The quick
        	// times below use the same default array.
        	game.levelBestTimes[i] = mPrefs.getInt("leveltime" + i, game.levelDefaultBestTimes[i]);
        }
        for (int i = 0; i < game.levelsCount; i++) {
        	game.levelBestTimes_Quick[i] = mPrefs.getInt("leveltimeQuick" + i, game.levelDefaultBestTimes[i]);
        }
    }
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         Log.i("gbounce", "OnConfigurationChanged()");

    }
    
    @Override
    protected void onResume() {
        // Order on resume: resume rendering, listen to the sensor, take the wake lock, load the
        // saved state, then force the menu state.
        super.onResume();
        //Called when the we resume app /or/ when lock screen disappears
        
        mGLSurfaceView.onResume();
        mSensorManager.registerListener(mSensorListener,
        		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        		SensorManager.SENSOR_DELAY_GAME);
            
        wl.acquire();
        
        LoadGameSession();

	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    	

        GBounceGame game = ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.theGame;

			// The prev* fields are captured after loading and before gameState is forced to
			// GAMESTATE_MENU, so they still hold the state the player left.
			game.prevCollectedStarsNo = game.collectedStarsNo;
			game.prevLevel = game.currentLevel;
			game.prevGameState = game.gameState;
        	
			// Every resume lands on the menu, whatever state was loaded.
			game.gameState = game.GAMESTATE_MENU;
        	
            game.bDontDraw = false;
                  	
            // bPaused is only set in onPause, so bResumeGame is set only when returning from a
            // pause and not on the first start.
            if (game.bPaused) {
            	game.bResumeGame = true;
            }

    }
    
    @Override
    protected void onPause() {
        //Called when we pause app
    	super.onPause();
        // Rendering and sensor input stop first. The state is then saved before the renderer's
        // free and reset calls, so the stored values are read before those calls run.
        mGLSurfaceView.onPause();
        mSensorManager.unregisterListener(mSensorListener);
        
        wl.release();
        
        GBounceGame game = ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.theGame;
        
        // Drawing stays off until onResume sets bDontDraw back to false.
        game.bDontDraw = true;

        SaveGameSession();
        
        //eventually: obtain and free all resources like bitmaps and sounds
        ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.FreeResourcesOnPause();
        
        ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.ResetGameStatesOnPause();

        // gameState is forced to the menu only after SaveGameSession, so the stored value is the
        // state the player was in.
        game.gameState = game.GAMESTATE_MENU;
        game.bPaused = true;
   }
    
    @Override
    protected void onStart() {
        //Called when activity starts - this method is called after onCreate() or onRestart()
    	super.onStart();
    }

    @Override
    protected void onRestart() {
        //Called when we're restarting the activity after it has been stopped
    	super.onRestart();
    }
    
    @Override
    protected void onStop() {
        //Called when activity is no longer visible by user (when activity is finishing or being destroyed by system)
    	super.onStop();


    }
    
    @Override
    protected void onDestroy() {
        //Called when activity is being destroyed; kills the whole process
    	super.onDestroy();
        // Ends the whole process right after destroy, so the next launch starts in a fresh
        // process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    

    
    /**
     * Each trackball event increments the renderer's msgNo counter and then blocks the calling
     * thread for 100 ms. Returning false reports the event as not consumed.
     */
    public boolean onTrackballEvent(MotionEvent event) {       
    	if (((BounceGLSurfaceView)mGLSurfaceView).mRenderer != null) {
    		((BounceGLSurfaceView)mGLSurfaceView).mRenderer.msgNo++;
    	}
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
    	
    	return false;
    }

    /**
     * Every key press is still passed to the view after the Back handling, and false is returned
     * so the system also sees the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK) {
        	
        	GBounceGame game = ((BounceGLSurfaceView)mGLSurfaceView).mRenderer.theGame;
            
            // At the main menu, the first Back opens the full-version promo. A second Back exits,
            // except when the promo was opened from the end screen: then it only closes the promo.
            if (game.gameState == game.GAMESTATE_MENU && game.menuState == game.MENUSTATE_MAIN) {
            	if (game.bShowFullVersionPromo) {
            		if (game.lastState == game.GAMESTATE_END) {
            			game.CloseBuyFullVersion();
            		} else {
            			ExitGame();
            		}
            	} else {
            		game.ShowBuyFullVersion();        	
            	}
            }
        }
        mGLSurfaceView.onKeyDown(keyCode, event);
        return false;
    }
    
    public void ExitToFullVersion() {
    	// Opens a store search for the full version's package through ACTION_VIEW, then finishes
    	// this activity.
    	Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/search?q=pname:com.rennefen.joylandbounce"));
            
        startActivity(marketIntent);
        
        finish();
    }
    
    public void ExitGame() {
    	finish();
    }
    
    /**
     * Key releases go straight to the view and are reported as not consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mGLSurfaceView.onKeyUp(keyCode, event);
        return false;
    }
 }
