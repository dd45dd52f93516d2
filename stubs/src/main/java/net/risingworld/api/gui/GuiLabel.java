/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.gui;

public class GuiLabel extends GuiElement
{
	private final float x, y;
	private final boolean relative;
	private String text = "";
	private Font font;
	private int fontSize, fontColor, color, borderColor;

	public GuiLabel(float x, float y, boolean relative)
	{
		this.x = x;
		this.y = y;
		this.relative = relative;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public void setFontColor(int fontColor)
	{
		this.fontColor = fontColor;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public void setBorderColor(int borderColor)
	{
		this.borderColor = borderColor;
	}
}
