package com.rennefen.joylandbouncelite;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's view: makes the renderer and hands the tilt, touches and keys to the game.
 */
class BounceGLSurfaceView extends GLSurfaceView
{
	public GBounceRenderer mRenderer;

	public BounceGLSurfaceView(Context context)
	{
		super(context);
		mRenderer = new GBounceRenderer(context);
		setRenderer(mRenderer);
		setFocusableInTouchMode(true);
	}

	public void UpdateSensor(float x, float y, float z)
	{
		mRenderer.theGame.theBall.sensorX = x;
		mRenderer.theGame.theBall.sensorY = y;
	}

	// Touches and keys arrive on the UI thread while the renderer runs on its own.
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		synchronized (mRenderer.theGame) {
			mRenderer.theGame.Touch(event.getAction(), event.getX(), event.getY());
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		synchronized (mRenderer.theGame) {
			mRenderer.theGame.KeyDown(keyCode);
		}
		return true;
	}
}
