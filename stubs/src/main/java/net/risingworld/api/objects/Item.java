/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.objects;

/** A stack of items in a player's hand. */
public class Item
{
	private final String name;
	int amount;

	public Item(String name, int amount)
	{
		this.name = name;
		this.amount = amount;
	}

	public String getName()
	{
		return name;
	}

	public int getAmount()
	{
		return amount;
	}
}
