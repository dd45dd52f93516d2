/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.utils;

public class RayCastResult
{
	private final float distance;
	private final Object collisionObject;

	public RayCastResult(float distance, Object collisionObject)
	{
		this.distance = distance;
		this.collisionObject = collisionObject;
	}

	public float getDistance()
	{
		return distance;
	}

	public Object getCollisionObject()
	{
		return collisionObject;
	}
}
