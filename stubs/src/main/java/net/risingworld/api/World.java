/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.risingworld.api.objects.Npc;
import net.risingworld.api.objects.Player;
import net.risingworld.api.objects.WorldItem;
import net.risingworld.api.utils.Definitions;
import net.risingworld.api.utils.Quaternion;
import net.risingworld.api.utils.Vector3f;

public class World
{
	final List<Npc> npcs = new ArrayList<>();
	private final List<WorldItem> items = new ArrayList<>();

	/** Global ids are 1, 2, ... in spawn order. */
	public Npc getNpc(int globalId)
	{
		return globalId > 0 && globalId <= npcs.size() ? npcs.get(globalId - 1) : null;
	}

	public Npc spawnNpc(short typeId, Vector3f position, Quaternion rotation)
	{
		Npc npc = new Npc(npcs.size() + 1, typeId, Definitions.getNpcType(typeId), position, rotation.getForward());
		npcs.add(npc);
		return npc;
	}

	/** The items not destroyed; the filter is not used. */
	public Collection<WorldItem> getAllItems(Object filter)
	{
		return new ArrayList<>(items);
	}

	public WorldItem dropItem(String name, Vector3f position, Player player)
	{
		WorldItem item = new WorldItem(name, position, player, items);
		items.add(item);
		return item;
	}
}
