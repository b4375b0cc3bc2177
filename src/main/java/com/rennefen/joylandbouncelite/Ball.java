package com.rennefen.joylandbouncelite;

/**
 * The ball, in level units: rolls by the tilt (bUseSensor) or toward the held touch point, and
 * bounces off walls and the level's edges, losing some speed.
 */
class Ball
{
	public float posX, posY;
	public float prevPosX, prevPosY;		// where a resumed level puts it
	public float velX, velY;
	public float radius = 20;
	public boolean bUseSensor;
	public float sensorX, sensorY;

	static final float BOUNCE = 0.6f;		// speed kept after a bounce
	static final float FRICTION = 0.5f;		// speed lost per second
	static final float MAX_SPEED = 900;

	/**
	 * Moves the ball by sec seconds; accel is the level units per second squared that one g of
	 * tilt gives.
	 */
	public void Move(GBounceGame game, float accel, float sec)
	{
		float ax = 0, ay = 0;
		if (bUseSensor) {
			// Screen y grows downwards, the sensor's y upwards: a raised top edge rolls the ball down.
			ax = -sensorX / 9.81f * accel;
			ay = sensorY / 9.81f * accel;
		} else if (game.bTouchDown) {
			float dx = game.touchX - posX, dy = game.touchY - posY;
			float len = (float)Math.sqrt(dx * dx + dy * dy);
			if (len > 1) {
				ax = dx / len * accel;
				ay = dy / len * accel;
			}
		}
		velX += (ax - velX * FRICTION) * sec;
		velY += (ay - velY * FRICTION) * sec;
		velX = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, velX));
		velY = Math.max(-MAX_SPEED, Math.min(MAX_SPEED, velY));

		// Each axis on its own: a move into a wall is not made and turns that speed back.
		float nx = posX + velX * sec;
		if (game.HitsWall(nx, posY, radius))
			velX = -velX * BOUNCE;
		else
			posX = nx;
		float ny = posY + velY * sec;
		if (game.HitsWall(posX, ny, radius))
			velY = -velY * BOUNCE;
		else
			posY = ny;
	}
}
