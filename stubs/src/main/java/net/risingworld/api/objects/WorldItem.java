/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.objects;

import java.util.Collection;

import net.risingworld.api.utils.Vector3f;

public class WorldItem
{
	private final String name;
	private final Vector3f position;
	private final Player relatedPlayer;
	private final Collection<WorldItem> world;

	public WorldItem(String name, Vector3f position, Player relatedPlayer, Collection<WorldItem> world)
	{
		this.name = name;
		this.position = new Vector3f(position);
		this.relatedPlayer = relatedPlayer;
		this.world = world;
	}

	public String getName()
	{
		return name;
	}

	public boolean isDummy()
	{
		return false;
	}

	public Player getRelatedPlayer()
	{
		return relatedPlayer;
	}

	public Vector3f getPosition()
	{
		return new Vector3f(position);
	}

	public void destroy()
	{
		world.remove(this);
	}
}
