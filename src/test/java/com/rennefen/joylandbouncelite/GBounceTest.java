/*
 * Robolectric tests that launch the real activity, call the renderer's surface callbacks by hand
 * with a GL stub, and drive the game the way a user does. Touches go through the view, keys
 * through the activity, and accelerometer events through the sensor manager's listeners. Frames
 * moves the main looper's clock 33 ms ahead before each onDrawFrame, so game time advances as it
 * would on a device. The tests check menus and buttons, the press rules of controls, font margin
 * measuring, text wrapping, ball physics, star collection, best times, pause and resume, and what
 * a new launch keeps.
 */
package com.rennefen.joylandbouncelite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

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
		// setup takes the activity through create, start and resume, which makes the view and its
		// renderer; no GL thread runs here, so the tests call the renderer themselves.
		controller = Robolectric.buildActivity(gbouncelite.class).setup();
		activity = controller.get();
		ren = ((BounceGLSurfaceView)activity.mGLSurfaceView).mRenderer;
		game = ren.theGame;
		ren.onSurfaceCreated(gpu.gl, null);
		// A portrait 480 x 800 screen, on which the level is drawn at scale 1 with its top at y
		// 60.
		ren.onSurfaceChanged(gpu.gl, 480, 800);
		gui = ren.theGUI;
		// One frame lets Process pick the GUI set from the game state.
		Frames(1);
	}

	void Frames(int n)
	{
		for (int i = 0; i < n; i++) {
			// Moves Robolectric's clock, which SystemClock.uptimeMillis reads, so each onDrawFrame
			// sees a dt of about 33 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			ren.onDrawFrame(gpu.gl);
		}
	}

	void Touch(int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		// Sent through the view, so the event takes the game's lock as on a device and its
		// coordinates are screen pixels.
		activity.mGLSurfaceView.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void Tap(int ctrl)
	{
		Touch(MotionEvent.ACTION_DOWN, gui.ctrls[ctrl].posX, gui.ctrls[ctrl].posY);
		Touch(MotionEvent.ACTION_UP, gui.ctrls[ctrl].posX, gui.ctrls[ctrl].posY);
		// A down and an up at the control's centre count as a press; the frame after lets the game
		// show the new state.
		Frames(1);
	}

	void Key(int code)
	{
		// Keys go to the activity rather than the view, so the tests cover whatever the activity
		// does with them as well.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		Frames(1);
	}

	void Tilt(float x, float y, int frames)
	{
		SensorManager sm = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		// The event reaches only registered listeners; a listener dropped while paused gets
		// nothing, which aResumedLevelOpensUnderThePauseMenuAndGoesOn checks.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, 0 }).setTimestamp(1).build());
		Frames(frames);
	}

	String Label(int ctrl)
	{
		GBounceCtrl c = gui.ctrls[ctrl];
		// Both lines are joined by a space, as in SOUND ON.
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
		// The stub's draws count must pass five after the first frame of background, buttons and
		// labels.
		assertTrue(gpu.draws > 5);
	}

	@Test
	public void pressDragAndReleaseRules()
	{
		GBounceCtrl c = gui.ctrls[gui.best_times];
		// The points lie 90 and 150 pixels right of the button's centre, on either side of its
		// touch area's edge.
		GLPoint in = new GLPoint(c.posX + 90, c.posY), out = new GLPoint(c.posX + 150, c.posY);
		// -1 means no control took the press or release.
		assertEquals(-1, gui.Press(out, 0, game));
		assertEquals(-1, gui.Release(out, 0));
		assertEquals(gui.best_times, gui.Press(in, 0, game));
		assertEquals(1, gui.Drag(in));
		assertEquals(gui.best_times, gui.Release(in, 0));
		// A press dragged out is lost, even when it comes back and is released inside.
		gui.Press(in, 0, game);
		// Dragging out returns 0 and clears the pressed look, so a later release inside no longer
		// counts.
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
		// Pixel 5,19 is in cell column 1, row 4 (rows are 16 pixels of four 4-pixel cells), code
		// 65, 'A'; pixel 6,16 is in the same cell.
		bmp.setPixel(4 + 1, 16 + 3, Color.WHITE);
		bmp.setPixel(4 + 2, 16 + 0, Color.WHITE);
		bmp.setPixel(4 * 14 + 3, 8 + 1, Color.WHITE);		// '.', its only pixel in the last column
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		Context app = RuntimeEnvironment.getApplication();
		// Any raw resource opens this PNG and any name resolves to 1, so GetWidthInfo reads the
		// test bitmap in place of the app's font.
		Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) { return new ByteArrayInputStream(png.toByteArray()); }
			@Override
			public int getIdentifier(String name, String type, String pkg) { return 1; }
		};
		glesFont font = new glesFont();
		font.GetWidthInfo(new ContextWrapper(app) { @Override public Resources getResources() { return res; } }, "font", "pkg");
		// A 64 pixel wide sheet of 16 cells per row gives 4 pixel cells.
		assertEquals(4, font.chTexDim, 0);
		assertEquals(1, font.minLeftSpc['A']);
		assertEquals(2, font.minRightSpc['A']);
		// 'B' has no pixels, so its left margin is the whole cell.
		assertEquals(4, font.minLeftSpc['B']);
		assertEquals(1, font.minRightSpc['.']);
		assertEquals(1, font.minLeftSpc[' ']);
	}

	@Test
	public void eachMainButtonOpensItsScreenAndBackReturns()
	{
		// The five main buttons are ctrls 0 to 4, in the order startShowsTheMainMenu checks; the
		// map has no back button, so -1 skips its tap test.
		byte[] screens = { gui.NEW_GAME_SET, gui.MAP_SET, gui.SCORES_SET, gui.OPTIONS_SET, gui.MENU_CREDITS_SET };
		byte[] backs = { gui.newgame_back, -1, gui.scores_back, gui.options_back, gui.menu_credits_back };
		for (int i = 0; i < 5; i++) {
			Tap(i);
			assertEquals(screens[i], gui.currentSet);
			Key(KeyEvent.KEYCODE_BACK);
			assertEquals(gui.MAIN_MENU_SET, gui.currentSet);
			if (backs[i] < 0)
				continue;
			Tap(i);
			Tap(backs[i]);
			assertEquals(gui.MAIN_MENU_SET, gui.currentSet);
		}
		assertFalse(game.bShowFullVersionPromo);
	}

	@Test
	public void newGameStartsLevelOneInTheChosenMode()
	{
		Tap(gui.new_game);
		Tap(gui.newgame_play_story);
		assertEquals(game.GAMESTATE_PLAY, game.gameState);
		assertEquals(1, game.currentLevel);
		assertEquals(game.MODE_STORY, game.gameMode);
		// Play follows currLayout, which starts at 1, landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void mapSelectsALevelAndPlaysIt()
	{
		Tap(gui.joyland_map);
		// Opening the map selects the current level, which is 1 at the start.
		assertEquals(1, game.mapLevel);
		// Marker 6 sits at x = 480 * 1.5 / 5 = 144, y = 180 + 70 = 250; no control is there, so
		// Press returns below 0 and the marker loop selects level 7.
		Touch(MotionEvent.ACTION_DOWN, game.MapMarkerX(6), game.MapMarkerY(6));
		Touch(MotionEvent.ACTION_UP, game.MapMarkerX(6), game.MapMarkerY(6));
		assertEquals(7, game.mapLevel);
		Tap(gui.map_play_level_arcade);
		assertEquals(game.GAMESTATE_PLAY, game.gameState);
		assertEquals(7, game.currentLevel);
		assertEquals(game.MODE_ARCADE, game.gameMode);
	}

	@Test
	public void bestTimesModeButtonSwitchesTheMode()
	{
		Tap(gui.best_times);
		// scoresMode starts at 0, arcade.
		assertEquals("ARCADE", Label(gui.scores_gamemode));
		Tap(gui.scores_gamemode);
		assertEquals("STORY", Label(gui.scores_gamemode));
		assertEquals(game.MODE_STORY, game.scoresMode);
	}

	@Test
	public void optionsSwitchAndShowTheirValues()
	{
		Tap(gui.options);
		assertEquals("SOUND ON", Label(gui.options_sound));
		assertEquals("LAYOUT LANDSCAPE", Label(gui.options_orientation));
		assertEquals("CONTROL TILT", Label(gui.options_control));
		Tap(gui.options_sound);
		Tap(gui.options_orientation);
		Tap(gui.options_control);
		assertEquals("SOUND OFF", Label(gui.options_sound));
		assertEquals("LAYOUT PORTRAIT", Label(gui.options_orientation));
		assertEquals("CONTROL TOUCH", Label(gui.options_control));
		// All three switches go from 1 to 0.
		assertEquals(0, game.soundOn + game.currLayout + game.currControlMode);
		assertFalse(game.theBall.bUseSensor);
	}

	@Test
	public void howToPlayIsWrappedToTheScreen()
	{
		Tap(gui.how_to_play);
		glesFontText t = ren.howToText;
		float top = t.verts[1], bottom = top;
		for (int i = 0; i < t.charsNo * 12; i += 2) {
			// Every glyph corner stays inside the 480 pixel screen width the text was wrapped to.
			assertTrue(t.verts[i] >= 0 && t.verts[i] <= 480);
			bottom = Math.max(bottom, t.verts[i + 1]);
		}
		// The lines must add up to more than five character heights.
		assertTrue(bottom - top > 5 * ren.theFont.chdy);
	}

	@Test
	public void backAtTheMainMenuOpensThePromoThenExits()
	{
		// BACK at the main menu opens the promo; a second BACK at the promo finishes the activity.
		Key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.bShowFullVersionPromo);
		assertEquals(gui.FULL_VERSION_SET, gui.currentSet);
		assertFalse(activity.isFinishing());
		Key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyOpensTheMarketAndCloses()
	{
		Key(KeyEvent.KEYCODE_BACK);
		Tap(gui.full_version_buy);
		// Buy starts a view intent toward the market, and then the activity finishes.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getData().toString().startsWith("http://market.android.com/"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tiltMovesTheBallAndAWallTurnsItBack()
	{
		Tap(gui.new_game);
		Tap(gui.newgame_play_arcade);
		float x = game.theBall.posX;
		// With sensor x at -9.8 and the arcade acceleration of 500, Move gets ax = 9.8 / 9.81 *
		// 500 ≈ 499.5, so the ball rolls right, toward larger x.
		Tilt(-9.8f, 0, 10);
		assertTrue(game.theBall.posX > x + 20 && game.theBall.velX > 0);
		// Up to 60 more frames, until the right wall turns velX negative; the ball's edge never
		// passes the level's right edge at 8 * 60 = 480.
		for (int i = 0; i < 60 && game.theBall.velX > 0; i++)
			Frames(1);
		assertTrue(game.theBall.velX < 0);
		assertTrue(game.theBall.posX <= game.COLS * game.CELL - game.theBall.radius);
	}

	@Test
	public void theLastStarCompletesTheLevelAndSetsTheModesBestTime()
	{
		Tap(gui.new_game);
		Tap(gui.newgame_play_arcade);
		// A downward tilt for 120 frames, then down and right for 30, takes level 1's three stars.
		Tilt(0, 9.8f, 120);
		Tilt(-5, 8, 30);
		assertEquals(game.GAMESTATE_LEVEL_DONE, game.gameState);
		assertEquals(3, game.collectedStarsNo);
		// Arcade keeps its best in levelBestTimes_Quick; story's best stays at the default.
		assertEquals(game.levelTime, game.levelBestTimes_Quick[0]);
		assertTrue(game.levelTime < game.levelDefaultBestTimes[0]);
		assertEquals(game.levelDefaultBestTimes[0], game.levelBestTimes[0]);
		// A new touch after the level's end starts the next level.
		Touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(game.GAMESTATE_PLAY, game.gameState);
		assertEquals(2, game.currentLevel);
	}

	@Test
	public void bestTimeIsTakenOnlyWhenLower()
	{
		game.StartLevel(1);
		// One ms over the default is not lower, so the best stays.
		game.levelTime = game.levelDefaultBestTimes[0] + 1;
		game.LevelComplete();
		assertEquals(game.levelDefaultBestTimes[0], game.levelBestTimes_Quick[0]);
		assertFalse(game.bNewBest);
	}

	@Test
	public void aBounceTurnsTheSpeedBackAndLosesSome()
	{
		game.StartLevel(1);
		Ball ball = game.theBall;
		ball.bUseSensor = false;
		ball.posX = ball.radius + 1;
		ball.velX = -300;
		// With accel 0, friction gives velX = -300 + 150 * 0.01 = -298.5; the step to x 18.015
		// puts the left edge at -1.985, outside column 0, so the ball stays at 21 and velX becomes
		// 298.5 * 0.6 ≈ 179.1, within 3 of 180.
		ball.Move(game, 0, 0.01f);
		assertEquals(300 * Ball.BOUNCE, ball.velX, 3);
		assertEquals(ball.radius + 1, ball.posX, 0.001);
	}

	@Test
	public void touchControlRollsTheBallTowardTheHeldFinger()
	{
		Tap(gui.options);
		Tap(gui.options_control);
		Tap(gui.options_back);
		Tap(gui.new_game);
		Tap(gui.newgame_play_arcade);
		float y = game.theBall.posY;
		// Level units 210, 330 are the centre of cell column 3, row 5, turned into screen pixels
		// the way Touch turns them back.
		float starX = ren.levelOffX + 210 * ren.levelScale, starY = ren.levelOffY + 330 * ren.levelScale;
		Touch(MotionEvent.ACTION_DOWN, starX, starY);
		Frames(30);
		// Holding the finger there for 30 frames rolls the ball to the star and takes it.
		assertEquals(1, game.collectedStarsNo);
		Touch(MotionEvent.ACTION_UP, starX, starY);
		assertTrue(game.theBall.posY > y);
		// An up ends the held touch, so the ball no longer rolls toward it.
		assertFalse(game.bTouchDown);
	}

	@Test
	public void pauseMenuButtons()
	{
		Tap(gui.new_game);
		Tap(gui.newgame_play_arcade);
		// The size a turn to landscape gives; the pause controls are placed for it.
		ren.onSurfaceChanged(gpu.gl, 800, 480);
		Tilt(0, 9.8f, 5);
		Key(KeyEvent.KEYCODE_BACK);
		assertEquals(gui.INGAME_PAUSE_SET, gui.currentSet);
		assertEquals(235.7f, gui.ctrls[gui.ingame_resume_game].posX, 0.1f);
		int time = game.levelTime;
		Frames(10);
		// While paused, Process returns before adding dt, so the clock stands still.
		assertEquals(time, game.levelTime);
		Tap(gui.ingame_sound);
		assertEquals(0, game.soundOn);
		Tap(gui.ingame_resume_game);
		assertEquals(game.GAMESTATE_PLAY, game.gameState);
		assertTrue(game.levelTime > time);
		Key(KeyEvent.KEYCODE_MENU);
		Tap(gui.ingame_restart_level);
		assertEquals(game.GAMESTATE_PLAY, game.gameState);
		// Restart sets the clock to 0, so one frame later it is below the time before.
		assertTrue(game.levelTime < time);
		Key(KeyEvent.KEYCODE_MENU);
		Tap(gui.ingame_main_menu);
		assertEquals(gui.MAIN_MENU_SET, gui.currentSet);
		// Back at the menu, the orientation returns to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void theLastLevelInStoryModeSavesTheMoonAndOpensThePromo()
	{
		Tap(gui.joyland_map);
		// A press alone selects marker 34, which is level 35, the last one.
		Touch(MotionEvent.ACTION_DOWN, game.MapMarkerX(34), game.MapMarkerY(34));
		Tap(gui.map_play_level_story);
		assertEquals(35, game.currentLevel);
		for (int i = 0; i < game.cells.length; i++)
			if (game.cells[i] == '*') {
				// Placing the ball on each star and running a frame takes that star.
				game.theBall.posX = GBounceGame.CellX(i);
				game.theBall.posY = GBounceGame.CellY(i);
				Frames(1);
			}
		assertEquals(game.GAMESTATE_END, game.gameState);
		assertTrue(game.bMoonSaved);
		// A touch at the end opens the promo and keeps the end state in lastState.
		Touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertTrue(game.bShowFullVersionPromo);
		assertEquals(game.GAMESTATE_END, game.lastState);
		// Here BACK closes the promo instead of finishing the activity.
		Key(KeyEvent.KEYCODE_BACK);
		assertFalse(game.bShowFullVersionPromo);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aResumedLevelOpensUnderThePauseMenuAndGoesOn()
	{
		Tap(gui.new_game);
		Tap(gui.newgame_play_arcade);
		Tilt(0, 9.8f, 5);
		int x = (int)game.theBall.posX, y = (int)game.theBall.posY, time = game.levelTime, font = ren.textures[ren.TEX_FONT];
		controller.pause();
		// Sent while paused, so the listener is gone and sensorX keeps 0.
		Tilt(-9.8f, 0, 0);
		assertEquals(0, game.theBall.sensorX, 0);
		controller.resume();
		// After resume the listener is back.
		Tilt(-9.8f, 9.8f, 0);
		assertEquals(-9.8f, game.theBall.sensorX, 0);
		// The surface is made again, as after a pause, with new texture names.
		ren.onSurfaceCreated(gpu.gl, null);
		ren.onSurfaceChanged(gpu.gl, 800, 480);
		Frames(1);
		// The level comes back under the pause menu, at level 1 with the ball where it was.
		assertEquals(game.GAMESTATE_PAUSE, game.gameState);
		assertEquals(1, game.currentLevel);
		assertEquals(x, game.theBall.posX, 0);
		assertEquals(y, game.theBall.posY, 0);
		// The controls' texts now use the new font texture.
		assertNotEquals(font, ren.textures[ren.TEX_FONT]);
		assertEquals(ren.textures[ren.TEX_FONT], gui.ctrls[gui.ingame_resume_game].text1.nTexture);
		Tap(gui.ingame_resume_game);
		Frames(1);
		assertEquals(game.GAMESTATE_PLAY, game.gameState);
		// lastTime was reset in onSurfaceCreated, so the time away is not counted; one play frame
		// adds about 33 ms.
		assertTrue(game.levelTime > time && game.levelTime < time + 100);
		// The downward tilt sent after resume rolls the ball down.
		assertTrue(game.theBall.posY > y);
	}

	@Test
	public void aNewLaunchKeepsOptionsBestTimesKeysAndTheMoon()
	{
		Tap(gui.options);
		Tap(gui.options_sound);
		Tap(gui.options_control);
		game.levelBestTimes_Quick[3] = 1234;
		game.secretKeyWorldsState[2] = true;
		game.bMoonSaved = true;
		// The whole activity ends, and Launch then builds a fresh one.
		controller.pause().stop().destroy();
		Launch();
		// Options, best times, keys and the moon come back on the new launch.
		assertEquals(0, game.soundOn);
		assertEquals(0, game.currControlMode);
		assertFalse(game.theBall.bUseSensor);
		assertEquals(1234, game.levelBestTimes_Quick[3]);
		assertTrue(game.secretKeyWorldsState[2] && game.bMoonSaved);
		assertEquals(gui.MAIN_MENU_SET, gui.currentSet);
	}
}
