/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiPanel extends GuiElement
{
	private final float x, y, w, h;
	private final boolean relPos, relSize;
	private final List<GuiElement> children = new ArrayList<>();

	public GuiPanel(float x, float y, boolean relPos, float w, float h, boolean relSize)
	{
		this.x = x;
		this.y = y;
		this.relPos = relPos;
		this.w = w;
		this.h = h;
		this.relSize = relSize;
	}

	public void addChild(GuiElement child)
	{
		children.add(child);
	}
}
