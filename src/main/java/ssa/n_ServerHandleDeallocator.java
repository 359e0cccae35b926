/*
 * Frees native statement and connection handles on one background daemon thread rather than on the
 * caller's thread. The two static deallocate methods start the thread on first use and add a
 * handle record to the shared fillqueue under queue_mutex. They wake the thread once the queue
 * reaches the threshold; otherwise the thread wakes when its timed wait ends. The thread swaps the
 * filled queue for an empty one under the lock and frees the taken handles after releasing it.
 */
package ssa;

import java.util.Enumeration;
import java.util.Vector;

import solid.ssc.SolidServerControl;

public final class n_ServerHandleDeallocator extends Thread
{
  /**
   * Created lazily under queue_mutex by either deallocate method, so at most one thread is
   * started.
   */
  private static n_ServerHandleDeallocator deallocator = null;
  private static Object queue_mutex = new Object();
  private static int dealloc_timeout_ms = 10000; // default is 10 seconds
  private static int notify_queue_threshold = 8;  
  private Vector fillqueue = new Vector();
  private boolean running = false;
        
  private n_ServerHandleDeallocator() {
    super("Solid Deallocator Thread");
  }
  
  public void run() {

    Vector deallocatequeue = null;
        
    long status = 0;
    // On failed registration run returns at once, and queued handles are not freed.
    if ((status = SolidServerControl.registerThread()) != 0)
    {
      // The thread cannot be registered!
      // The thread cannot be started!
      return;
    }
      
    deallocatequeue = new Vector();
    
    running = true;
    
    while (running)
    {
      synchronized (queue_mutex)
      {        
	try {
	  // The timeout is re-read on each pass, so a new period applies from the next wait, and 0
	  // waits until notified. A notify sent before the thread waits is lost, but the timed wait
	  // still collects the queue.
	  queue_mutex.wait(dealloc_timeout_ms);
	} catch (Exception e) {
	  // Interrupted; check the queue anyway
	}

	if (fillqueue.size() > 0)
	{
	  // Woken at the threshold or at the end of the period: take the queue over for deallocation
	  
	  deallocatequeue = fillqueue;
	  // Producers keep adding to the new Vector while this batch is freed outside the lock.
	  fillqueue = new Vector();
	}
      }
      if (deallocatequeue != null)
      {
	deallocateHandles(deallocatequeue);
	deallocatequeue = null;
      }
    }

    status = SolidServerControl.unregisterThread();
		
    if (status != 0)
    {
      // The thread cannot be UNregistered!
    }
  }

  private synchronized void deallocateHandles(Vector deallocatequeue)
  {
    Object message = null;
    long handle = 0;
    
    for (Enumeration v = deallocatequeue.elements(); v.hasMoreElements();)
    {
      message = v.nextElement();
      
      if (message instanceof n_StmtHandle)
      {
	handle = ((n_StmtHandle)message).stmthandle;  
	if (handle != 0)
	{
	  try {
	    // The shared status lock keeps the connected check and the free together, so a statement
	    // is freed only while its connection is open.
	    synchronized (((n_Handle)message).connection_status)
	    {
	      if (((n_Handle)message).connection_status.isConnected())
	      {
		n_Stmt.nativecall_SSAFreeStmt(handle, SSA.SSA_FREESTMT_DROP);
	      }
	    }		      
	  } catch (SsaException e)
	  {
	    // Continue with the remaining handles.
	  }
	}
      } 
      else if (message instanceof n_DbcHandle)
      {
	handle = ((n_DbcHandle)message).dbchandle;
	if (handle != 0)
	{
	  try {
	    synchronized (((n_Handle)message).connection_status)
	    {	      
	      if (((n_Handle)message).connection_status.isConnected())
	      {
		((n_DbcHandle)message).connection_status.setStatus(false);
		// Statements queued with the same status object are skipped after this point because the
		// status is already set to disconnected. The environment handle is freed after its
		// connection.
		n_Dbc.nativecall_SSAFreeConnect(handle);
		handle = ((n_DbcHandle)message).envhandle;
		if (handle != 0)
		{
		  n_Dbc.nativecall_SSAFreeEnv(handle);
		}
	      }
	    }
	  } catch (SsaException e)
	  {
	    // Continue with the remaining handles.
	  }
	}
      }
    }
  }

  public static void deallocateDbcHandle(n_ConnectionStatus connection_status,
					 long envhandle,
					 long dbchandle)
  {
    synchronized (queue_mutex)
    {
      if (deallocator == null)
      {
	deallocator = new n_ServerHandleDeallocator();
	deallocator.setDaemon(true);
	deallocator.start();
      }
      deallocator.fillqueue.add(new n_DbcHandle(connection_status, envhandle, dbchandle));
      // With the default threshold of 8, the eighth pending handle wakes the thread early.
      if (deallocator.fillqueue.size() >= notify_queue_threshold)
	queue_mutex.notify();
    }
  }

  public static void deallocateStmtHandle(n_ConnectionStatus connection_status, long stmthandle)
  {
    synchronized(queue_mutex)
    {
      if (deallocator == null)
      {
	deallocator = new n_ServerHandleDeallocator();
	deallocator.setDaemon(true);
	deallocator.start();
      }
      deallocator.fillqueue.add(new n_StmtHandle(connection_status, stmthandle));
      if (deallocator.fillqueue.size() >= notify_queue_threshold)
	queue_mutex.notify();
    }
  }
  
  public static void setDeallocationPeriod(int deallocpol_period_ms)
  {
    synchronized (queue_mutex)
    {
      dealloc_timeout_ms = deallocpol_period_ms;
    }      
  }

  public static void setNotifyQueueThreshold(int deallocator_notify_queue_threshold)
  {
    synchronized (queue_mutex)
    {
      notify_queue_threshold = deallocator_notify_queue_threshold;
    }     
  }  
}
