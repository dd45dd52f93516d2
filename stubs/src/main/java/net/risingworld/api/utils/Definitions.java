/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.risingworld.api.objects.Npc;

/** The animal NPC types the stand-in world can spawn. */
public class Definitions
{
	private static final Map<String, Short> types = new LinkedHashMap<>();

	static
	{
		String[] names = ("pig cow goat sheep moose fox bear rabbit sheepshorn chicken elephant - giraffe jaguar - rhino tiger penguin minipig"
				+ " polarbear boar deer rat snake spider spiderling bearblack goatwhite cowbrown earthworm horse - camel - donkey").split(" ");
		for (short id = 1; id <= names.length; id++)
			if (!names[id - 1].equals("-"))
				types.put(names[id - 1], id);
	}

	/** The type id of a type name or id, or -1. */
	public static short getTypeId(String nameOrId)
	{
		for (Map.Entry<String, Short> type : types.entrySet())
			if (type.getKey().equals(nameOrId) || type.getValue().toString().equals(nameOrId))
				return type.getValue();
		return -1;
	}

	public static Npc.Type getNpcType(short typeId)
	{
		return typeId == 31 || typeId == 33 || typeId == 35 ? Npc.Type.Mount : Npc.Type.Animal;
	}

	public static List<NpcDefinition> getAllNpcDefinitions()
	{
		List<NpcDefinition> list = new ArrayList<>();
		types.forEach((name, id) -> list.add(new NpcDefinition(id, name)));
		return list;
	}

	public static class NpcDefinition
	{
		private final short id;
		private final String name;

		NpcDefinition(short id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public short getID()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		/** Animals run from an attacker, mounts stand. */
		public String getAttackReaction()
		{
			return getNpcType() == Npc.Type.Mount ? "None" : "Flee";
		}

		public Npc.Type getNpcType()
		{
			return Definitions.getNpcType(id);
		}
	}
}
