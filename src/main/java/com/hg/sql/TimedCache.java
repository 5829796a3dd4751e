package com.hg.sql;

import java.util.Date;
import java.util.HashMap;

/**
 * A session's scheduled tasks by id.
 */
public class TimedCache
{
	SqlSession session;
	public HashMap tasks=new HashMap();
	private int counter=0;

	public TimedCache(SqlSession session)
	{
		this.session=session;
	}

	/**
	 * Starts a task running "select "+expr and returns its id.
	 */
	public synchronized String register(String expr,Date start,long period)
	{
		// Ids count up from "1" per cache and are never reused, even after release.
		counter++;
		String id=String.valueOf(counter);
		ScheduledTask task=new ScheduledTask(session,expr,start,period);
		task.taskName=id;
		// The task starts before it is stored; both methods are synchronized, so release cannot
		// see it half registered.
		task.start();
		tasks.put(id,task);
		return id;
	}

	/**
	 * Stops and removes a task: 1 when it was there, 0 otherwise.
	 */
	public synchronized int release(String id)
	{
		ScheduledTask task=(ScheduledTask)tasks.remove(id);
		if(task==null)
			return 0;
		task.stop();
		return 1;
	}
}
