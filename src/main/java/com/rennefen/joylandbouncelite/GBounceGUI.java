/*
 * Builds and drives every menu button in the game from one fixed array of controls, grouped into
 * sets that each own a contiguous run of indices given by setStartIdx and setItemsNo, with
 * currentSet choosing which run is live. InitGUI must run first: it creates each control with its
 * position, scale, touch size and label text, and records every set's range. Process, Press, Drag
 * and Release then pass frame ticks and touch events only to the controls of the current set.
 * Press and Release report a hit as the control's absolute index, which equals the matching id
 * constant, or -1 when nothing was hit. UpdateInGameGUI re-lays out the four pause buttons as one
 * column in portrait or a two-by-two grid in landscape.
 */
package com.rennefen.joylandbouncelite;

class GBounceGUI 
{
	/**
	 * Control ids are indices into ctrls, and each set's ids are consecutive from its start index.
	 * Indices 5, 9 and 14 to 19 belong to no set, so those slots stay null.
	 */
	public final byte new_game = 0;
	public final byte joyland_map = 1;
	public final byte best_times = 2;
	public final byte options = 3;
	public final byte how_to_play = 4;

	public final byte newgame_play_arcade = 6;
	public final byte newgame_play_story = 7;	
	public final byte newgame_back = 8;
	
	public final byte options_sound = 10;
	public final byte options_orientation = 11;
	public final byte options_control = 12;
	public final byte options_back = 13;
	
	public final byte ingame_resume_game = 20;
	public final byte ingame_restart_level = 21;
	public final byte ingame_sound = 22;
	public final byte ingame_main_menu = 23;
	
	public final byte menu_credits_back = 24;

	public final byte map_play_level_arcade = 25;
	public final byte map_play_level_story = 26;
	
	public final byte scores_gamemode = 27;
	public final byte scores_back = 28;
	
	public final byte full_version_buy = 29;
	
	/**
	 * Set ids index setStartIdx and setItemsNo, and SETS_NO sizes both arrays to hold ids 0 to 7.
	 */
	public final byte MAIN_MENU_SET = 0;
	public final byte OPTIONS_SET = 1;
	public final byte INGAME_PAUSE_SET = 2;
	public final byte MENU_CREDITS_SET = 3;
	public final byte MAP_SET = 4;
	public final byte SCORES_SET = 5;
	public final byte NEW_GAME_SET = 6;
	public final byte FULL_VERSION_SET = 7;
	
	public final byte SETS_NO = 8;
	/**
	 * Selects the set that Process, Press, Drag and Release iterate over. Before InitGUI every
	 * setItemsNo entry is 0, so those methods touch no control: Press and Release return -1, and
	 * Drag returns 1.
	 */
	public byte currentSet = 0;
	
	/**
	 * Set s covers ctrls[setStartIdx[s]] through ctrls[setStartIdx[s] + setItemsNo[s] - 1]; for
	 * OPTIONS_SET that is 10 to 13.
	 */
	public byte []setStartIdx = new byte[SETS_NO];
	public byte []setItemsNo = new byte[SETS_NO];
	
	/**
	 * Must exceed the highest control id; full_version_buy is 29, so 30 slots are exactly enough.
	 */
	public final byte CONTROLS_NO = 30;
	public GBounceCtrl []ctrls = new GBounceCtrl[CONTROLS_NO];
	
	/**
	 * Row k of a column sits at buttonsStartY + buttonsStepY * k, so row 3 is at 145 + 60 * 3 =
	 * 325 and row 5 at 445.
	 */
	float buttonsStartY = 145;				// in portrait mode
	float buttonsStepY = 60;				// in portrait mode
	
	/**
	 * buttonsWidth sets the column spacing of the landscape pause grid in UpdateInGameGUI.
	 */
	float buttonsWidth = 186;				// in landscape mode
	float buttonsHeight = 67;				// in landscape mode	
		
	public GBounceGUI()
	{		
	}

