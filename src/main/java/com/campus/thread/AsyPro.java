/*
 * Runs a ProInterface on AsyncTask: onProc runs before the work, onProcing runs in the background
 * with the first execute argument, and onPost receives its result.
 */
package com.campus.thread;

import com.campus.conmon.AsyncTask;

public class AsyPro extends AsyncTask<Object, Void, String>
{
	private ProInterface procInterface;
	@Override
	protected String doInBackground(Object... arg0)
	{
		return procInterface.onProcing(arg0[0]);
	}

	@Override
	protected void onPostExecute(String res)
	{
		try {
			procInterface.onPost(res);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onPreExecute()
	{
		procInterface.onProc();
	}
	/**
	 * Must be set before execute, because every callback dereferences procInterface.
	 */
	public void setProcInterface(ProInterface procInterface)
	{
		this.procInterface = procInterface;
	}
}
