/* The stand-in server's console: loads a plugin as the game server would and plays the server's part, a line at a time. */
package net.risingworld.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.risingworld.api.events.player.PlayerCommandEvent;
import net.risingworld.api.events.player.PlayerNpcInteractionEvent;
import net.risingworld.api.events.player.gui.PlayerGuiElementClickEvent;
import net.risingworld.api.gui.GuiElement;
import net.risingworld.api.gui.GuiLabel;
import net.risingworld.api.gui.GuiTextField;
import net.risingworld.api.objects.Item;
import net.risingworld.api.objects.Npc;
import net.risingworld.api.objects.Player;
import net.risingworld.api.utils.Definitions;
import net.risingworld.api.utils.Quaternion;
import net.risingworld.api.utils.Vector3f;
import net.risingworld.api.worldelements.World3DText;

public class Console
{
	private static final String HINT = "? lines: join NAME [admin] [LANG], as NAME, leave, spawn TYPE [X Z], hold ITEM [AMOUNT] | nothing,"
			+ " use NPC_ID, type TEXT, click TEXT, drop ITEM, move X Y Z, sleep|wake|kill NPC_ID, wait SECONDS, look, reload, quit, or a chat command";

	private final Server server;
	private final String pluginClass;
	private Player current;

	private Console(String pluginClass)
	{
		this.pluginClass = pluginClass;
		server = new Server(delete(new File("plugins")));
	}

	/** Each start is a new world, so nothing of an earlier world's plugins folder stays. */
	private static File delete(File file)
	{
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
		return file;
	}

	public static void main(String[] args) throws Exception
	{
		Console console = new Console(args[0]);
		console.server.loadPlugin(args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine())
		{
			if (line.isBlank())
				continue;
			try
			{
				console.run(line.trim().split("\\s+", 2)[0], line.trim().contains(" ") ? line.trim().split("\\s+", 2)[1] : "");
			}
			catch (RuntimeException e)
			{
				if (e.getMessage() != null && e.getMessage().startsWith("?"))
					System.out.println(e.getMessage());
				else if (e instanceof NumberFormatException || e instanceof IndexOutOfBoundsException)
					System.out.println(HINT);
				else
					e.printStackTrace();
			}
		}
		for (Player player : console.server.getAllPlayers())
			console.server.disconnect(player);
		console.server.unloadPlugin();
	}

	private void run(String word, String rest) throws Exception
	{
		String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (word)
		{
			case "join":
				String lang = "en";
				boolean admin = false;
				for (int i = 1; i < args.length; i++)
					if (args[i].equals("admin"))
						admin = true;
					else
						lang = args[i];
				current = server.connect(args[0], admin, lang);
				break;
			case "as":
				current = server.getPlayer(args[0]);
				if (current == null)
					throw new IllegalArgumentException("? no player " + args[0] + " online");
				break;
			case "leave":
				server.disconnect(player());
				current = null;
				break;
			case "spawn":
				short type = Definitions.getTypeId(args[0]);
				if (type < 0)
					throw new IllegalArgumentException("? no NPC type " + args[0]);
				Vector3f position = args.length > 2 ? new Vector3f(Float.parseFloat(args[1]), 0, Float.parseFloat(args[2]))
						: player().getPosition().addLocal(2, 0, 0);
				Npc npc = server.getWorld().spawnNpc(type, position, new Quaternion());
				System.out.println("npc " + npc.getGlobalID() + ": " + args[0] + " at " + npc.getPosition());
				break;
			case "hold":
				player().setEquippedItem(args[0].equals("nothing") ? null : new Item(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 10));
				break;
			case "use":
				server.fire(new PlayerNpcInteractionEvent(player(), npc(args[0])));
				break;
			case "type":
				for (GuiElement element : player().guiElements)
					if (element instanceof GuiTextField)
					{
						((GuiTextField) element).setText(rest);
						return;
					}
				throw new IllegalArgumentException("? no text field shown");
			case "click":
				for (GuiElement element : player().guiElements)
					if (element instanceof GuiLabel && ((GuiLabel) element).getText().trim().equalsIgnoreCase(rest))
					{
						server.fire(new PlayerGuiElementClickEvent(current, element));
						return;
					}
				throw new IllegalArgumentException("? no label " + rest + " shown");
			case "drop":
				server.getWorld().dropItem(args[0], player().getPosition(), current);
				System.out.println(args[0] + " dropped at " + current.getPosition());
				break;
			case "move":
				player().setPosition(new Vector3f(Float.parseFloat(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2])));
				break;
			case "sleep":
			case "wake":
				npc(args[0]).setSleeping(word.equals("sleep"));
				break;
			case "kill":
				npc(args[0]).setDead(true);
				break;
			case "wait":
				server.advance(Float.parseFloat(args[0]));
				break;
			case "look":
				for (World3DText text : player().worldElements)
					System.out.println("label at " + text.getPosition() + ": " + text.getText().replace("\n", " "));
				break;
			case "reload":
				server.unloadPlugin();
				server.loadPlugin(pluginClass);
				break;
			default:
				if (!word.startsWith("/"))
					throw new IndexOutOfBoundsException();
				server.fire(new PlayerCommandEvent(player(), word + (rest.isEmpty() ? "" : " " + rest)));
		}
	}

	private Player player()
	{
		if (current == null)
			throw new IllegalStateException("? no current player: join NAME first");
		return current;
	}

	private Npc npc(String id)
	{
		Npc npc = server.getWorld().getNpc(Integer.parseInt(id));
		if (npc == null)
			throw new IllegalArgumentException("? no NPC " + id);
		return npc;
	}
}
