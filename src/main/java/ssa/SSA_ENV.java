package ssa;

import java.sql.DriverManager;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The SSA_ENV class contains everything SSA provides.
 * An instance of the class must be allocated before
 * any other operation is performed.
 *
 * The SSA_ENV is used to allocate a new database connection.
 * To allocate a new connection use {@link SSA_ENV#AllocConnect() AllocConnect()}.
 *
 * @see SSA
 * @see SSA_DBC
 */
public final class SSA_ENV extends Thread
{
    private static volatile SSA_ENV env=null;
    private String s_mutex;

    private Vector drops;

    private boolean running = false;
    static synchronized SSA_ENV getENV() throws SsaException
    {
        if (env==null)
        {
            SSA_ENV e=new SSA_ENV();
            e.s_mutex = new String("envmutex");
            e.setDaemon(true);
            e.start();
            env=e;
        }
        return(env);
    }

    public void run()
    {
        running = true;
        while(running)
        {
            synchronized(s_mutex)
            {
                try
                {
                    s_mutex.wait(5000);
                }
                catch (Exception e)
                {
                }
                int sz=drops.size();
                for (int i=0;i<sz;i++)
                {
                    s_StmtDrop drop = (s_StmtDrop)drops.get(i);
                    drop.dbc.dropstmt(drop.stmtid);
                }
                drops.removeAllElements();
            }
        }
    }

    static void DropStatement(s_StmtDrop drop)
    {
        if (env==null)
        {
            try{getENV();}
            catch (SsaException sdlex){}
        }
        synchronized(env.s_mutex)
        {
            env.drops.add(drop);
            env.s_mutex.notify();
        }
    }


    SSA_ENV()
    {
        drops=new Vector();
    }
    /**
     * Checks if tracing is active,
     * i.e. If writers are set for tracing.
     */
    static boolean traceif()
    {
        if ((DriverManager.getLogStream() != null)||(DriverManager.getLogWriter() != null))
            return(true);
        return(false);
    }

    /**
     * Prints a message on trace-device.
     * Printing occurs only if tracing is active,
     * i.e tracing is set by {@link java.sql.DriverManager#setLogWriter(java.io.PrintWriter) setLogWriter()} method.
     * @param level Trace level, only levels below 1 are printed
     * @param uid User ID or -1
     * @param stmtid Statement ID or -1
     * @param msg Message to be printed
     * @param sql SQL text to be printed or null
     */
    public static void println(int level,int uid, int stmtid,String msg,String sql)
    {
        if (level>=1) return;
        if ((DriverManager.getLogStream() != null)||(DriverManager.getLogWriter() != null))
        {
            Date dt=new Date(System.currentTimeMillis());
            String tid = Thread.currentThread().getName();
            if (tid == null) tid = "null";
			String s=DateFormat.getDateTimeInstance().format(dt);
            if (uid>=0) s+=":uid "+uid;
            if (stmtid>=0) s+=":stmtid "+stmtid;
            DriverManager.println(s+":thr "+tid+":"+msg);
            if(sql != null)
            	DriverManager.println("SQL:"+sql);
        }
    }


    /**
     * Allocates a new SSA_DBC object from SSA_ENV
     * SSA_DBC contains data which
     * describes one database connection used to attach one Solid database.
     *
     * This method does not actually create a connection,
     * it creates the connection object.
     *
     * @return SSA_DBC returned SSA_DBC contains a relative thread-wise
     *                 user-id value which is used during the whole connection
     * @see    SSA_DBC  SSA_DBC interface
     * @throws          SsaException
     *
     *
     */
	static SSA_DBC AllocConnect() throws SsaException
	{
		return(new s_Dbc());
	}

    /**
     * Returns an object containing the environments property list.
     *
     * @return An instance of SSA_PROP containing
     * the environments properties.
     * @see    SSA_PROP SSA_PROP interface
     * @see	 	SSA_PROP
     */
	SSA_PROP GetEnvPropertyList() throws SsaException
    {
		return(null);
	}
}
