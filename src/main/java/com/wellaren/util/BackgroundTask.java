package com.wellaren.util;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread, one task after another, and the other callbacks on the
 * main thread. status tells whether the task has finished.
 */
public abstract class BackgroundTask {

	public enum TaskStatus { PENDING, RUNNING, FINISHED }

	/**
	 * volatile, so a thread other than the writer sees the latest status.
	 */
	public volatile TaskStatus status = TaskStatus.PENDING;

	protected abstract Object doInBackground();

	protected abstract void onPreExecute();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute(Void... params) {
		// Set before the AsyncTask starts, so status is no longer PENDING once execute returns.
		status = TaskStatus.RUNNING;
		// AsyncTask.execute runs tasks on its serial executor, one after another.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				BackgroundTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params) {
				return BackgroundTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				// Set before the subclass callback runs, so the callback already sees FINISHED.
				status = TaskStatus.FINISHED;
				BackgroundTask.this.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				status = TaskStatus.FINISHED;
				BackgroundTask.this.onCancelled();
			}
		}.execute(params);
	}
}
