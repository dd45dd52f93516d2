/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.objects;

import net.risingworld.api.utils.Vector3f;

public class Npc
{
	public enum Type
	{
		Animal, Mount
	}

	private final int globalId;
	private final short typeId;
	private final Type type;
	private String name = "";
	private Vector3f position;
	private final Vector3f viewDirection;
	private boolean alerted, sleeping, dead, locked, invincible;
	private int hunger = 50, health = 100;

	public Npc(int globalId, short typeId, Type type, Vector3f position, Vector3f viewDirection)
	{
		this.globalId = globalId;
		this.typeId = typeId;
		this.type = type;
		this.position = new Vector3f(position);
		this.viewDirection = new Vector3f(viewDirection);
	}

	public int getGlobalID()
	{
		return globalId;
	}

	public int getTypeID()
	{
		return typeId;
	}

	public Type getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Vector3f getPosition()
	{
		return new Vector3f(position);
	}

	public void setPosition(Vector3f position)
	{
		this.position = new Vector3f(position);
	}

	public Vector3f getViewDirection()
	{
		return new Vector3f(viewDirection);
	}

	/**
	 * Teleports the NPC at once in this stub, while the game server makes the NPC walk towards the
	 * target over time.
	 */
	public void moveTo(Vector3f target)
	{
		setPosition(target);
	}

	public boolean isAlerted()
	{
		return alerted;
	}

	public void setAlerted(boolean alerted)
	{
		this.alerted = alerted;
	}

	public void setAlerted(boolean alerted, int seconds)
	{
		this.alerted = alerted;
	}

	public boolean isSleeping()
	{
		return sleeping;
	}

	public void setSleeping(boolean sleeping)
	{
		this.sleeping = sleeping;
	}

	public boolean isDead()
	{
		return dead;
	}

	public void setDead(boolean dead)
	{
		this.dead = dead;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public boolean isInvincible()
	{
		return invincible;
	}

	public void setInvincible(boolean invincible)
	{
		this.invincible = invincible;
	}

	public int getHunger()
	{
		return hunger;
	}

	public void setHunger(int hunger)
	{
		this.hunger = hunger;
	}

	public int getHealth()
	{
		return health;
	}

	public void setHealth(int health)
	{
		this.health = health;
	}
}
