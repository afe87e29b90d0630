package com.norrolio.commonslib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executor-based replacement of AsyncTask. executeAsyncBgTask runs onPreExecute on the calling
 * thread, then doInBackground on a shared pool thread; onProgressUpdate, and at the end
 * onPostExecute or (after cancel) onCancelled, run on the main looper. Tasks run in parallel.
 */
public abstract class BackgroundTaskExecutor<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTaskExecutor");
		thread.setDaemon(true);
		return thread;
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile Thread worker;
	private final Object workerLock = new Object();

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	@SafeVarargs
	public final void executeAsyncBgTask(final Params... params) {
		onPreExecute();
		EXECUTOR.execute(() -> {
			worker = Thread.currentThread();
			final Result result;
			try {
				result = doInBackground(params);
			} finally {
				synchronized (workerLock) {
					worker = null;
					Thread.interrupted();
				}
			}
			mainHandler.post(() -> {
				if (cancelled) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			});
		});
	}

	/**
	 * Marks the task cancelled: isInterrupted() turns true, no more progress is delivered, and
	 * onCancelled runs instead of onPostExecute. With mayInterruptIfRunning the worker thread is
	 * interrupted too.
	 */
	public final void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		synchronized (workerLock) {
			Thread thread = worker;
			if (mayInterruptIfRunning && thread != null) {
				thread.interrupt();
			}
		}
	}

	/**
	 * For doInBackground to stop early once the task is cancelled.
	 */
	protected final boolean isInterrupted() {
		return cancelled;
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		if (!cancelled) {
			mainHandler.post(() -> onProgressUpdate(values));
		}
	}
}
