package com.rennefen.joylandbouncelite;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The game's states and rules: the menus, the levels, the ball, the stars and keys, the clock and
 * the best times.
 */
public class GBounceGame
{
	public gbouncelite parentActivity;
	GBounceRenderer theRenderer;
	public Ball theBall = new Ball();
	public MediaPlayer mediaMenuTapSound;

	public final byte GAMESTATE_MENU = 1;
	public final byte GAMESTATE_PLAY = 2;
	public final byte GAMESTATE_PAUSE = 3;
	public final byte GAMESTATE_LEVEL_DONE = 4;
	public final byte GAMESTATE_END = 5;		// the last level is done; a tap opens the promo

	// A menu state is the GUI set of that screen.
	public final byte MENUSTATE_MAIN = 0;

	public final byte MODE_ARCADE = 0;
	public final byte MODE_STORY = 1;

	public byte gameState = GAMESTATE_MENU, menuState = MENUSTATE_MAIN, lastState = GAMESTATE_MENU;
	public byte prevGameState, prevLevel, prevCollectedStarsNo;
	public boolean bDontDraw, bPaused, bResumeGame, bShowFullVersionPromo;

	public byte currentLevel = 1, collectedStarsNo, soundOn = 1, currControlMode = 1, currLayout = 1;
	public int highestLevel = 35;
	public boolean bMoonSaved;
	public boolean[] secretKeyWorldsState = new boolean[10];

	public int levelsCount;
	public int[] levelBestTimes, levelBestTimes_Quick, levelDefaultBestTimes;
	String[] levelMaps;

	// The level in play: its cells (one char each, as in res/raw/levels.txt), clock and mode.
	public static final int COLS = 8, ROWS = 12, CELL = 60, LEVELS_PER_WORLD = 5;
	public char[] cells;
	public int starsNo, levelTime;
	public byte gameMode;
	public boolean bNewBest;

	public boolean bTouchDown;
	public float touchX, touchY;		// the held touch, in level units

	public int mapLevel = 1;			// the level selected on the map
	public byte scoresMode;				// the mode shown on the best times screen

	static final String HOW_TO_PLAY = "Tilt the phone to roll the ball, or choose touch control in OPTIONS and hold a finger where it should roll.\n"
			+ "Take every star of a level as fast as you can. Each world of five levels hides a secret key.\n"
			+ "ARCADE is easy, STORY is advanced: finish the last level in STORY to save the moon.\n"
			+ "BACK or MENU pauses the game.";

	public GBounceGame(GBounceRenderer ren)
	{
		theRenderer = ren;
	}

