package nlk.serverManager.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Runs the server manager's periodic and one-off tasks on one timer thread, and cancels them by
 * service type.
 */
public class TaskManager {
	/**
	 * A task for one service type. A failure is printed and does not stop the timer.
	 */
	public static abstract class Task extends TimerTask {
		private String _serviceType;

		protected Task(String serviceType) {
			_serviceType = serviceType;
		}

		public String getServiceType() {
			return _serviceType;
		}

		public final void run() {
			try {
				execute();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}

		protected abstract void execute();
	}

	/**
	 * The timer's thread is a daemon, so pending tasks never keep the program alive; all tasks
	 * share this one thread, so a slow task delays the rest.
	 */
	private Timer _timer = new Timer("SM_TaskManager", true);
	private Vector _tasks = new Vector();

	public void schedule(Task task, long delay, long period) {
		_tasks.add(task);
		_timer.schedule(task, delay, period);
	}

	public void schedule(Task task, long delay) {
		_tasks.add(task);
		_timer.schedule(task, delay);
	}

	public void scheduleNow(Task task) {
		schedule(task, 0);
	}

	/**
	 * Cancels every task of the service type.
	 */
	public void cancelTask(String serviceType) {
		// Holding the Vector's lock keeps schedule from adding tasks during the walk, and walking
		// from the end keeps a removal from skipping the next task.
		synchronized (_tasks) {
			for (int i = _tasks.size() - 1; i >= 0; i--) {
				Task task = (Task)_tasks.get(i);
				if (task.getServiceType().equals(serviceType)) {
					task.cancel();
					_tasks.remove(i);
				}
			}
		}
	}
}
