/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api.gui;

public enum PivotPosition
{
	TopLeft, BottomLeft, BottomRight, Center
}
