/*
 * All tasks share one static single-thread executor, so a slow task holds back every task started
 * after it, and results come back by posting to the main looper. status goes PENDING, RUNNING,
 * FINISHED and is volatile, so another thread can poll it while the worker runs.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.util.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task: onPreExecute, then doInBackground off the main thread, then onPostExecute
 * with its result on the main thread, or onCancelled when doInBackground failed. Tasks run one at
 * a time in the order they were started.
 */
public abstract class ManagedTask {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile TaskStatus status = TaskStatus.PENDING;

	public final void execute() {
		// RUNNING is set before the task is queued, so a task still waiting behind another already
		// reads RUNNING; onPreExecute runs on whatever thread called execute.
		status = TaskStatus.RUNNING;
		onPreExecute();
		// The handler is bound to the main looper whatever thread calls execute, so both callbacks
		// always run on the main thread.
		Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			try {
				Object result = doInBackground();
				handler.post(() -> {
					onPostExecute(result);
					// FINISHED is set only after onPostExecute returns, so a poller that sees it
					// knows the result has been handled.
					status = TaskStatus.FINISHED;
				});
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				handler.post(() -> {
					onCancelled();
					status = TaskStatus.FINISHED;
				});
			}
		});
	}

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();
}
