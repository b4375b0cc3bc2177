/*
 * Builds the game and its font on construction, uploads one texture per drawable when the GL
 * surface is made, and builds the GUI once the first surface size is known. Each frame measures
 * the milliseconds since the last one, runs GBounceGame.Process and then draws. It holds the
 * game's lock, which the view's touch and key handlers also take. Drawing uses an orthographic
 * projection in screen pixels with y growing downward; the level is drawn under a translate and
 * scale from its own units. The surface callbacks must come first, because onDrawFrame does
 * nothing while theGUI is null.
 */
package com.rennefen.joylandbouncelite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Loads the art, the font, the levels and the GUI, runs the game on Android's clock and draws
 * its current state as textured quads in screen pixels.
 */
public class GBounceRenderer implements GLSurfaceView.Renderer
{
	Context mContext;
	GL10 mGL;
	public GBounceGame theGame;
	public glesFont theFont;
	public GBounceGUI theGUI;
	public int screenWidth, screenHeight;
	public boolean bGameLoaded;
	public int msgNo;

	/**
	 * Indexes into textures, in the same order as the drawable ids in textureIds.
	 */
	public final int TEX_FONT = 0, TEX_BUTTON = 1, TEX_BUTTON_PRESSED = 2, TEX_BALL = 3, TEX_STAR = 4, TEX_KEY = 5, TEX_WALL = 6, TEX_BACKGROUND = 7;
	final int[] textureIds = { R.drawable.font, R.drawable.button, R.drawable.button_pressed, R.drawable.ball,
			R.drawable.star, R.drawable.key, R.drawable.wall, R.drawable.background };
	/**
	 * GL names filled by glGenTextures in onSurfaceCreated; they change each time the surface is
	 * made again.
	 */
	public int[] textures = new int[textureIds.length];

	/**
	 * Uptime of the previous frame; it is reset when the surface is made, so the first frame after
	 * a pause does not count the time away.
	 */
	long lastTime;
	// Where the level stands on the screen: pixels per level unit and its top left corner.
	public float levelScale = 1, levelOffX, levelOffY;
	glesFontText howToText;
	FloatBuffer quadVerts, quadTex;

