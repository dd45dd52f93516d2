/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.worldelements;

import net.risingworld.api.utils.Vector3f;

/**
 * Keeps a label's text, style and position only as fields, and nothing here draws it; the position
 * is copied on get and set.
 */
public class World3DText
{
	private String text;
	private int fontColor, fontsize;
	private boolean billboard, alwaysVisible;
	private float visibleRange;
	private Vector3f position = new Vector3f();

	public World3DText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setFontColor(int fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setBillboard(boolean billboard)
	{
		this.billboard = billboard;
	}

	public void setAlwaysVisible(boolean alwaysVisible)
	{
		this.alwaysVisible = alwaysVisible;
	}

	public void setVisibleRange(float visibleRange)
	{
		this.visibleRange = visibleRange;
	}

	public void setFontsize(int fontsize)
	{
		this.fontsize = fontsize;
	}

	public Vector3f getPosition()
	{
		return new Vector3f(position);
	}

	public void setPosition(Vector3f position)
	{
		this.position = new Vector3f(position);
	}
}
