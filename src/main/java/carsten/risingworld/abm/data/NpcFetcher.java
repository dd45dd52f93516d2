package carsten.risingworld.abm.data;

import net.risingworld.api.objects.Npc;

/**
 * Looks up the live NPC for an id; null when the world has none.
 */
@FunctionalInterface
public interface NpcFetcher {

    Npc getNpc(int npcId);
}