	/**
	 * Reads res/raw/levels.txt: per level a line with its default best time in ms, then ROWS rows
	 * of COLS cells: '#' wall, '*' star, 'B' the ball's start, 'K' the world's key, '.' empty.
	 */
	public void LoadLevels(Context context)
	{
		ArrayList<String> lines = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.levels)));
			for (String line = in.readLine(); line != null; line = in.readLine())
				lines.add(line);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		levelsCount = lines.size() / (ROWS + 1);
		levelMaps = new String[levelsCount];
		levelDefaultBestTimes = new int[levelsCount];
		levelBestTimes = new int[levelsCount];
		levelBestTimes_Quick = new int[levelsCount];
		for (int i = 0; i < levelsCount; i++) {
			levelDefaultBestTimes[i] = Integer.parseInt(lines.get(i * (ROWS + 1)).trim());
			levelMaps[i] = String.join("", lines.subList(i * (ROWS + 1) + 1, (i + 1) * (ROWS + 1)));
			levelBestTimes[i] = levelBestTimes_Quick[i] = levelDefaultBestTimes[i];
		}
	}

	public void StartLevel(int level)
	{
		currentLevel = (byte)level;
		cells = levelMaps[level - 1].toCharArray();
		starsNo = 0;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == '*')
				starsNo++;
			else if (cells[i] == 'K' && secretKeyWorldsState[World()])
				cells[i] = '.';
			else if (cells[i] == 'B') {
				theBall.posX = CellX(i);
				theBall.posY = CellY(i);
			}
		}
		theBall.velX = theBall.velY = 0;
		collectedStarsNo = 0;
		levelTime = 0;
		bTouchDown = false;
		gameState = GAMESTATE_PLAY;
		SetOrientation();
	}

	// The centre of cell i, in level units.
	public static float CellX(int i)
	{
		return (i % COLS + 0.5f) * CELL;
	}

	public static float CellY(int i)
	{
		return (i / COLS + 0.5f) * CELL;
	}

	// Each mode keeps its own best times.
	public int[] BestTimes(int mode)
	{
		return mode == MODE_ARCADE ? levelBestTimes_Quick : levelBestTimes;
	}

	public int World()
	{
		return (currentLevel - 1) / LEVELS_PER_WORLD;
	}

	// Play follows currLayout; the menus are portrait.
	void SetOrientation()
	{
		boolean bLandscape = gameState != GAMESTATE_MENU && currLayout == 1;
		if (parentActivity != null)
			parentActivity.setRequestedOrientation(bLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public boolean HitsWall(float x, float y, float r)
	{
		int c0 = (int)Math.floor((x - r) / CELL), c1 = (int)Math.floor((x + r) / CELL);
		int r0 = (int)Math.floor((y - r) / CELL), r1 = (int)Math.floor((y + r) / CELL);
		if (c0 < 0 || r0 < 0 || c1 >= COLS || r1 >= ROWS)
			return true;
		for (int row = r0; row <= r1; row++)
			for (int col = c0; col <= c1; col++)
				if (cells[row * COLS + col] == '#')
					return true;
		return false;
	}

	// Story, the advanced mode, rolls the ball faster.
	public float Accel()
	{
		return gameMode == MODE_STORY ? 900 : 500;
	}

	public void Process(long timer, int dt)
	{
		GBounceGUI gui = theRenderer.theGUI;
		if (bResumeGame) {
			bResumeGame = false;
			// The level is still in memory: the pause menu opens over it as it was left.
			if (prevGameState == GAMESTATE_PLAY || prevGameState == GAMESTATE_PAUSE) {
				currentLevel = prevLevel;
				collectedStarsNo = prevCollectedStarsNo;
				theBall.posX = theBall.prevPosX;
				theBall.posY = theBall.prevPosY;
				theBall.velX = theBall.velY = 0;
				Pause();
			}
		}
		SetGUISet();
		gui.Process(timer, dt);
		if (gameState != GAMESTATE_PLAY)
			return;

		levelTime += dt;
		// Steps of at most 10 ms keep the ball from passing through a wall.
		for (int t = Math.min(dt, 100); t > 0; t -= 10)
			theBall.Move(this, Accel(), Math.min(t, 10) / 1000.0f);

		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != '*' && cells[i] != 'K')
				continue;
			float dx = CellX(i) - theBall.posX, dy = CellY(i) - theBall.posY;
			if (dx * dx + dy * dy < (theBall.radius + 18) * (theBall.radius + 18)) {
				if (cells[i] == '*')
					collectedStarsNo++;
				else
					secretKeyWorldsState[World()] = true;
				cells[i] = '.';
			}
		}
		if (collectedStarsNo == starsNo)
			LevelComplete();
	}

	// The time becomes the mode's best if it is lower; after the last level story mode saves the moon.
	void LevelComplete()
	{
		int[] best = BestTimes(gameMode);
		bNewBest = levelTime < best[currentLevel - 1];
		if (bNewBest)
			best[currentLevel - 1] = levelTime;
		bTouchDown = false;
		if (currentLevel < levelsCount) {
			gameState = GAMESTATE_LEVEL_DONE;
		} else {
			if (gameMode == MODE_STORY)
				bMoonSaved = true;
			gameState = GAMESTATE_END;
		}
	}

	void Pause()
	{
		gameState = GAMESTATE_PAUSE;
		bTouchDown = false;
		SetOrientation();
		UpdateLabels();
	}

	void SetMenu(byte set)
	{
		gameState = GAMESTATE_MENU;
		menuState = set;
		theRenderer.theGUI.ResetButtons();
		SetOrientation();
	}

	void SetGUISet()
	{
		GBounceGUI gui = theRenderer.theGUI;
		gui.currentSet = gameState == GAMESTATE_PAUSE ? gui.INGAME_PAUSE_SET : bShowFullVersionPromo ? gui.FULL_VERSION_SET : menuState;
	}

	public void ShowBuyFullVersion()
	{
		// Back can come before the GUI is made, so the fields are set here and not by SetMenu.
		lastState = gameState;
		gameState = GAMESTATE_MENU;
		menuState = MENUSTATE_MAIN;
		bShowFullVersionPromo = true;
		SetOrientation();
	}

	public void CloseBuyFullVersion()
	{
		bShowFullVersionPromo = false;
	}

	public void KeyDown(int keyCode)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU)
			return;
		if (gameState == GAMESTATE_PLAY)
			Pause();
		else if (keyCode == KeyEvent.KEYCODE_BACK && gameState == GAMESTATE_MENU && menuState != MENUSTATE_MAIN)
			SetMenu(MENUSTATE_MAIN);
	}

	public void Touch(int action, float x, float y)
	{
		GBounceGUI gui = theRenderer.theGUI;
		GLPoint pt = new GLPoint(x, y);
		long timer = SystemClock.uptimeMillis();
		if (gui == null)
			return;
		SetGUISet();
		if (gameState == GAMESTATE_PLAY) {
			bTouchDown = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
			touchX = (x - theRenderer.levelOffX) / theRenderer.levelScale;
			touchY = (y - theRenderer.levelOffY) / theRenderer.levelScale;
		} else if (gameState == GAMESTATE_MENU || gameState == GAMESTATE_PAUSE) {
			if (action == MotionEvent.ACTION_DOWN) {
				if (gui.Press(pt, timer, this) < 0 && gui.currentSet == gui.MAP_SET)
					for (int i = 0; i < highestLevel; i++)
						if (Math.abs(x - MapMarkerX(i)) < 40 && Math.abs(y - MapMarkerY(i)) < 30)
							mapLevel = i + 1;
			} else if (action == MotionEvent.ACTION_MOVE) {
				gui.Drag(pt);
			} else if (action == MotionEvent.ACTION_UP) {
				int id = gui.Release(pt, timer);
				if (id >= 0)
					OnButton(id);
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			// A new touch goes on from the level's end, so a finger held to the last star does not.
			if (gameState == GAMESTATE_LEVEL_DONE)
				StartLevel(currentLevel + 1);
			else
				ShowBuyFullVersion();
		}
	}

	public float MapMarkerX(int i)
	{
		return theRenderer.screenWidth * (i % 5 + 0.5f) / 5;
	}

	public float MapMarkerY(int i)
	{
		return 180 + (i / 5) * 70;
	}

	void OnButton(int id)
	{
		GBounceGUI g = theRenderer.theGUI;
		if (id == g.new_game)
			SetMenu(g.NEW_GAME_SET);
		else if (id == g.joyland_map) {
			mapLevel = currentLevel;
			SetMenu(g.MAP_SET);
		} else if (id == g.best_times)
			SetMenu(g.SCORES_SET);
		else if (id == g.options)
			SetMenu(g.OPTIONS_SET);
		else if (id == g.how_to_play)
			SetMenu(g.MENU_CREDITS_SET);
		else if (id == g.newgame_back || id == g.options_back || id == g.menu_credits_back || id == g.scores_back || id == g.ingame_main_menu)
			SetMenu(MENUSTATE_MAIN);
		else if (id == g.newgame_play_arcade || id == g.newgame_play_story) {
			gameMode = id == g.newgame_play_arcade ? MODE_ARCADE : MODE_STORY;
			StartLevel(1);
		} else if (id == g.map_play_level_arcade || id == g.map_play_level_story) {
			gameMode = id == g.map_play_level_arcade ? MODE_ARCADE : MODE_STORY;
			StartLevel(mapLevel);
		} else if (id == g.options_sound || id == g.ingame_sound)
			soundOn = (byte)(1 - soundOn);
		else if (id == g.options_orientation)
			currLayout = (byte)(1 - currLayout);
		else if (id == g.options_control) {
			currControlMode = (byte)(1 - currControlMode);
			theBall.bUseSensor = currControlMode > 0;
		} else if (id == g.scores_gamemode)
			scoresMode = (byte)(1 - scoresMode);
		else if (id == g.ingame_resume_game) {
			gameState = GAMESTATE_PLAY;
			SetOrientation();
		} else if (id == g.ingame_restart_level)
			StartLevel(currentLevel);
		else if (id == g.full_version_buy)
			parentActivity.ExitToFullVersion();
		UpdateLabels();
	}

	// The labels that show a value: options, the pause menu's sound and the best times' mode.
	public void UpdateLabels()
	{
		GBounceGUI g = theRenderer.theGUI;
		glesFont font = theRenderer.theFont;
		float fx = font.chdx, fy = font.chdy;
		font.SetCharSize(24, 24);
		SetLabel(g.ctrls[g.options_sound], soundOn > 0 ? "ON" : "OFF");
		SetLabel(g.ctrls[g.ingame_sound], soundOn > 0 ? "ON" : "OFF");
		SetLabel(g.ctrls[g.options_orientation], currLayout == 1 ? "LANDSCAPE" : "PORTRAIT");
		SetLabel(g.ctrls[g.options_control], currControlMode > 0 ? "TILT" : "TOUCH");
		g.ctrls[g.scores_gamemode].text1.Update(0, 0, scoresMode == MODE_ARCADE ? "ARCADE" : "STORY", 24);
		font.SetCharSize(fx, fy);
	}

	void SetLabel(GBounceCtrl ctrl, String value)
	{
		if (ctrl.text2 == null)
			ctrl.text2 = theRenderer.theFont.CreateNewText(16);
		ctrl.text2.Update(0, 0, value, 24);
	}
}
