/*
 * Feeds named tasks to a worker through a LinkedList that serves both as the queue and as the
 * lock. The constructor starts the single TaskWorker. enqueue changes the queue under that lock
 * and then calls notify to wake a thread waiting on it.
 */
package com.dalralio.bookmanager.active;

import java.util.LinkedList;

public class TaskDispatcher
{

    public TaskDispatcher()
    {
        stopped = false;
        threadCount = 1;
        taskQueue = new LinkedList();
        workers = new TaskWorker[1];
        for(int i = 0; i < threadCount; i++)
        {
            workers[i] = new TaskWorker(this, (byte)0);
            workers[i].start();
        }

    }

    /**
     * AtLast appends and AtFirst prepends. ClearOther drops every pending task first.
     * ClearSelfSame removes an equal task so the new one goes to the end. NotRepeat appends only
     * when no equal task is queued. Equality comes from NamedTask's equals.
     */
    public final void enqueue(NamedTask namedtask, RefreshType refreshtype)
    {
        synchronized(taskQueue)
        {
            if(com.dalralio.bookmanager.active.RefreshType.AtLast == refreshtype)
                taskQueue.addLast(namedtask);
            else
            if(com.dalralio.bookmanager.active.RefreshType.AtFirst == refreshtype)
                taskQueue.addFirst(namedtask);
            else
            if(com.dalralio.bookmanager.active.RefreshType.ClearOther == refreshtype)
            {
                taskQueue.clear();
                (taskQueue).add(namedtask);
            } else
            if(com.dalralio.bookmanager.active.RefreshType.ClearSelfSame == refreshtype)
            {
                taskQueue.remove(namedtask);
                (taskQueue).add(namedtask);
            } else
            if(com.dalralio.bookmanager.active.RefreshType.NotRepeat == refreshtype && !taskQueue.contains(namedtask))
                (taskQueue).add(namedtask);
            taskQueue.notify();
        }
    }

    static final String TAG = TaskDispatcher.class.getSimpleName();
    boolean stopped;
    private final int threadCount;
    final LinkedList taskQueue;
    private final TaskWorker workers[];

}
