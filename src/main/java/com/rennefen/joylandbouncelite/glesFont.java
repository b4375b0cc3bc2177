/*
 * Draws text with a texture font laid out as a 16x16 grid of glyph cells, indexed by character
 * code. SetTexture sets the texture and default size and spacing. GetWidthInfo measures each
 * glyph's blank left and right margins from the bitmap's alpha channel into two 256-entry tables.
 * Draw lays out a string in one shared text object and draws it through the renderer. The word
 * arrays are scratch buffers whose size is set by AllocTempWrapWords.
 */
package com.rennefen.joylandbouncelite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**												   
 * Font management class
 */

public class glesFont {	

	/**
	 * Alignment flags are bits to be combined. AL_LEFT and AL_UP are 0, so they apply whenever no
	 * other horizontal or vertical flag is set.
	 */
	public static final byte AL_LEFT = 0x00;        
	public static final byte AL_RIGHT = 0x01;
	public static final byte AL_UP = 0x00;
	public static final byte AL_DOWN = 0x04;
	public static final byte AL_CENTER_H = 0x08;
	public static final byte AL_CENTER_V = 0x10;
	
	public static final float SP_CONDENSED 			= 2.0f;
	public static final float SP_NORMAL 			= 5.0f;
	public static final float SP_EXPANDED 			= 16.0f;
	
	  float u0,v0;            // Upper Left Corner Of The Texture
      float u1,v1;            // Lower Right Corner Of The Texture
  	  float chdx,chdy;
  	  float lineSpacing,chspacing;
  	  float chTexDim;
  	    	  
  	  int fontTex;
  	  
  	  /**
  	   * Indexed by character code, which equals row*16 + column in the glyph grid.
  	   */
  	  int[] minLeftSpc = new int[256];
  	  int[] minRightSpc = new int[256];
  	   	  
	  glesFontText workText;
	  /**
	   * One glyph cell spans 1/16 of the texture in each direction.
	   */
	  float inv16 = 1/16.0f;
	  
	  int maxWrapWordsNo;
	  int[] wordsVidxBegin = null, wordsVidxEnd = null, wordsCharBegin = null, wordsCharEnd = null;
	  float[] wordsXBegin = null, wordsXEnd = null;
	  	  
	  public glesFont() {
		  	workText = CreateNewText(128);
		  	AllocTempWrapWords(100);
	  }
	  
	  /**
	   * Replaces all six arrays, so any word data they held is discarded. maxWrapWordsNo records
	   * the new capacity.
	   */
	  public void AllocTempWrapWords(int no) {
		  wordsVidxBegin = null; wordsVidxEnd = null; wordsCharBegin = null; wordsCharEnd = null; wordsXBegin = null; wordsXEnd = null;
		  wordsVidxBegin=new int[no]; wordsVidxEnd=new int[no]; wordsCharBegin=new int[no]; wordsCharEnd=new int[no]; 
		  wordsXBegin=new float[no]; wordsXEnd=new float[no]; 
		  maxWrapWordsNo = no;
	  }

	  public glesFontText CreateNewText(int maxChars) {
		  glesFontText newText = new glesFontText(this);
		  newText.InitFontText(maxChars);
		  
		  return newText;
	  }
	  
	  /**
	   * Resets the glyph size to 32x32 and the spacing to condensed, which overrides any earlier
	   * SetCharSize or SetCharacterSpacing call.
	   */
	  public void SetTexture(int tex) {
			//Font texture settings
			workText.nTexture = tex;
			fontTex = tex;
			chdx = 32.0f;
			chdy = 32.0f;
			lineSpacing = 0;
			chspacing = SP_CONDENSED;
	  }
	  
	  public void SetCharSize(float chx, float chy) {
		  chdx = chx;
		  chdy = chy;
	  }
	  
	  public void SetCharacterSpacing(float spacing) {
		  chspacing = spacing;
	  }
	  
	  /**
	   * Measures the empty left/right margin of each glyph in the 16x16 font bitmap from its alpha channel.
	   */
	  public void GetWidthInfo(Context context, String szTexName, String szPackage) {
	        // The bitmap is looked up by name among the drawable resources of the given package.
	        InputStream is = context.getResources().openRawResource(context.getResources().getIdentifier(szTexName, "drawable", szPackage));

	        Bitmap tmpBitmap;
	        try {
	            tmpBitmap = BitmapFactory.decodeStream(is);
	        } finally
	        {
	            try
	            {
	                is.close();
	            } catch(IOException e) {
	            }
	        }

	        int tmpWidth = tmpBitmap.getWidth();
	        int tmpHeight = tmpBitmap.getHeight();
	        int pixels[] = new int[tmpWidth*tmpHeight];	        
	        
	        tmpBitmap.getPixels(pixels, 0, tmpWidth, 0, 0, tmpWidth, tmpHeight);

	        int xx,yy;
	        // For example, a 512x512 bitmap gives 32x32 cells.
	        int chWidth = tmpWidth/16;
	        int chHeight = tmpHeight/16;
	        chTexDim = chWidth;
	        for (int i = 0;i < 256;i++) {
	        	// A glyph with no visible pixels keeps the full cell width as both of its margins.
	        	minLeftSpc[i] = chWidth;
	        	minRightSpc[i] = chWidth;
	        }
	        
	        for (int i=0;i < 16;i++) {
	        	for (int j = 0;j < 16;j++) {
	        		int xstart = chWidth*j;
	        		int ystart = chHeight*i;
	        		
	        		for (int k = 0; k < chHeight; k++) {
	        	        for (int l = 0; l < chWidth; l++) {
	        	        	xx = xstart + l;
	        	        	yy = ystart + k;
	        	        	
	        	        	// Pixels with alpha above 52 count as visible. Each row stops at its
	        	        	// first visible pixel from the left, and the smallest column over all
	        	        	// rows becomes the left margin.
	        	        	if (Color.alpha(pixels[tmpWidth * yy + xx]) > 52) {
	        	        		if (l < minLeftSpc[i*16+j]) {
	        	        			minLeftSpc[i*16+j] = l;
	        	        		}
	        	        		break;
	        	        	} 
	        	        		
	        	        }	        			        		
	        		}
	        		
	        		for (int k = 0; k < chHeight; k++) {
	            		for (int l = chWidth-1; l >= 0; l--) {
	            			xx = xstart + l;
	        	        	yy = ystart + k;
	        	        	
	        	        	if (Color.alpha(pixels[tmpWidth * yy + xx]) > 52) {
	        	        		// The right margin is chWidth - l, so a visible pixel in the last
	        	        		// column gives 1, not 0. For example, with chWidth 32 and the
	        	        		// rightmost pixel at l = 28, the margin is 4.
	        	        		if (chWidth-l < minRightSpc[i*16+j]) {
	        	        			minRightSpc[i*16+j] = chWidth-l;
	        	        		}
	        	        		break;
	        	        	} 
	            		}	        			        		
	        		}
	        		        		    
	        	}	        	
	        }	
	        // Space (code 32) takes the period's margins, with its left margin reduced by 2.
	        minRightSpc[32] = minRightSpc['.'];
	        minLeftSpc[32] = minLeftSpc['.'] - 2;
	        
	        pixels = null;
	  }
	  
	  /**
	   * Reuses the shared workText, so each call replaces the layout of the previous string.
	   */
	  public void Draw(GL10 gl, GBounceRenderer ren, float x, float y, String inputString, int align) {
		  workText.Update(x,y,inputString,align);
		  workText.Draw(gl, ren);
	  }
	  	
 }
