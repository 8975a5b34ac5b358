package com.qualara.sdk;

/** Runs the SDK's network tasks off the caller's thread, each on a background thread of its own. */
public final class TaskExecutor {
	public static final TaskExecutor instance = new TaskExecutor();

	private TaskExecutor() {
	}

	public void execute(Runnable task) {
		Thread thread = new Thread(task, "AdServerClient task");
		// Daemon, so a task still running never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
	}
}
