package com.android.orca.cgifinance.utils;

import android.os.AsyncTask;

import com.android.orca.cgifinance.distant.CgiFinanceResponse;

/**
 * Runs one server request off the UI thread and hands each step to its listener. The id is opaque
 * to the task: it is only passed back, so one listener can tell its requests apart. The execute
 * parameters are not read; listeners keep what the request needs in their own fields.
 */
public class ApiTaskRequest extends AsyncTask<String, String, CgiFinanceResponse> {

	/**
	 * Implemented by the screens (and ScreenReciever) that start requests.
	 */
	public interface ApiTaskRequestListener {

		/**
		 * UI thread, before the request (e.g. to show a waiting dialog).
		 */
		void onStartApiRequest(int id);

		/**
		 * Background thread: performs the request and returns its reply, or null on failure.
		 */
		CgiFinanceResponse onRunApiRequest(int id, ApiTaskRequest task);

		/**
		 * UI thread, with the reply returned by onRunApiRequest. Not called once the task is
		 * cancelled.
		 */
		void onStopApiRequest(int id, CgiFinanceResponse result);

		/**
		 * UI thread, with the values given to updateProgress.
		 */
		void onUpdateApiProgress(String[] values);
	}

	private final int mId;
	private final ApiTaskRequestListener mListener;

	public ApiTaskRequest(int id, ApiTaskRequestListener listener) {
		mId = id;
		mListener = listener;
	}

	/**
	 * Publishes progress from the background work (publishProgress is protected). The values reach
	 * the listener's onUpdateApiProgress on the UI thread.
	 */
	public void updateProgress(String... values) {
		publishProgress(values);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null)
			mListener.onStartApiRequest(mId);
	}

	@Override
	protected CgiFinanceResponse doInBackground(String... params) {
		if (mListener == null)
			return null;
		return mListener.onRunApiRequest(mId, this);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (mListener != null)
			mListener.onUpdateApiProgress(values);
	}

	@Override
	protected void onPostExecute(CgiFinanceResponse result) {
		if (mListener != null)
			mListener.onStopApiRequest(mId, result);
	}

}
