/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.objects;

/** Only the quickslot in focus, which is the hand. */
public class Inventory
{
	public enum SlotType
	{
		Quickslot
	}

	private final Player player;

	Inventory(Player player)
	{
		this.player = player;
	}

	public int getQuickslotFocus()
	{
		return 0;
	}

	public void removeItem(int slot, SlotType type, int amount)
	{
		Item item = player.getEquippedItem();
		if (item == null)
			return;
		item.amount -= amount;
		if (item.amount <= 0)
			player.setEquippedItem(null);
	}
}
