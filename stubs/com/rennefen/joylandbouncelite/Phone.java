/*
 * Reads the play file line by line, skips blank lines and lines starting with #, and drives the
 * activity and renderer through Robolectric for each command. It calls Turn after every command
 * and after every frame, so orientation changes, started activities and the finish are reported as
 * soon as they happen.
 */
package com.rennefen.joylandbouncelite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

/**
 * Stand-in for the phone itself, the start of the game here: launches gbouncelite under
 * Robolectric, gives its renderer a 480x800 surface (the GPU is GLStub) and plays the commands of
 * the file named by -Dplay, one a line. Run by name: mvn -q test -Dtest=Phone -Dplay=FILE
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Phone
{
	ActivityController<gbouncelite> controller;
	gbouncelite activity;
	GBounceRenderer ren;
	GLStub gpu = new GLStub();
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	boolean bLandscape, bFinished, bPaused;

	@Test
	public void play() throws Exception
	{
		SensorManager sm = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(accelerometer);
		Launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			float x = w.length > 2 ? Float.parseFloat(w[1]) : 0, y = w.length > 2 ? Float.parseFloat(w[2]) : 0;
			switch (w[0]) {
			case "frames":
				for (int i = Integer.parseInt(w[1]); i > 0; i--) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
					// Frames are drawn here on the test thread, one per 33 ms of idled main
					// looper, unlike GLSurfaceView, which calls onDrawFrame from its own render
					// thread.
					ren.onDrawFrame(gpu.gl);
					Turn();
				}
				break;
			case "tap":
				Touch(MotionEvent.ACTION_DOWN, x, y);
				Touch(MotionEvent.ACTION_UP, x, y);
				break;
			case "down": Touch(MotionEvent.ACTION_DOWN, x, y); break;
			case "move": Touch(MotionEvent.ACTION_MOVE, x, y); break;
			case "up": Touch(MotionEvent.ACTION_UP, x, y); break;
			case "tilt":
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { x, y, Float.parseFloat(w[3]) }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
				break;
			case "key":
				int code = w[1].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
				// Keys go straight to onKeyDown and onKeyUp, skipping the
				// Activity.dispatchKeyEvent path that Android delivers them through.
				activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "trackball":
				activity.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1, 0));
				System.out.println("msgNo " + ren.msgNo);
				break;
			case "pause":
				controller.pause();
				bPaused = true;
				break;
			case "resume":
				controller.resume();
				bPaused = false;
				Surface();
				break;
			case "relaunch":
				if (!bPaused)
					controller.pause();
				controller.stop().destroy();
				Launch();
				break;
			case "show": Show(); break;
			default: System.out.println("unknown command");
			}
			Turn();
		}
	}

	void Launch()
	{
		controller = Robolectric.buildActivity(gbouncelite.class).setup();
		activity = controller.get();
		ren = ((BounceGLSurfaceView)activity.mGLSurfaceView).mRenderer;
		bLandscape = bFinished = bPaused = false;
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		Surface();
	}

	// A new surface, as GLSurfaceView gives one after a start or a resume.
	void Surface()
	{
		// Passes null for the EGLConfig, unlike GLSurfaceView, which hands the renderer the config
		// it chose.
		ren.onSurfaceCreated(gpu.gl, null);
		ren.onSurfaceChanged(gpu.gl, bLandscape ? 800 : 480, bLandscape ? 480 : 800);
	}

	void Touch(int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		// The event goes straight to the view's onTouchEvent, skipping Android's dispatch through
		// the activity.
		activity.mGLSurfaceView.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	// Turns the display and the surface when the activity asks for another orientation; prints
	// the activities it starts and its finish.
	void Turn()
	{
		boolean bWant = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (bWant != bLandscape) {
			bLandscape = bWant;
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(bWant ? Surface.ROTATION_90 : Surface.ROTATION_0);
			ren.onSurfaceChanged(gpu.gl, bWant ? 800 : 480, bWant ? 480 : 800);
			System.out.println("(the phone turns to " + (bWant ? "landscape 800x480)" : "portrait 480x800)"));
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null)
			System.out.println("started: " + started.getAction() + " " + started.getData());
		if (activity.isFinishing() && !bFinished)
			System.out.println("the activity finished");
		bFinished = activity.isFinishing();
	}

	// A point of the level in screen pixels.
	String OnScreen(float x, float y)
	{
		return (int)(ren.levelOffX + x * ren.levelScale) + "," + (int)(ren.levelOffY + y * ren.levelScale);
	}

	static final String[] STATES = { "", "MENU", "PLAY", "PAUSE", "LEVEL COMPLETE", "END OF THE LAST LEVEL" };
	static final String[] SCREENS = { "MAIN MENU", "OPTIONS", "PAUSE", "HOW TO PLAY", "MAP", "BEST TIMES", "NEW GAME", "FULL VERSION" };

	void Show()
	{
		GBounceGame g = ren.theGame;
		GBounceGUI gui = ren.theGUI;
		g.SetGUISet();
		System.out.println("state " + STATES[g.gameState] + (g.gameState == g.GAMESTATE_MENU ? ": " + SCREENS[g.menuState] : "")
				+ (g.bShowFullVersionPromo ? ", promo open: GET THE FULL VERSION / MORE LEVELS AND WORLDS" : ""));
		if (g.gameState == g.GAMESTATE_MENU || g.gameState == g.GAMESTATE_PAUSE)
			for (int i = 0; i < gui.setItemsNo[gui.currentSet]; i++) {
				GBounceCtrl c = gui.ctrls[gui.setStartIdx[gui.currentSet] + i];
				System.out.println("  [" + c.text1.text + (c.text2 != null ? " / " + c.text2.text : "") + "] at " + (int)c.posX + "," + (int)c.posY);
			}
		String mode = g.gameMode == g.MODE_ARCADE ? "ARCADE" : "STORY";
		if (g.gameState != g.GAMESTATE_MENU) {
			int[] best = g.BestTimes(g.gameMode);
			System.out.println("  level " + g.currentLevel + " " + mode + ", stars " + g.collectedStarsNo + "/" + g.starsNo
					+ ", key " + (g.secretKeyWorldsState[g.World()] ? "taken" : "not taken") + ", time " + GBounceRenderer.FormatTime(g.levelTime)
					+ ", best " + GBounceRenderer.FormatTime(best[g.currentLevel - 1]) + ", ball at " + OnScreen(g.theBall.posX, g.theBall.posY)
					+ (g.gameState == g.GAMESTATE_LEVEL_DONE && g.bNewBest ? ", NEW BEST" : "") + (g.bMoonSaved ? ", the moon is saved" : ""));
			StringBuilder sb = new StringBuilder("  stars at");
			for (int i = 0; i < g.cells.length; i++)
				if (g.cells[i] == '*' || g.cells[i] == 'K')
					sb.append(g.cells[i] == 'K' ? " key " : " ").append(OnScreen(GBounceGame.CellX(i), GBounceGame.CellY(i)));
			if (g.collectedStarsNo < g.starsNo)
				System.out.println(sb);
		} else if (g.menuState == gui.MAP_SET) {
			int l = g.mapLevel - 1;
			System.out.println("  levels 1-" + g.highestLevel + ", selected " + g.mapLevel + ": ARCADE " + GBounceRenderer.FormatTime(g.levelBestTimes_Quick[l])
					+ ", STORY " + GBounceRenderer.FormatTime(g.levelBestTimes[l]));
		} else if (g.menuState == gui.SCORES_SET) {
			int[] times = g.BestTimes(g.scoresMode);
			StringBuilder sb = new StringBuilder("  best times:");
			for (int i = 0; i < g.levelsCount; i++)
				sb.append(i % 12 == 0 ? "\n  " : "  ").append(i + 1).append(" ").append(GBounceRenderer.FormatTime(times[i]));
			System.out.println(sb);
		} else if (g.menuState == gui.MENU_CREDITS_SET) {
			// The text as it is wrapped: a new line wherever the glyphs' top edge moves down.
			glesFontText t = ren.howToText;
			StringBuilder sb = new StringBuilder("  ");
			int glyph = 0;
			for (char ch : t.text.toCharArray()) {
				if (ch == ' ' || ch == '\n') {
					sb.append(' ');
					continue;
				}
				if (glyph > 0 && t.verts[glyph * 12 + 1] > t.verts[glyph * 12 - 11])
					sb.append("\n  ");
				glyph++;
				sb.append(ch);
			}
			System.out.println(sb.toString().replaceAll(" +\n", "\n"));
		}
		System.out.println("  draws in the last frame: " + gpu.draws);
	}
}