	/**
	 * Advances every control of the current set by one frame, passing the timer through unchanged.
	 */
	public void Process(double timer, int dt)
	{
		// Caps the step so a long gap between frames reaches the controls as at most 100; a dt of
		// 250 is forwarded as 100.
		if( dt > 100)
				dt = 100;
		
		for( int i = 0; i < setItemsNo[currentSet]; i++)
		{			
			ctrls[setStartIdx[currentSet] + i].Process(timer, dt);
		}
	}
			
	/**
	 * Scans the current set in index order and asks only buttons and drag objects to take the
	 * press. The first control whose Press returns a positive value wins, so where touch areas
	 * overlap the lower index takes the touch. It returns that control's absolute index, or -1 if
	 * none accepted.
	 */
	public int Press(GLPoint pt, long timer, GBounceGame game)
	{
		int i;		
						
		for( i = 0; i < setItemsNo[currentSet]; i++)
		{			
			int j = setStartIdx[currentSet] + i;			
			if( ctrls[j].bButton || ctrls[j].bDragObject)			
				if( ctrls[j].Press(pt, timer) > 0)
				{	
					// The tap sound plays only with sound switched on and a loaded player, and
					// only for an accepted press.
					if(game.soundOn > 0 && game.mediaMenuTapSound != null)
						game.mediaMenuTapSound.start();
					return setStartIdx[currentSet] + i;
				}
		}		
		return -1;
	}
	
	/**
	 * Sends the drag point to every button of the current set that is currently pressed and
	 * multiplies their results together. The product starts at 1, so with no pressed button the
	 * result is 1, and any single pressed button returning 0 makes the whole result 0.
	 */
	public int Drag(GLPoint pt)
	{
		int res = 1;
		int i;
		
		for( i = 0; i < setItemsNo[currentSet]; i++)
		{			
			int j = setStartIdx[currentSet] + i;			
			// Only controls flagged bButton are dragged here; drag objects that accepted a Press
			// are not passed the point.
			if(ctrls[j].bButton)
			{
				if( ctrls[j].bPressed)			
					res *= ctrls[j].Drag(pt) ;
			}
		}
		
		return res;
	}
	
