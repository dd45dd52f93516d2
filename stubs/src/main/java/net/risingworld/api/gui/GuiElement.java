/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.gui;

public class GuiElement
{
	private PivotPosition pivot;
	private boolean visible = true;
	private boolean clickable;

	public void setPivot(PivotPosition pivot)
	{
		this.pivot = pivot;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setClickable(boolean clickable)
	{
		this.clickable = clickable;
	}
}
