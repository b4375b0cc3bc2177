package com.rennefen.joylandbouncelite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A text of up to maxChars glyphs, laid out as quads (two triangles each) on the font texture.
 */
public class glesFontText {

	glesFont theFont;
	public int nTexture;
	public String text = "";
	int maxChars, charsNo;
	float[] verts, texCoords;
	// Per word its line (before the second pass of a layout, 1 if it follows a '\n') and per line
	// its width, kept here so a layout allocates nothing.
	int[] wordLine;
	float[] lineW;
	FloatBuffer vertBuf, texBuf;

	public glesFontText(glesFont font) {
		theFont = font;
		nTexture = font.fontTex;
	}

	public void InitFontText(int maxChars) {
		this.maxChars = maxChars;
		verts = new float[maxChars * 12];
		texCoords = new float[maxChars * 12];
		wordLine = new int[maxChars + 1];
		lineW = new float[maxChars + 1];
		vertBuf = ByteBuffer.allocateDirect(maxChars * 48).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texBuf = ByteBuffer.allocateDirect(maxChars * 48).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void Update(float x, float y, String str, int align) {
		UpdateWrapped(x, y, str, align, 0);
	}

	/**
	 * Lays the text out at x, y by the AL_* flags. With a width above 0, a word that would pass it
	 * starts a new line; a '\n' always does.
	 */
	public void UpdateWrapped(float x, float y, String str, int align, float width) {
		glesFont f = theFont;
		float sc = f.chdx / f.chTexDim;
		float lineH = f.chdy + f.lineSpacing;
		float penX = 0;
		int wordsNo = 0;
		boolean bInWord = false, bNewLine = false;

		text = str;
		charsNo = 0;
		// A text holds at most one word more than half its length.
		if (str.length() / 2 + 1 > f.maxWrapWordsNo)
			f.AllocTempWrapWords(str.length() / 2 + 1);
		// First all words go on one line, each one's glyphs and extent noted in the font's arrays.
		for (int i = 0; i < str.length() && charsNo < maxChars; i++) {
			int c = str.charAt(i) & 0xFF;
			if (c == ' ' || c == '\n') {
				penX += (f.chTexDim - f.minLeftSpc[32] - f.minRightSpc[32]) * sc + f.chspacing;
				if (bInWord)
					wordsNo++;
				bInWord = false;
				bNewLine |= c == '\n';
				continue;
			}
			if (!bInWord) {
				f.wordsVidxBegin[wordsNo] = charsNo * 12;
				f.wordsCharBegin[wordsNo] = i;
				f.wordsXBegin[wordsNo] = penX;
				wordLine[wordsNo] = bNewLine ? 1 : 0;
				bInWord = true;
				bNewLine = false;
			}
			float left = penX - f.minLeftSpc[c] * sc;
			float u = (c % 16) * f.inv16, v = (c / 16) * f.inv16;
			SetQuad(verts, charsNo * 12, left, 0, left + f.chdx, f.chdy);
			SetQuad(texCoords, charsNo * 12, u, v, u + f.inv16, v + f.inv16);
			charsNo++;
			penX += (f.chTexDim - f.minLeftSpc[c] - f.minRightSpc[c]) * sc + f.chspacing;
			f.wordsVidxEnd[wordsNo] = charsNo * 12;
			f.wordsCharEnd[wordsNo] = i + 1;
			f.wordsXEnd[wordsNo] = penX - f.chspacing;
		}
		if (bInWord)
			wordsNo++;

		// Then the words are moved to their lines, and each line to its place by the alignment.
		int line = 0;
		float shift = 0;
		for (int w = 0; w < wordsNo; w++) {
			if (w > 0 && (wordLine[w] == 1 || (width > 0 && f.wordsXEnd[w] - shift > width))) {
				line++;
				shift = f.wordsXBegin[w];
			}
			wordLine[w] = line;
			lineW[line] = f.wordsXEnd[w] - shift;
			for (int k = f.wordsVidxBegin[w]; k < f.wordsVidxEnd[w]; k += 2) {
				verts[k] -= shift;
				verts[k + 1] += line * lineH;
			}
		}
		float totalH = (line + 1) * lineH - f.lineSpacing;
		float dy = (align & glesFont.AL_CENTER_V) != 0 ? totalH / 2 : (align & glesFont.AL_DOWN) != 0 ? totalH : 0;
		for (int w = 0; w < wordsNo; w++) {
			float lw = lineW[wordLine[w]];
			float dx = (align & glesFont.AL_CENTER_H) != 0 ? lw / 2 : (align & glesFont.AL_RIGHT) != 0 ? lw : 0;
			for (int k = f.wordsVidxBegin[w]; k < f.wordsVidxEnd[w]; k += 2) {
				verts[k] += x - dx;
				verts[k + 1] += y - dy;
			}
		}
		vertBuf.position(0);
		vertBuf.put(verts, 0, charsNo * 12).position(0);
		texBuf.position(0);
		texBuf.put(texCoords, 0, charsNo * 12).position(0);
	}

	// Two triangles covering x0,y0 - x1,y1.
	static void SetQuad(float[] a, int i, float x0, float y0, float x1, float y1) {
		a[i] = x0; a[i + 1] = y0; a[i + 2] = x1; a[i + 3] = y0; a[i + 4] = x0; a[i + 5] = y1;
		a[i + 6] = x1; a[i + 7] = y0; a[i + 8] = x1; a[i + 9] = y1; a[i + 10] = x0; a[i + 11] = y1;
	}

	public void Draw(GL10 gl, GBounceRenderer ren) {
		if (charsNo == 0)
			return;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, nTexture);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertBuf);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuf);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, charsNo * 6);
	}
}
