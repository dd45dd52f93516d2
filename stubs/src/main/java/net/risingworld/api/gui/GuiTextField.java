/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.gui;

import net.risingworld.api.callbacks.Callback;
import net.risingworld.api.objects.Player;

public class GuiTextField extends GuiPanel
{
	private String text = "";

	public GuiTextField(float x, float y, boolean relPos, float w, float h, boolean relSize)
	{
		super(x, y, relPos, w, h, relSize);
	}

	/** Set by the plugin, or by the host as what the player typed. */
	public void setText(String text)
	{
		this.text = text;
	}

	public void getCurrentText(Player player, Callback<String> callback)
	{
		callback.onCall(text);
	}
}
