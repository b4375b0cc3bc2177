package com.rennefen.joylandbouncelite;

/**
 * A point or a size in screen pixels.
 */
public class GLPoint
{
	public float x, y;

	public GLPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
