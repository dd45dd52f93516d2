/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.utils;

/** A rotation about the vertical axis, enough for where an NPC faces. */
public class Quaternion
{
	private float y, w = 1;

	/** Turns the forward axis (0, 0, 1) towards the direction's horizontal part. */
	public Quaternion lookAt(Vector3f direction)
	{
		double angle = Math.atan2(direction.x, direction.z);
		y = (float) Math.sin(angle / 2);
		w = (float) Math.cos(angle / 2);
		return this;
	}

	/** The forward axis after this rotation. */
	public Vector3f getForward()
	{
		return new Vector3f(2 * y * w, 0, w * w - y * y);
	}
}
