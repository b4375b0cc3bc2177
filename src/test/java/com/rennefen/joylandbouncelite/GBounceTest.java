package com.rennefen.joylandbouncelite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GBounceTest
{
	ActivityController<gbouncelite> controller;
	gbouncelite activity;
	GBounceRenderer ren;
	GBounceGame game;
	GBounceGUI gui;
	GLStub gpu = new GLStub();

	@Before
	public void Launch()
	{
		controller = Robolectric.buildActivity(gbouncelite.class).setup();
		activity = controller.get();
		ren = ((BounceGLSurfaceView)activity.mGLSurfaceView).mRenderer;
		game = ren.theGame;
		ren.onSurfaceCreated(gpu.gl, null);
		ren.onSurfaceChanged(gpu.gl, 480, 800);
		gui = ren.theGUI;
		Frames(1);
	}

	void Frames(int n)
	{
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			ren.onDrawFrame(gpu.gl);
		}
	}

	void Touch(int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		activity.mGLSurfaceView.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void Tap(int ctrl)
	{
		Touch(MotionEvent.ACTION_DOWN, gui.ctrls[ctrl].posX, gui.ctrls[ctrl].posY);
		Touch(MotionEvent.ACTION_UP, gui.ctrls[ctrl].posX, gui.ctrls[ctrl].posY);
		Frames(1);
	}

	String Label(int ctrl)
	{
		GBounceCtrl c = gui.ctrls[ctrl];
		return c.text1.text + (c.text2 != null ? " " + c.text2.text : "");
	}

	@Test
	public void startShowsTheMainMenu()
	{
		assertTrue(ren.bGameLoaded);
		assertEquals(gui.MAIN_MENU_SET, gui.currentSet);
		String[] labels = { "NEW GAME", "JOYLAND MAP", "BEST TIMES", "OPTIONS", "HOW TO PLAY" };
		for (int i = 0; i < 5; i++)
			assertEquals(labels[i], Label(i));
		assertTrue(gpu.draws > 5);
	}

	@Test
	public void pressDragAndReleaseRules()
	{
		GBounceCtrl c = gui.ctrls[gui.best_times];
		GLPoint in = new GLPoint(c.posX + 90, c.posY), out = new GLPoint(c.posX + 150, c.posY);
		assertEquals(-1, gui.Press(out, 0, game));
		assertEquals(-1, gui.Release(out, 0));
		assertEquals(gui.best_times, gui.Press(in, 0, game));
		assertEquals(1, gui.Drag(in));
		assertEquals(gui.best_times, gui.Release(in, 0));
		// A press dragged out is lost, even when it comes back and is released inside.
		gui.Press(in, 0, game);
		assertEquals(0, gui.Drag(out));
		gui.Drag(in);
		assertEquals(-1, gui.Release(in, 0));
		// Released outside, a press is lost too.
		gui.Press(in, 0, game);
		assertEquals(-1, gui.Release(out, 0));
	}

	@Test
	public void widthInfoMeasuresGlyphMargins() throws Exception
	{
		// 64 pixels wide: 4x4 cells. 'A' (row 4, column 1) gets pixels in its columns 1 and 2.
		Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bmp.setPixel(4 + 1, 16 + 3, Color.WHITE);
		bmp.setPixel(4 + 2, 16 + 0, Color.WHITE);
		bmp.setPixel(4 * 14 + 3, 8 + 1, Color.WHITE);		// '.', its only pixel in the last column
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		Context app = RuntimeEnvironment.getApplication();
		Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) { return new ByteArrayInputStream(png.toByteArray()); }
			@Override
			public int getIdentifier(String name, String type, String pkg) { return 1; }
		};
		glesFont font = new glesFont();
		font.GetWidthInfo(new ContextWrapper(app) { @Override public Resources getResources() { return res; } }, "font", "pkg");
		assertEquals(4, font.chTexDim, 0);
		assertEquals(1, font.minLeftSpc['A']);
		assertEquals(2, font.minRightSpc['A']);
		assertEquals(4, font.minLeftSpc['B']);
		assertEquals(1, font.minRightSpc['.']);
		assertEquals(1, font.minLeftSpc[' ']);
	}
}
