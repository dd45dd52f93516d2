/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.risingworld.api.events.EventMethod;
import net.risingworld.api.events.Listener;
import net.risingworld.api.events.player.PlayerConnectEvent;
import net.risingworld.api.events.player.PlayerDisconnectEvent;
import net.risingworld.api.events.player.PlayerSpawnEvent;
import net.risingworld.api.objects.Player;

/** One server at a time; the host side loads the plugin, connects players and advances game time. */
public class Server
{
	private static Server current;

	final File pluginsFolder;
	private final World world = new World();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Integer> dbIds = new HashMap<>();
	final List<Listener> listeners = new ArrayList<>();
	final List<Timer> timers = new ArrayList<>();
	float time;
	private Plugin plugin;
	/** What the plugin's handlers threw. */
	public final List<Throwable> errors = new ArrayList<>();

	public Server(File pluginsFolder)
	{
		this.pluginsFolder = pluginsFolder;
		current = this;
	}

	static Server get()
	{
		return current;
	}

	public Collection<Player> getAllPlayers()
	{
		return new ArrayList<>(players.values());
	}

	public Player getPlayer(int dbId)
	{
		for (Player player : players.values())
			if (player.getDbID() == dbId)
				return player;
		return null;
	}

	public Player getPlayer(String name)
	{
		return players.get(name);
	}

	public World getWorld()
	{
		return world;
	}

	public Plugin loadPlugin(String className) throws ReflectiveOperationException
	{
		plugin = (Plugin) Class.forName(className).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		return plugin;
	}

	public void unloadPlugin()
	{
		plugin.onDisable();
		plugin = null;
	}

	/** A player keeps the db id of their first join. */
	public Player connect(String name, boolean admin, String language)
	{
		int dbId = dbIds.computeIfAbsent(name, key -> dbIds.size() + 1);
		Player player = new Player(dbId, name, language, admin, world.npcs);
		players.put(name, player);
		fire(new PlayerConnectEvent(player));
		fire(new PlayerSpawnEvent(player));
		return player;
	}

	public void disconnect(Player player)
	{
		fire(new PlayerDisconnectEvent(player));
		players.remove(player.getName());
	}

	/** Hands the event to each listener method that takes it, in registration order. */
	public void fire(Object event)
	{
		for (Listener listener : new ArrayList<>(listeners))
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventMethod.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event))
					try
					{
						method.invoke(listener, event);
					}
					catch (InvocationTargetException | IllegalAccessException e)
					{
						Throwable cause = e.getCause() != null ? e.getCause() : e;
						cause.printStackTrace();
						errors.add(cause);
					}
	}

	/** Runs each started timer once per interval that passes. */
	public void advance(float seconds)
	{
		float end = time + seconds;
		for (Timer next = nextTimer(end); next != null; next = nextTimer(end))
		{
			time = next.due;
			next.run();
		}
		time = end;
	}

	private Timer nextTimer(float end)
	{
		Timer next = null;
		for (Timer timer : timers)
			if (timer.due <= end && (next == null || timer.due < next.due))
				next = timer;
		return next;
	}
}
