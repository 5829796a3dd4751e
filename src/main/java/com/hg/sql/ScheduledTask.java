/*
 * Wraps a java.util.Timer around one SQL expression. start builds a new Timer and TimerTask whose
 * run calls runTask, and stop cancels that Timer and clears running. runTask sends the text
 * through the shared SqlSession.
 */
package com.hg.sql;

import com.hg.core.AppException;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs sqlText as a SELECT expression on a Timer thread, first at once and then every
 * periodSeconds (once only when periodSeconds is 0).
 */
public class ScheduledTask
{

    public String sqlText="";
    SqlSession session;
    Timer timer;
    boolean running=false;
    
    public String taskName;
    public Date startTime;
    public long periodSeconds;

    public boolean isRunning()
    {
        return running;
    }

    public ScheduledTask(SqlSession session,String sqlText, Date startTime,
                         long periodSeconds)
    {
        this.session = session;
        this.sqlText = sqlText;
        this.startTime = startTime;
        this.periodSeconds = periodSeconds;
    }
     
    public void start()
    {
        timer=new Timer();
        TimerTask task=new TimerTask()
        {
            public void run()
            {
                runTask();
            }            
        };
        // A period of 0 or less runs the task once.
        if(periodSeconds>0)
            timer.schedule(task,0L,periodSeconds*1000L);
        else
            timer.schedule(task,0L);
        running=true;
    }
    
    public void stop()
    {
        // Calling stop before start, or calling it twice, does nothing because timer is null.
        if(timer!=null)
        {
            timer.cancel();
            timer=null;
            running=false;
        }
    }
    
    final void runTask()
    {
        System.out.println("TASK:"+this.taskName+"==>"+this.sqlText);
        // Only AppException is caught and printed. Timer's thread stops for good if run lets any
        // other exception escape.
        try
        {
            session.executeSql("select "+this.sqlText);
        }
        catch (AppException ex)
        {
            ex.printStackTrace();
        }  
    }
}
