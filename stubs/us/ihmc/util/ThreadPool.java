package us.ihmc.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the maker's thread pool, outside code that is not part of this project, built on
 * java.util.concurrent: jobs run in order on at most "size" named threads of one priority, and a
 * thread ends after maxIdleTime ms without work.
 */
public class ThreadPool {
	private ThreadPoolExecutor _executor;

	/**
	 * minSize: the callers keep no idle thread (0), so every idle thread ends.
	 */
	public ThreadPool(final String name, int minSize, int size, int maxIdleTime, final boolean daemon,
			final int priority) {
		_executor = new ThreadPoolExecutor(size, size, maxIdleTime, TimeUnit.MILLISECONDS,
			new LinkedBlockingDeque(), new ThreadFactory() {
				private int _count;

				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, name + "-" + (++_count));
					t.setDaemon(daemon);
					t.setPriority(priority);
					return t;
				}
			});
		_executor.allowCoreThreadTimeOut(true);
	}

	public void setSize(int size) {
		if (size > _executor.getMaximumPoolSize()) {
			_executor.setMaximumPoolSize(size);
			_executor.setCorePoolSize(size);
		}
		else {
			_executor.setCorePoolSize(size);
			_executor.setMaximumPoolSize(size);
		}
	}

	/**
	 * Drops the jobs not started yet.
	 */
	public void clear() {
		_executor.getQueue().clear();
	}

	public void execute(Runnable job) {
		_executor.execute(job);
	}

	/**
	 * Runs the job before the ones waiting.
	 */
	public void execute(Runnable job, int priority) {
		((LinkedBlockingDeque)_executor.getQueue()).offerFirst(job);
		_executor.prestartCoreThread();
	}
}
