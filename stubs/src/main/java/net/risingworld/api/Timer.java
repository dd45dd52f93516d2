/* Stand-in for the game server's plugin API: a plain replacement that lets the plugin run here, not the server. */
package net.risingworld.api;

/** Runs its task in game time, which the host advances. */
public class Timer
{
	private final float interval, initialDelay;
	private final int repetitions;
	private final Runnable task;
	private final Server server = Server.get();
	float due;
	private int runs;

	public Timer(float interval, float initialDelay, int repetitions, Runnable task)
	{
		this.interval = interval;
		this.initialDelay = initialDelay;
		this.repetitions = repetitions;
		this.task = task;
	}

	public void start()
	{
		due = server.time + initialDelay;
		runs = 0;
		if (!server.timers.contains(this))
			server.timers.add(this);
	}

	public void kill()
	{
		server.timers.remove(this);
	}

	public float getInterval()
	{
		return interval;
	}

	void run()
	{
		due += interval;
		if (repetitions >= 0 && ++runs >= repetitions)
			kill();
		task.run();
	}
}