	/**
	 * Offers the release to the buttons of the current set in index order and returns the index of
	 * the first one whose Release is positive, or -1. Buttons after that one are not given this
	 * release.
	 */
	public int Release(GLPoint pt, long timer)
	{
		int i;
		
		for( i = 0; i < setItemsNo[currentSet]; i++)
		{			
			int j = setStartIdx[currentSet] + i;
			if(ctrls[j].bButton)
			if( ctrls[j].Release(pt, timer) > 0)
			{	
				return setStartIdx[currentSet] + i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Clears dUser on every allocated control across all sets, not just the current one. The null
	 * test is required because slots outside every set, and all slots before InitGUI, hold no
	 * control.
	 */
	public void ResetButtons()
	{		
		for(int i = 0; i < CONTROLS_NO; ++i)
			if(ctrls[i] != null)
				ctrls[i].dUser = 0; 
	}
	
	/**
	 * Must run before any event method. It needs render's screen size and font, and it fills
	 * setStartIdx, setItemsNo and the ctrls slots for all eight sets.
	 */
	public void InitGUI(GBounceRenderer render)
	{
		setStartIdx[MAIN_MENU_SET] = new_game;
		setItemsNo[MAIN_MENU_SET] = 5;			
		
		// Every button is centred horizontally on the screen.
		float posx = (float)render.screenWidth / 2;
		// Scales the button art so its width becomes screenWidth / 2.5. On a 480 wide screen a
		// button is drawn 192 units wide, so the factor is 192 / ART_W. The same factor is used
		// for both axes and for the label text.
		float butXscale = render.screenWidth / 2.5f / GBounceCtrl.ART_W ;
		
		// Saves the font's current character size so the fixed size of 24 used for these labels
		// can be undone at the end.
		float fx = render.theFont.chdx ;
		float fy = render.theFont.chdy;
		
		render.theFont.chdx = 24;
		render.theFont.chdy = 24;
												
		ctrls[new_game] = new GBounceCtrl();			
		// Main menu buttons take rows 0 to 4 of the portrait column: 145, 205, 265, 325 and 385.
		ctrls[new_game].Set(posx, buttonsStartY + buttonsStepY * 0.0f, 1.0f);
		ctrls[new_game].bButton = true;
		ctrls[new_game].scaleX = butXscale;
		ctrls[new_game].scaleY = butXscale;
		
		ctrls[new_game].scaleTextX = butXscale;
		ctrls[new_game].scaleTextY = butXscale;
		
		// The touch area is a fixed 200 by 65 and does not change with butXscale.
		ctrls[new_game].touchSize = new GLPoint(200, 65);
		
		ctrls[new_game].text1 = render.theFont.CreateNewText(16);
		ctrls[new_game].text1.Update(0,0, "NEW GAME", 24 );
				
		ctrls[joyland_map] = new GBounceCtrl();			                                       
		ctrls[joyland_map].Set(posx, buttonsStartY + buttonsStepY * 1.0f, 1.0f);
		ctrls[joyland_map].bButton = true;
		ctrls[joyland_map].touchSize = new GLPoint(200, 65);
		ctrls[joyland_map].scaleX = butXscale;		
		ctrls[joyland_map].scaleY = butXscale;
		
		ctrls[joyland_map].scaleTextX = butXscale;
		ctrls[joyland_map].scaleTextY = butXscale;
		
		ctrls[joyland_map].text1 = render.theFont.CreateNewText(16);						
		ctrls[joyland_map].text1.Update(0,0, "JOYLAND", 24 );
		
		// Two-word labels are split across text1 and text2, as on the map and how-to-play buttons.
		ctrls[joyland_map].text2 = render.theFont.CreateNewText(16);		
		ctrls[joyland_map].text2.Update(0,0, "MAP", 24 );
		
				
		ctrls[best_times] = new GBounceCtrl();			                                       
		ctrls[best_times].Set(posx, buttonsStartY + buttonsStepY * 2.0f, 1.0f);
		ctrls[best_times].bButton = true;
		ctrls[best_times].scaleX = butXscale;		
		ctrls[best_times].scaleY = butXscale;
		
		ctrls[best_times].scaleTextX = butXscale;
		ctrls[best_times].scaleTextY = butXscale;
		
		ctrls[best_times].touchSize = new GLPoint(200, 65);
		
		ctrls[best_times].text1 = render.theFont.CreateNewText(16);
		ctrls[best_times].text1.Update(0,0, "BEST TIMES", 24 );		
				
		ctrls[options] = new GBounceCtrl();			                                       
		ctrls[options].Set(posx, buttonsStartY + buttonsStepY * 3.0f, 1.0f);
		ctrls[options].bButton = true;
		ctrls[options].scaleX = butXscale;		
		ctrls[options].scaleY = butXscale;
		
		ctrls[options].scaleTextX = butXscale;
		ctrls[options].scaleTextY = butXscale;
		
		ctrls[options].touchSize = new GLPoint(200, 65);				
		ctrls[options].text1 = render.theFont.CreateNewText(16);						
		ctrls[options].text1.Update(0,0, "OPTIONS", 24 );
		
				
		ctrls[how_to_play] = new GBounceCtrl();			                                       
		ctrls[how_to_play].Set(posx, buttonsStartY + buttonsStepY * 4.0f, 1.0f);
		ctrls[how_to_play].bButton = true;
		ctrls[how_to_play].scaleX = butXscale;
		ctrls[how_to_play].scaleY = butXscale;
		
		ctrls[how_to_play].scaleTextX = butXscale;				
		ctrls[how_to_play].scaleTextY = butXscale;
		
		ctrls[how_to_play].touchSize = new GLPoint(200, 65);
				
		ctrls[how_to_play].text1 = render.theFont.CreateNewText(16);
		ctrls[how_to_play].text1.Update(0,0, "HOW", 24 );		

		ctrls[how_to_play].text2 = render.theFont.CreateNewText(16);		
		ctrls[how_to_play].text2.Update(0,0, "TO PLAY", 24 );
				
		// /////////////////////////////////////////////
		// OPTIONS	MENU ITEMS
		// /////////////////////////////////////////////
		setStartIdx[OPTIONS_SET] = options_sound;		
		// Options occupy ids 10 to 13 and reuse rows 0 to 3 of the main menu column.
		setItemsNo[OPTIONS_SET] = 4;			
		
		ctrls[options_sound] = new GBounceCtrl();			                                       
		ctrls[options_sound].Set(posx, buttonsStartY + buttonsStepY * 0.0f, 1.0f);
		ctrls[options_sound].bButton = true;
		ctrls[options_sound].touchSize = new GLPoint(200, 65);
		ctrls[options_sound].scaleX = butXscale;		
		ctrls[options_sound].scaleY = butXscale;
		
		ctrls[options_sound].scaleTextX = butXscale;
		ctrls[options_sound].scaleTextY = butXscale;
		
		ctrls[options_sound].text1 = render.theFont.CreateNewText(16);						
		ctrls[options_sound].text1.Update(0,0, "SOUND", 24 );
				
				
		ctrls[options_orientation] = new GBounceCtrl();			                                       
		ctrls[options_orientation].Set(posx, buttonsStartY + buttonsStepY * 1.0f, 1.0f);
		ctrls[options_orientation].bButton = true;
		ctrls[options_orientation].scaleX = butXscale;		
		ctrls[options_orientation].scaleY = butXscale;
		
		ctrls[options_orientation].scaleTextX = butXscale;
		ctrls[options_orientation].scaleTextY = butXscale;
		
		ctrls[options_orientation].touchSize = new GLPoint(200, 65);
		
		ctrls[options_orientation].text1 = render.theFont.CreateNewText(16);
		ctrls[options_orientation].text1.Update(0,0, "LAYOUT", 24 );		
				
		ctrls[options_control] = new GBounceCtrl();			                                       
		ctrls[options_control].Set(posx, buttonsStartY + buttonsStepY * 2.0f, 1.0f);
		ctrls[options_control].bButton = true;
		ctrls[options_control].scaleX = butXscale;
		ctrls[options_control].scaleY = butXscale;
		
		ctrls[options_control].scaleTextX = butXscale;				
		ctrls[options_control].scaleTextY = butXscale;
		
		ctrls[options_control].touchSize = new GLPoint(200, 65);
						
		ctrls[options_control].text1 = render.theFont.CreateNewText(16);
		ctrls[options_control].text1.Update(0,0, "CONTROL", 24 );		
										
		ctrls[options_back] = new GBounceCtrl();			                                       
		ctrls[options_back].Set(posx, buttonsStartY + buttonsStepY * 3.0f, 1.0f);
		ctrls[options_back].bButton = true;
		ctrls[options_back].scaleX = butXscale;		
		ctrls[options_back].scaleY = butXscale;
		
		ctrls[options_back].scaleTextX = butXscale;				
		ctrls[options_back].scaleTextY = butXscale;
		
		ctrls[options_back].touchSize = new GLPoint(200, 65);
		
		ctrls[options_back].text1 = render.theFont.CreateNewText(16);						
		ctrls[options_back].text1.Update(0,0, "BACK", 24 );
		
		// /////////////////////////////////////////////
		// INGAME	MENU ITEMS
		// /////////////////////////////////////////////		
		setStartIdx[INGAME_PAUSE_SET] = ingame_resume_game;
		// The pause buttons start one row lower, on rows 1 to 4. UpdateInGameGUI later moves them
		// to match the screen orientation.
		setItemsNo[INGAME_PAUSE_SET] = 4;		
		
		ctrls[ingame_resume_game] = new GBounceCtrl();			                                       
		ctrls[ingame_resume_game].Set(posx, buttonsStartY + buttonsStepY * 1.0f, 1.0f);
		ctrls[ingame_resume_game].bButton = true;
		ctrls[ingame_resume_game].scaleX = butXscale;		
		ctrls[ingame_resume_game].scaleY = butXscale;
		
		ctrls[ingame_resume_game].scaleTextX = butXscale;				
		ctrls[ingame_resume_game].scaleTextY = butXscale;
		
		ctrls[ingame_resume_game].touchSize = new GLPoint(200, 65);
		
		ctrls[ingame_resume_game].text1 = render.theFont.CreateNewText(16);						
		ctrls[ingame_resume_game].text1.Update(0,0, "RESUME", 24 );
		
		ctrls[ingame_restart_level] = new GBounceCtrl();			                                       
		ctrls[ingame_restart_level].Set(posx, buttonsStartY + buttonsStepY * 2.0f, 1.0f);
		ctrls[ingame_restart_level].bButton = true;
		ctrls[ingame_restart_level].scaleX = butXscale;		
		ctrls[ingame_restart_level].scaleY = butXscale;
		
		ctrls[ingame_restart_level].scaleTextX = butXscale;				
		ctrls[ingame_restart_level].scaleTextY = butXscale;
		
		ctrls[ingame_restart_level].touchSize = new GLPoint(200, 65);
		
		ctrls[ingame_restart_level].text1 = render.theFont.CreateNewText(16);						
		ctrls[ingame_restart_level].text1.Update(0,0, "RESTART", 24 );

		ctrls[ingame_restart_level].text2 = render.theFont.CreateNewText(16);						
		ctrls[ingame_restart_level].text2.Update(0,0, "LEVEL", 24 );
						
		ctrls[ingame_sound] = new GBounceCtrl();			                                       
		ctrls[ingame_sound].Set(posx, buttonsStartY + buttonsStepY * 3.0f, 1.0f);
		ctrls[ingame_sound].bButton = true;
		ctrls[ingame_sound].scaleX = butXscale;
		ctrls[ingame_sound].scaleY = butXscale;
		
		ctrls[ingame_sound].scaleTextX = butXscale;				
		ctrls[ingame_sound].scaleTextY = butXscale;
		
		ctrls[ingame_sound].touchSize = new GLPoint(200, 65);
		
		ctrls[ingame_sound].text1 = render.theFont.CreateNewText(16);
		ctrls[ingame_sound].text1.Update(0,0, "SOUND", 24 );		
				
		ctrls[ingame_main_menu] = new GBounceCtrl();			                                       
		ctrls[ingame_main_menu].Set(posx, buttonsStartY + buttonsStepY * 4.0f, 1.0f);
		ctrls[ingame_main_menu].bButton = true;
		ctrls[ingame_main_menu].scaleX = butXscale;
		ctrls[ingame_main_menu].scaleY = butXscale;
		
		ctrls[ingame_main_menu].scaleTextX = butXscale;				
		ctrls[ingame_main_menu].scaleTextY = butXscale;
		
		ctrls[ingame_main_menu].touchSize = new GLPoint(200, 65);
		
		ctrls[ingame_main_menu].text1 = render.theFont.CreateNewText(16);
		ctrls[ingame_main_menu].text1.Update(0,0, "MAIN MENU", 24 );		
		
		// /////////////////////////////////////////////
		// CREDITS MENU ITEMS
		// /////////////////////////////////////////////				
		setStartIdx[MENU_CREDITS_SET] = menu_credits_back;
		// The credits set holds a single back button on row 5, at y = 445.
		setItemsNo[MENU_CREDITS_SET] = 1;		
		
		ctrls[menu_credits_back] = new GBounceCtrl();			                                       
		ctrls[menu_credits_back].Set(posx, buttonsStartY + buttonsStepY * 5.0f, 1.0f);
		ctrls[menu_credits_back].bButton = true;
		ctrls[menu_credits_back].scaleX = butXscale;
		ctrls[menu_credits_back].scaleY = butXscale;
		
		ctrls[menu_credits_back].scaleTextX = butXscale;				
		ctrls[menu_credits_back].scaleTextY = butXscale;
		
		ctrls[menu_credits_back].touchSize = new GLPoint(200, 65);
		
		ctrls[menu_credits_back].text1 = render.theFont.CreateNewText(16);
		ctrls[menu_credits_back].text1.Update(0,0, "BACK", 24 );				
		// /////////////////////////////////////////////
		// MAP LEVELS		MENU ITEMS
		// /////////////////////////////////////////////				
		setStartIdx[MAP_SET] = map_play_level_arcade;
		// The map set pins its two play buttons to the top of the screen instead of to the
		// portrait column.
		setItemsNo[MAP_SET] = 2;		
		
		// The height of the button art at the base scale, used to stack the two map buttons.
		float buttonHeight = GBounceCtrl.ART_H * butXscale;

		ctrls[map_play_level_arcade] = new GBounceCtrl();			                                       
		// The arcade button is centred at half of buttonHeight and the story button at one and a
		// half, so their centres are exactly one base button height apart.
		ctrls[map_play_level_arcade].Set(posx, buttonHeight / 2, 1.0f);	
		ctrls[map_play_level_arcade].bButton = true;				
		ctrls[map_play_level_arcade].touchSize = new GLPoint(200, 65);
		// The map buttons are stretched to 1.3 times the width and 0.9 times the height, while
		// their text keeps the base scale and their touch area stays 200 by 65.
		ctrls[map_play_level_arcade].scaleX = 1.3f * butXscale;		
		ctrls[map_play_level_arcade].scaleY = 0.9f * butXscale;
		ctrls[map_play_level_arcade].scaleTextX = butXscale;
		ctrls[map_play_level_arcade].scaleTextY = butXscale;		
				
		ctrls[map_play_level_arcade].text1 = render.theFont.CreateNewText(16);						
		ctrls[map_play_level_arcade].text1.Update(0,0, "PLAY ARCADE", 24 );
		
		ctrls[map_play_level_story] = new GBounceCtrl();			                                       
		ctrls[map_play_level_story].Set(posx, buttonHeight * 3 / 2, 1.0f);
		ctrls[map_play_level_story].bButton = true;				
		ctrls[map_play_level_story].touchSize = new GLPoint(200, 65);
		ctrls[map_play_level_story].scaleX = 1.3f * butXscale;		
		ctrls[map_play_level_story].scaleY = 0.9f * butXscale;		
		ctrls[map_play_level_story].scaleTextX = butXscale;
		ctrls[map_play_level_story].scaleTextY = butXscale;
		
		ctrls[map_play_level_story].text1 = render.theFont.CreateNewText(16);						
		ctrls[map_play_level_story].text1.Update(0,0, "PLAY STORY", 24 );

		
		// /////////////////////////////////////////////
		// SCORES	MENU ITEMS
		// /////////////////////////////////////////////				
		setStartIdx[SCORES_SET] = scores_gamemode;
		// The scores set pairs a mode button fixed at y = 40 with a back button on row 5. The mode
		// button starts with the label ARCADE.
		setItemsNo[SCORES_SET] = 2;		

		ctrls[scores_gamemode] = new GBounceCtrl();			                                       
		ctrls[scores_gamemode].Set(posx, 40, 1.0f);
		ctrls[scores_gamemode].bButton = true;
		ctrls[scores_gamemode].scaleX = butXscale;
		ctrls[scores_gamemode].scaleY = butXscale;
		
		ctrls[scores_gamemode].scaleTextX = butXscale;				
		ctrls[scores_gamemode].scaleTextY = butXscale;
		
		ctrls[scores_gamemode].touchSize = new GLPoint(200, 65);
		
		ctrls[scores_gamemode].text1 = render.theFont.CreateNewText(16);						
		ctrls[scores_gamemode].text1.Update(0,0, "ARCADE", 24 );

		ctrls[scores_back] = new GBounceCtrl();			                                       
		ctrls[scores_back].Set(posx, buttonsStartY + buttonsStepY * 5.0f, 1.0f);
		ctrls[scores_back].bButton = true;
		ctrls[scores_back].scaleX = butXscale;
		ctrls[scores_back].scaleY = butXscale;
		
		ctrls[scores_back].scaleTextX = butXscale;				
		ctrls[scores_back].scaleTextY = butXscale;
		
		ctrls[scores_back].touchSize = new GLPoint(200, 65);
		
		ctrls[scores_back].text1 = render.theFont.CreateNewText(16);						
		ctrls[scores_back].text1.Update(0,0, "BACK", 24 );
		
		// /////////////////////////////////////////////
		// FULL VERSION	MENU ITEMS
		// /////////////////////////////////////////////				
		setStartIdx[FULL_VERSION_SET] = full_version_buy;
		// The full version set has a single buy button on row 5, sharing its position with the
		// other back buttons.
		setItemsNo[FULL_VERSION_SET] = 1;		

		ctrls[full_version_buy] = new GBounceCtrl();			                                       
		ctrls[full_version_buy].Set(posx, buttonsStartY + buttonsStepY * 5.0f, 1.0f);
		ctrls[full_version_buy].bButton = true;
		ctrls[full_version_buy].scaleX = butXscale;
		ctrls[full_version_buy].scaleY = butXscale;
		
		ctrls[full_version_buy].scaleTextX = butXscale;				
		ctrls[full_version_buy].scaleTextY = butXscale;
		
		ctrls[full_version_buy].touchSize = new GLPoint(200, 65);
		
		ctrls[full_version_buy].text1 = render.theFont.CreateNewText(16);						
		ctrls[full_version_buy].text1.Update(0,0, "BUY", 24 );
		
				
		// /////////////////////////////////////////////
		// NEW GAME MENU ITEMS
		// /////////////////////////////////////////////				

		setStartIdx[NEW_GAME_SET] = newgame_play_arcade;
		// The new game set covers ids 6 to 8: two play buttons on rows 1 and 2 and a back button
		// on row 5.
		setItemsNo[NEW_GAME_SET] = 3;
				
		// /////////////////////////////////////////////
		
		ctrls[newgame_play_arcade] = new GBounceCtrl();			                                       
		ctrls[newgame_play_arcade].Set(posx, buttonsStartY + buttonsStepY * 1.0f, 1.0f);
		ctrls[newgame_play_arcade].bButton = true;
		// These wider, taller buttons, at 1.3 and 1.1 times the base scale, get a larger 250 by 70
		// touch area than the standard 200 by 65.
		ctrls[newgame_play_arcade].touchSize = new GLPoint(250, 70);
		ctrls[newgame_play_arcade].scaleX = 1.3f * butXscale;		
		ctrls[newgame_play_arcade].scaleY = 1.1f * butXscale;

		ctrls[newgame_play_arcade].scaleTextX = butXscale;
		ctrls[newgame_play_arcade].scaleTextY = butXscale;

		ctrls[newgame_play_arcade].text1 = render.theFont.CreateNewText(16);						
		ctrls[newgame_play_arcade].text1.Update(0,0, "PLAY ARCADE", 24 );

		ctrls[newgame_play_arcade].text2 = render.theFont.CreateNewText(16);						
		ctrls[newgame_play_arcade].text2.Update(0,0, "EASY", 24 );
		
		// /////////////////////////////////////////////											
		ctrls[newgame_play_story] = new GBounceCtrl();			                                       
		ctrls[newgame_play_story].Set(posx, buttonsStartY + buttonsStepY * 2.0f, 1.0f);
		ctrls[newgame_play_story].bButton = true;
		ctrls[newgame_play_story].touchSize = new GLPoint(250, 70);
		ctrls[newgame_play_story].scaleX = 1.3f * butXscale;		
		ctrls[newgame_play_story].scaleY = 1.1f * butXscale;

		ctrls[newgame_play_story].scaleTextX = butXscale;
		ctrls[newgame_play_story].scaleTextY = butXscale;
		
		ctrls[newgame_play_story].text1 = render.theFont.CreateNewText(16);						
		ctrls[newgame_play_story].text1.Update(0,0, "PLAY STORY", 24 );
		ctrls[newgame_play_story].text2 = render.theFont.CreateNewText(16);						
		ctrls[newgame_play_story].text2.Update(0,0, "ADVANCED", 24 );
		
				
		// /////////////////////////////////////////////											
		ctrls[newgame_back] = new GBounceCtrl();			                                       
		ctrls[newgame_back].Set(posx, buttonsStartY + buttonsStepY * 5.0f, 1.0f);
		ctrls[newgame_back].bButton = true;
		ctrls[newgame_back].scaleX = butXscale;
		ctrls[newgame_back].scaleY = butXscale;
		
		ctrls[newgame_back].scaleTextX = butXscale;				
		ctrls[newgame_back].scaleTextY = butXscale;
		
		ctrls[newgame_back].touchSize = new GLPoint(200, 65);
		
		ctrls[newgame_back].text1 = render.theFont.CreateNewText(16);						
		ctrls[newgame_back].text1.Update(0,0, "BACK", 24 );
		
		
				
		// /////////////////////////////////////////////
		
		render.theFont.chdx = fx;
		render.theFont.chdy = fy;
	}

	
	/**
	 * Repositions only the four pause buttons and leaves their scale and labels unchanged. It
	 * reads the current screen size, so it can be called again after the screen dimensions change.
	 */
	public void UpdateInGameGUI(GBounceRenderer render)
	{
		// A screen narrower than it is tall counts as portrait and gets the same column that
		// InitGUI builds; a square or wider screen takes the grid branch.
		if(render.screenWidth < render.screenHeight)
		{
			ctrls[ingame_resume_game].Set((float)render.screenWidth/2, buttonsStartY + buttonsStepY * 1.0f, 1.0f);			
			ctrls[ingame_restart_level].Set((float)render.screenWidth/2, buttonsStartY + buttonsStepY * 2.0f, 1.0f);			
			ctrls[ingame_sound].Set((float)render.screenWidth/2, buttonsStartY + buttonsStepY * 3.0f, 1.0f);			
			ctrls[ingame_main_menu].Set((float)render.screenWidth/2, buttonsStartY + buttonsStepY * 4.0f, 1.0f);			
		}else
		{
			// The landscape grid uses rows at two quarters and three quarters of the screen
			// height; at a height of 480 those are 240 and 360.
			float stepY = render.screenHeight / 4;
			
			// The horizontal space left after two buttonsWidth buttons is split into three equal
			// gaps: left margin, middle gap and right margin. On an 800 wide screen the gap is
			// (800 - 372) / 3 ≈ 142.7, so the left column's centre is 142.7 + 93 ≈ 235.7.
			ctrls[ingame_resume_game].Set((render.screenWidth - buttonsWidth * 2) / 3 + buttonsWidth / 2, stepY * 2, 1.0f);			
			// The right column mirrors the left one about the screen centre, so on an 800 wide
			// screen its centre is 800 - 235.7 ≈ 564.3.
			ctrls[ingame_restart_level].Set(render.screenWidth - (render.screenWidth - buttonsWidth * 2) / 3 - buttonsWidth / 2, stepY * 2, 1.0f);			
			ctrls[ingame_sound].Set((render.screenWidth - buttonsWidth * 2) / 3 + buttonsWidth / 2, stepY * 3, 1.0f);			
			ctrls[ingame_main_menu].Set(render.screenWidth - (render.screenWidth - buttonsWidth * 2) / 3 - buttonsWidth / 2, stepY * 3, 1.0f);			
		}
	}	
}
