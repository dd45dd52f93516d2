package carsten.risingworld.abm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import carsten.risingworld.abm.data.Animal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import net.risingworld.api.Server;
import net.risingworld.api.events.player.PlayerCommandEvent;
import net.risingworld.api.events.player.PlayerNpcInteractionEvent;
import net.risingworld.api.events.player.gui.PlayerGuiElementClickEvent;
import net.risingworld.api.gui.GuiElement;
import net.risingworld.api.gui.GuiLabel;
import net.risingworld.api.gui.GuiTextField;
import net.risingworld.api.objects.Item;
import net.risingworld.api.objects.Npc;
import net.risingworld.api.objects.Player;
import net.risingworld.api.utils.Quaternion;
import net.risingworld.api.utils.Vector3f;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin in the stand-in server as the game server would, with the admin Anna connected.
 */
abstract class PluginTest
{
	@TempDir
	File plugins;
	Server server;
	AnimalBreedMaster plugin;
	Player anna;

	@BeforeEach
	void enable() throws Exception
	{
		server = new Server(plugins);
		reload(50);
		anna = server.connect("Anna", true, "en");
	}

	@AfterEach
	void disable()
	{
		server.unloadPlugin();
		assertEquals(List.of(), server.errors);
	}

	File file(String name)
	{
		return new File(plugins, "AnimalBreedMaster" + File.separator + name);
	}

	/** Loads the plugin again with a settings file that has every action on. */
	void reload(int maxAnimals) throws Exception
	{
		if (plugin != null)
			server.unloadPlugin();
		Properties settings = new Properties();
		settings.setProperty("max_animals_per_player", "" + maxAnimals);
		for (String key : new String[] {"rename_action_active", "invincible_action_active", "reward_system_active"})
			settings.setProperty(key, "true");
		file("").mkdirs();
		try (OutputStream out = new FileOutputStream(file("AnimalBreedMaster.prefs.xml")))
		{
			settings.storeToXML(out, "");
		}
		plugin = (AnimalBreedMaster) server.loadPlugin(AnimalBreedMaster.class.getName());
	}

	Npc spawn(int type, float x, float z)
	{
		return server.getWorld().spawnNpc((short) type, new Vector3f(x, 0, z), new Quaternion());
	}

	Animal animal(Npc npc)
	{
		return (Animal) plugin.getAnimalByGlobalNpcId(npc.getGlobalID());
	}

	void own(Player player, Npc... npcs)
	{
		for (Npc npc : npcs)
			plugin.changeOwner(animal(npc), player.getDbID());
		said(player);
	}

	/** Gives the player the cows and feeds each four times, so they are prolific. */
	void prolific(Player player, Npc... cows)
	{
		own(player, cows);
		for (Npc cow : cows)
			feed(player, "carrot", cow, 4);
		said(player);
	}

	/** What the player was told since the last call, without colour codes. */
	String said(Player player)
	{
		String text = String.join("\n", player.messages).replaceAll("\\[#\\w{6}\\]", "");
		player.messages.clear();
		return text;
	}

	String use(Player player, String item, Npc npc)
	{
		player.setEquippedItem(new Item(item, 10));
		server.fire(new PlayerNpcInteractionEvent(player, npc));
		return said(player);
	}

	/** Feeds the animal that many times, 5 s apart, so each feeding counts. */
	String feed(Player player, String item, Npc npc, int times)
	{
		String text = "";
		for (int i = 0; i < times; i++)
		{
			server.advance(5);
			text += use(player, item, npc) + "\n";
		}
		return text;
	}

	String say(Player player, String command)
	{
		server.fire(new PlayerCommandEvent(player, command));
		return said(player);
	}

	/** What the player types into the text field shown to them. */
	void type(Player player, String text)
	{
		for (GuiElement element : player.guiElements)
			if (element instanceof GuiTextField)
				((GuiTextField) element).setText(text);
	}

	String click(Player player, String text)
	{
		for (GuiElement element : List.copyOf(player.guiElements))
			if (element instanceof GuiLabel && ((GuiLabel) element).getText().trim().equals(text))
				server.fire(new PlayerGuiElementClickEvent(player, element));
		return said(player);
	}
}
