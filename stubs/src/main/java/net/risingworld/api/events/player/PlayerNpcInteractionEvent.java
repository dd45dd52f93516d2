/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Npc;
import net.risingworld.api.objects.Player;

public class PlayerNpcInteractionEvent extends PlayerEvent
{
	private final Npc npc;
	private boolean cancelled;

	public PlayerNpcInteractionEvent(Player player, Npc npc)
	{
		super(player);
		this.npc = npc;
	}

	public Npc getNpc()
	{
		return npc;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
