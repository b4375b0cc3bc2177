package com.rennefen.joylandbouncelite;

import javax.microedition.khronos.opengles.GL10;

/**
 * One menu control: button art centred at posX, posY with a label of one or two lines. A press
 * counts only when it is released inside the touch area without having been dragged out of it.
 */
class GBounceCtrl
{
	public float posX, posY, scale = 1;
	public float scaleX = 1, scaleY = 1;
	public float scaleTextX = 1, scaleTextY = 1;
	public GLPoint touchSize = new GLPoint(0, 0);
	public glesFontText text1, text2;
	public boolean bButton, bDragObject, bPressed;
	// The pressed look: 1 while a press is held inside, 0 once it is dragged out (which cancels
	// the press); after a release Process fades it out.
	public double dUser;

	// Size of the button art at scale 1, in pixels.
	static final float ART_W = 141, ART_H = 44;

	public void Set(float x, float y, float scale)
	{
		posX = x;
		posY = y;
		this.scale = scale;
	}

	boolean IsInside(GLPoint pt)
	{
		return Math.abs(pt.x - posX) <= touchSize.x / 2 && Math.abs(pt.y - posY) <= touchSize.y / 2;
	}

	public void Process(double timer, int dt)
	{
		if (!bPressed && dUser > 0)
			dUser = Math.max(0, dUser - dt / 150.0);
	}

	public int Press(GLPoint pt, long timer)
	{
		if (!IsInside(pt))
			return 0;
		bPressed = true;
		dUser = 1;
		return 1;
	}

	public int Drag(GLPoint pt)
	{
		if (IsInside(pt))
			return 1;
		dUser = 0;
		return 0;
	}

	public int Release(GLPoint pt, long timer)
	{
		boolean bHit = bPressed && dUser > 0 && IsInside(pt);
		bPressed = false;
		if (!bHit)
			dUser = 0;
		return bHit ? 1 : 0;
	}

	public void Draw(GL10 gl, GBounceRenderer ren)
	{
		ren.DrawQuad(gl, ren.textures[dUser > 0 ? ren.TEX_BUTTON_PRESSED : ren.TEX_BUTTON], posX, posY,
				ART_W * scaleX * scale, ART_H * scaleY * scale);
		gl.glPushMatrix();
		gl.glTranslatef(posX, posY, 0);
		gl.glScalef(scaleTextX * scale, scaleTextY * scale, 1);
		if (text2 == null) {
			text1.Draw(gl, ren);
		} else {
			gl.glTranslatef(0, -12, 0);
			text1.Draw(gl, ren);
			gl.glTranslatef(0, 24, 0);
			text2.Draw(gl, ren);
		}
		gl.glPopMatrix();
	}
}