	public GBounceRenderer(Context context)
	{
		mContext = context;
		theFont = new glesFont();
		theGame = new GBounceGame(this);
		theGame.LoadLevels(context);
		// Four corners of two floats each (32 bytes), in native order as GL reads direct buffers;
		// the corner order top-left, top-right, bottom-left, bottom-right suits a triangle strip
		// and matches the fixed texture coordinates below.
		quadVerts = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quadTex = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quadTex.put(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 }).position(0);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		mGL = gl;
		gl.glGenTextures(textures.length, textures, 0);
		for (int i = 0; i < textures.length; i++) {
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), textureIds[i]);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			// The pixels are in GL after texImage2D, so the bitmap's memory is freed at once.
			bmp.recycle();
		}
		theFont.SetTexture(textures[TEX_FONT]);
		theFont.SetCharSize(20, 20);
		// Texts made before a pause still name the old font texture.
		if (theGUI != null) {
			for (GBounceCtrl ctrl : theGUI.ctrls)
				if (ctrl != null) {
					ctrl.text1.nTexture = textures[TEX_FONT];
					if (ctrl.text2 != null)
						ctrl.text2.nTexture = textures[TEX_FONT];
				}
			howToText.nTexture = textures[TEX_FONT];
		}
		// A new player each time the surface is made, paired with the release in
		// FreeResourcesOnPause.
		theGame.mediaMenuTapSound = MediaPlayer.create(mContext, R.raw.menutap);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		lastTime = SystemClock.uptimeMillis();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top is 0 and bottom is height, so GL coordinates equal touch pixels, with 0,0 at the top
		// left corner.
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Only the first size builds the GUI and the help text; the font's width info must be read
		// before any text is laid out.
		if (theGUI == null) {
			theFont.GetWidthInfo(mContext, "font", mContext.getPackageName());
			theGUI = new GBounceGUI();
			theGUI.InitGUI(this);
			theGame.UpdateLabels();
			howToText = theFont.CreateNewText(GBounceGame.HOW_TO_PLAY.length());
			bGameLoaded = true;
		}
		// Controls and the help text are placed again for every size, such as after a turn to
		// landscape.
		theGUI.UpdateInGameGUI(this);
		howToText.UpdateWrapped(width / 2, 40, GBounceGame.HOW_TO_PLAY, glesFont.AL_CENTER_H, width - 40);

		// The level fits below a 40 pixel line of text.
		levelScale = Math.min((float)width / (GBounceGame.COLS * GBounceGame.CELL), (height - 40.0f) / (GBounceGame.ROWS * GBounceGame.CELL));
		// For 480 x 800 the scale is min(480/480, 760/720) = 1, so offX is 0 and offY is 40 + (760
		// - 720) / 2 = 60; for 800 x 480 it is min(1.67, 440/720) ≈ 0.611, the level is about 293
		// pixels wide, offX ≈ 253 and offY is 40.
		levelOffX = (width - GBounceGame.COLS * GBounceGame.CELL * levelScale) / 2;
		levelOffY = 40 + (height - 40 - GBounceGame.ROWS * GBounceGame.CELL * levelScale) / 2;
	}

	public void FreeResourcesOnPause()
	{
		// Textures and the player belong to the surface and are made again by onSurfaceCreated.
		if (mGL != null)
			mGL.glDeleteTextures(textures.length, textures, 0);
		if (theGame.mediaMenuTapSound != null)
			theGame.mediaMenuTapSound.release();
		// Null, so no later call uses the released player.
		theGame.mediaMenuTapSound = null;
	}

	public void ResetGameStatesOnPause()
	{
		// A finger or a button press held at the pause gets no matching release, so both are
		// dropped.
		theGame.bTouchDown = false;
		if (theGUI != null)
			theGUI.ResetButtons();
	}

	// A textured quad centred at x, y.
	public void DrawQuad(GL10 gl, int tex, float x, float y, float w, float h)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		// Absolute puts leave the buffer position at 0, where glVertexPointer starts reading.
		quadVerts.put(0, x - w / 2).put(1, y - h / 2).put(2, x + w / 2).put(3, y - h / 2);
		quadVerts.put(4, x - w / 2).put(5, y + h / 2).put(6, x + w / 2).put(7, y + h / 2);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quadVerts);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quadTex);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	public static String FormatTime(int ms)
	{
		// Whole seconds and one digit of tenths, cut rather than rounded: 12345 ms gives 12.3.
		return ms / 1000 + "." + ms / 100 % 10;
	}

	public void onDrawFrame(GL10 gl)
	{
		long now = SystemClock.uptimeMillis();
		// dt is taken before the early return, so frames skipped while bDontDraw is set do not
		// pile up into one large step.
		int dt = (int)(now - lastTime);
		lastTime = now;
		if (theGame.bDontDraw || theGUI == null)
			return;
		// Touches and keys change the game under the same lock, so a frame never sees half a state
		// change.
		synchronized (theGame) {
			theGame.Process(now, dt);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glColor4f(1, 1, 1, 1);
			DrawQuad(gl, textures[TEX_BACKGROUND], screenWidth / 2, screenHeight / 2, screenWidth, screenHeight);
			if (theGame.gameState == theGame.GAMESTATE_MENU)
				DrawMenu(gl);
			else
				DrawLevel(gl);
		}
	}

	void DrawControls(GL10 gl, int set)
	{
		// A set's controls are a run in ctrls that starts at setStartIdx and holds setItemsNo
		// entries.
		for (int i = 0; i < theGUI.setItemsNo[set]; i++)
			theGUI.ctrls[theGUI.setStartIdx[set] + i].Draw(gl, this);
	}

	void DrawMenu(GL10 gl)
	{
		GBounceGame game = theGame;
		int w = screenWidth;
		// The promo is drawn over the main menu with a backing panel; its own buttons come from
		// currentSet at the end, which SetGUISet points at FULL_VERSION_SET.
		if (game.bShowFullVersionPromo) {
			DrawControls(gl, theGUI.MAIN_MENU_SET);
			DrawQuad(gl, textures[TEX_BACKGROUND], w / 2, 300, w - 40, 360);
			theFont.Draw(gl, this, w / 2, 200, "GET THE FULL VERSION", 24);
			theFont.Draw(gl, this, w / 2, 250, "MORE LEVELS AND WORLDS", 24);
		} else if (game.menuState == theGUI.MAP_SET) {
			for (int i = 0; i < game.highestLevel; i++) {
				// The selected level's marker uses the pressed art; markers sit where Touch looks
				// for them through MapMarkerX and MapMarkerY.
				DrawQuad(gl, textures[i + 1 == game.mapLevel ? TEX_BUTTON_PRESSED : TEX_BUTTON], game.MapMarkerX(i), game.MapMarkerY(i), 70, 50);
				theFont.Draw(gl, this, game.MapMarkerX(i), game.MapMarkerY(i), "" + (i + 1), 24);
			}
			int l = game.mapLevel - 1;
			theFont.Draw(gl, this, w / 2, 700, "LEVEL " + (l + 1) + "  ARCADE " + FormatTime(game.levelBestTimes_Quick[l]) + "  STORY " + FormatTime(game.levelBestTimes[l]), 24);
		} else if (game.menuState == theGUI.SCORES_SET) {
			int[] times = game.BestTimes(game.scoresMode);
			// Twelve levels per column across three columns: level 13 (i = 12) goes to column 1,
			// at x = w * 1.5 / 3 = w / 2 and y = 100.
			for (int i = 0; i < game.levelsCount; i++)
				theFont.Draw(gl, this, w * (i / 12 + 0.5f) / 3, 100 + i % 12 * 26, (i + 1) + "  " + FormatTime(times[i]), 24);
		} else if (game.menuState == theGUI.MENU_CREDITS_SET) {
			howToText.Draw(gl, this);
		}
		DrawControls(gl, theGUI.currentSet);
	}

	void DrawLevel(GL10 gl)
	{
		GBounceGame game = theGame;
		int cell = GBounceGame.CELL;
		gl.glPushMatrix();
		gl.glTranslatef(levelOffX, levelOffY, 0);
		// From here on, positions are in level units, the same ones Ball and CellX use.
		gl.glScalef(levelScale, levelScale, 1);
		for (int i = 0; i < game.cells.length; i++) {
			char c = game.cells[i];
			float x = GBounceGame.CellX(i), y = GBounceGame.CellY(i);
			if (c == '#')
				DrawQuad(gl, textures[TEX_WALL], x, y, cell, cell);
			else if (c == '*')
				DrawQuad(gl, textures[TEX_STAR], x, y, cell * 0.6f, cell * 0.6f);
			else if (c == 'K')
				DrawQuad(gl, textures[TEX_KEY], x, y, cell * 0.5f, cell * 0.5f);
		}
		Ball ball = game.theBall;
		DrawQuad(gl, textures[TEX_BALL], ball.posX, ball.posY, ball.radius * 2, ball.radius * 2);
		// The text after this is placed in screen pixels again.
		gl.glPopMatrix();

		// KEY shows once the current world's key has been taken, in this run or an earlier one.
		theFont.Draw(gl, this, screenWidth / 2, 20, "LEVEL " + game.currentLevel + "  STARS " + game.collectedStarsNo + "/" + game.starsNo
				+ (game.secretKeyWorldsState[game.World()] ? "  KEY" : "") + "  TIME " + FormatTime(game.levelTime), 24);
		int y = screenHeight / 2;
		// Pause, level done and end are drawn over the level, which Process no longer moves.
		if (game.gameState == game.GAMESTATE_PAUSE) {
			DrawControls(gl, theGUI.INGAME_PAUSE_SET);
		} else if (game.gameState == game.GAMESTATE_LEVEL_DONE) {
			theFont.Draw(gl, this, screenWidth / 2, y - 30, "LEVEL COMPLETE", 24);
			theFont.Draw(gl, this, screenWidth / 2, y, (game.bNewBest ? "NEW BEST " : "TIME ") + FormatTime(game.levelTime), 24);
			theFont.Draw(gl, this, screenWidth / 2, y + 30, "TAP FOR THE NEXT LEVEL", 24);
		} else if (game.gameState == game.GAMESTATE_END) {
			theFont.Draw(gl, this, screenWidth / 2, y - 30, game.gameMode == game.MODE_STORY ? "THE MOON IS SAVED" : "ALL LEVELS DONE", 24);
			theFont.Draw(gl, this, screenWidth / 2, y, "TIME " + FormatTime(game.levelTime), 24);
		}
	}
}
