/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.risingworld.api.callbacks.Callback;
import net.risingworld.api.gui.GuiElement;
import net.risingworld.api.gui.GuiLabel;
import net.risingworld.api.utils.RayCastResult;
import net.risingworld.api.utils.Vector3f;
import net.risingworld.api.worldelements.World3DText;

public class Player
{
	private final int dbId;
	private final String name;
	private final String language;
	private final boolean admin;
	private final Collection<Npc> npcs;
	private final Map<String, Object> attributes = new HashMap<>();
	private Vector3f position = new Vector3f();
	private Item equippedItem;
	private final Inventory inventory = new Inventory(this);
	private boolean mouseCursorVisible;
	/** What the player was told, shown and has in the world, for the host to read. */
	public final List<String> messages = new ArrayList<>();
	public final List<GuiElement> guiElements = new ArrayList<>();
	public final List<World3DText> worldElements = new ArrayList<>();

	public Player(int dbId, String name, String language, boolean admin, Collection<Npc> npcs)
	{
		this.dbId = dbId;
		this.name = name;
		this.language = language;
		this.admin = admin;
		this.npcs = npcs;
	}

	public int getDbID()
	{
		return dbId;
	}

	public String getName()
	{
		return name;
	}

	public String getLanguage()
	{
		return language;
	}

	public boolean isAdmin()
	{
		return admin;
	}

	public void setAttribute(String key, Object value)
	{
		attributes.put(key, value);
	}

	public Object getAttribute(String key)
	{
		return attributes.get(key);
	}

	public void deleteAttribute(String key)
	{
		attributes.remove(key);
	}

	public void sendTextMessage(String text)
	{
		System.out.println("[" + name + "] " + text);
		messages.add(text);
	}

	/**
	 * Does nothing in this stub, whereas the game server plays the sound for the player at the
	 * given position.
	 */
	public void playGameSound(String sound, Vector3f position)
	{
	}

	public Vector3f getPosition()
	{
		return new Vector3f(position);
	}

	public void setPosition(Vector3f position)
	{
		this.position = new Vector3f(position);
	}

	/** The chunk, 32 units a side, that the player stands in. */
	public Vector3f getChunkPosition()
	{
		return new Vector3f((float) Math.floor(position.x / 32), (float) Math.floor(position.y / 32), (float) Math.floor(position.z / 32));
	}

	/** The block, one unit a side, that the player stands in. */
	public Vector3f getBlockPosition()
	{
		return new Vector3f((float) Math.floor(position.x), (float) Math.floor(position.y), (float) Math.floor(position.z));
	}

	public Item getEquippedItem()
	{
		return equippedItem;
	}

	public void setEquippedItem(Item item)
	{
		equippedItem = item;
	}

	public Inventory getInventory()
	{
		return inventory;
	}

	/** Hits the nearest live NPC within 100, else nothing. */
	public void raycast(int collisionTypes, Callback<RayCastResult> callback)
	{
		Npc hit = null;
		// The ray's direction and the collisionTypes argument are ignored here, unlike the game,
		// which casts along the player's view; a miss gives distance 0 and a null collision
		// object.
		for (Npc npc : npcs)
			if (!npc.isDead() && npc.getPosition().distance(position) <= 100
					&& (hit == null || npc.getPosition().distance(position) < hit.getPosition().distance(position)))
				hit = npc;
		callback.onCall(new RayCastResult(hit == null ? 0 : hit.getPosition().distance(position), hit));
	}

	public boolean isMouseCursorVisible()
	{
		return mouseCursorVisible;
	}

	public void setMouseCursorVisible(boolean visible)
	{
		mouseCursorVisible = visible;
	}

	public void addGuiElement(GuiElement element)
	{
		guiElements.add(element);
		if (element instanceof GuiLabel)
			System.out.println("[" + name + "] [gui] " + ((GuiLabel) element).getText());
	}

	public void removeGuiElement(GuiElement element)
	{
		guiElements.remove(element);
	}

	public void setGuiElementVisible(GuiElement element, boolean visible)
	{
		element.setVisible(visible);
	}

	public void addWorldElement(World3DText text)
	{
		if (!worldElements.contains(text))
			worldElements.add(text);
	}

	public void removeWorldElement(World3DText text)
	{
		worldElements.remove(text);
	}
}
