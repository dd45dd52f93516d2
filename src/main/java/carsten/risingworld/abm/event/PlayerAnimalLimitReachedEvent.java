package carsten.risingworld.abm.event;

import net.risingworld.api.events.player.PlayerEvent;
import net.risingworld.api.objects.Player;

/**
 * The player owns as many animals as allowed; the message names what failed.
 */
public class PlayerAnimalLimitReachedEvent extends PlayerEvent
{
    private final String message;

    public PlayerAnimalLimitReachedEvent(Player player, String message)
    {
        super(player);
        this.message = message;
    }

    public String getMessage()
    {
        return this.message;
    }
}
