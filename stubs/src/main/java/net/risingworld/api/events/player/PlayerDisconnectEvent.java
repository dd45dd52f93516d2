/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Player;

public class PlayerDisconnectEvent extends PlayerEvent
{
	public PlayerDisconnectEvent(Player player)
	{
		super(player);
	}
}
