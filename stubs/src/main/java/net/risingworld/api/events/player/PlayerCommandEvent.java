/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Player;

public class PlayerCommandEvent extends PlayerEvent
{
	private final String command;

	public PlayerCommandEvent(Player player, String command)
	{
		super(player);
		this.command = command;
	}

	public String getCommand()
	{
		return command;
	}
}
