package solid.ssc;

import java.io.PrintStream;

/**
* <p>Class for controlling Solid embedded server from
* a java application.</p>
*
*/
public final class SolidServerControl
{
    /** Embedded server function call was successful */
    public static final int SSC_SUCCESS		          = 0;
    /** Embedded server error. Look data for error code */
    public static final int SSC_ERROR		          = 1;
    /** Server startup was aborted by user */
    public static final int SSC_ABORT	              = 2;
    /** Server stopped or startup finished */
    public static final int SSC_FINISHED              = 3;
    /** This callback function return value prevents
      * server from stopping or turning to or from netcopy mode. */
    public static final int SSC_CONT                  = 4;

    /** Server callout function returns SSC_CONTINUE if
      * openCallOut() is called when there exist connections to the server */
    public static final int SSC_CONNECTIONS_EXIST     = 5;
    /** Server callout function returns SSC_UNFINISHED_TASKS if
      * terminateCallOut() is called and there exits connections to the server */
    public static final int SSC_UNFINISHED_TASKS      = 6;
    /** This SSC handle is not initialized or illegal,
      * for example after server has been stopped */
    public static final int SSC_INVALID_HANDLE        = 7;
    /** Evaluation time or user license limit has been exceeded */
    public static final int SSC_INVALID_LICENSE       = 8;
    /** No server database file */
    public static final int SSC_NODATABASEFILE        = 9;
    /** Server is not running */
    public static final int SSC_SERVER_NOTRUNNING     = 10;
    /** Server is running, no other information available */
    public static final int SSC_INFO_SERVER_RUNNING   = 11;
    /** Server is in netcopy mode so normal operations have been disabled */
    public static final int SSC_SERVER_INNETCOPYMODE  = 12;
    /** Cannot open the server database file */
    public static final int SSC_DBOPENFAIL       = 13;
    /** Cannot connect to server database */
    public static final int SSC_DBCONNFAIL       = 14;
    /** Database test failed */
    public static final int SSC_DBTESTFAIL       = 15;
    /** Database can't be fixed using fix files */
    public static final int SSC_DBFIXFAIL        = 16;
    /** Database must be converted by newer server */
    public static final int SSC_MUSTCONVERT      = 17;
    /** Database already exists */
    public static final int SSC_DBEXIST          = 18;
    /** Database was not created */
    public static final int SSC_DBNOTCREATED     = 19;
    /** Database creation failed */
    public static final int SSC_DBCREATEFAIL     = 20;
    /** Can't open connection to server using specified communication method */
    public static final int SSC_COMINITFAIL      = 21;
    /** Can't initialize specified communication method */
    public static final int SSC_COMLISTENFAIL    = 22;
    /** Server service operation failed */
    public static final int SSC_SERVICEFAIL      = 23;
    /** Illegal command line parameters */
    public static final int SSC_ILLARGUMENT      = 24;
    /** Can't change server working directory */
    public static final int SSC_CHDIRFAIL        = 25;
    /** Can't open server input dump file */
    public static final int SSC_INFILEOPENFAIL   = 26;
    /** Can't open server output dump file */
    public static final int SSC_OUTFILEOPENFAIL  = 27;
    /** SSC service client connect failed */
    public static final int SSC_SRVCONNFAIL      = 28;
    /** SSC initialize error */
    public static final int SSC_INITERROR        = 29;

    /**
     * Embedded server is starting (loading)
     */
    public static final int SSC_STATE_OPEN		  = 1;
    /**
     * Embedded server is loaded, prefetch prepare is active (if enabled)
     */
    public static final int SSC_STATE_PREFETCH	  = 2;




    /**
    * <p>Holds singleton native library wrapper object.</p>
    */
    private static SolidServerControlDLLImpl serverDLL = null;

    /** Name of the dynamic library holding embedded Solid server */
    private static final String dllName = "ssolidac60";

    /**
    * <p>Holds the singleton instance of SSC (Solid Server Control)</p>
    */
    private static SolidServerControl _instance = null;

    /**
     * Print stream for all SSC messages
     */
    private static PrintStream out = null;

    private static Thread sdHook = null;

    private static int state = -1;
    public static final boolean DEBUG = false;


    /**
    * <p>Allow only one instance of SSC in the JVM.</p>
    * @return SolidServerControl this SSC instance
    * @exception SolidServerInitializationError if native
    *            Accelerator library is missing.
    */
    public static SolidServerControl instance() throws SolidServerInitializationError
    {
        if (_instance == null)
        {
             out = null;
             _instance = new SolidServerControl(null);
        }
        return (_instance);
    }


    /**
    * <p>Allow only one instance of SSC in the JVM.</p>
    * @param logstream Stream for redirecting all SSC messages.
    * @return SolidServerControl this SSC instance
     * @exception SolidServerInitializationError if the runtime was unable
                               to load dynamic library 'ssolidac60'.
    */
    public static SolidServerControl instance(PrintStream logstream) throws SolidServerInitializationError
    {
        if (_instance == null)
        {
            out = logstream;
            _instance = new SolidServerControl(out);
        }
        return (_instance);
    }

    /**
     * Sets the stream where messages are printed
     */
    public static void setOutStream(PrintStream logstream)
    {
        out = logstream;
    }

    /**
     * @return The stream where messages are printed
     */
    public static PrintStream getOutStream()
    {
        return out;
    }

    public static long startServer(String argv[], long runflags)
    {
        long retval = 0L;
        if (serverDLL != null)
        {
            if (argv != null)
            {
                for (int i = 0; i < argv.length; i++)
                {
                    println("SolidServerControl: startServer: argv["
                                + i + "]='" + argv[i].toString() + "'");
                }
            }
            else
            {
                println("SolidServerControl: startServer: argv = [null]");
            }
            println("SolidServerControl: startServer: runflags = 0x"
                                                    + Long.toHexString(runflags));
            retval = serverDLL.startServer(argv, runflags);
            println("SolidServerControl: startServer retval = '"
                        + mapSSCRetValToString(retval) + "'");
            if (retval == SSC_SUCCESS)
            {
                state = SSC_STATE_OPEN;

                sdHook = new Thread("Solid Shutdown Hook")
                {
                    public void run()
                    {
                        stopServer(-1);
                    }
                };

                try
                {
                    Runtime.getRuntime().addShutdownHook(sdHook);
                }
                catch (IllegalArgumentException ille) {}
                catch (IllegalStateException ise) {}
                catch (SecurityException se) {}
            }
        }
        return retval;
    }

    public static long stopServer(int runflags)
    {
        long retval = 0L;

        if (state != SSC_STATE_OPEN)
            return retval;

        if (serverDLL != null)
        {
            println("SolidServerControl: stopServer: runflags = 0x"
                                        + Long.toHexString(runflags));

            retval = serverDLL.stopServer(runflags);
            println("SolidServerControl: stopServer: retval = '"
                            + mapSSCRetValToString(retval) + "'");
            if (retval == SSC_SUCCESS)
            {
                state = -1;
                if (sdHook != null)
                {
                    try
                    {
                        Runtime.getRuntime().removeShutdownHook(sdHook);
                        sdHook = null;
                    }
                    catch (IllegalStateException ise) {}
                    catch (SecurityException se) {}
                }
            }
            return retval;
        }
        else
        {
            return retval;
        }
    }
    public static long registerThread()
    {
        long retval = 0L;

        if (state != SSC_STATE_OPEN)
            return retval;

        if (serverDLL != null)
        {
            retval = serverDLL.registerThread();
            println("SolidServerControl: registerThread retval = '"
                                            + mapSSCRetValToString(retval) + "'");
            return retval;
        }
        else
        {
            return retval;
        }
    }
    public static long unregisterThread()
    {
        long retval = 0L;
        if (state != SSC_STATE_OPEN)
            return retval;
        if (serverDLL != null)
        {
            retval = serverDLL.unregisterThread();
            println("SolidServerControl: unregisterThread retval = '"
                                            + mapSSCRetValToString(retval) + "'");
            return retval;
        }
        else
        {
            return retval;
        }
    }
    public static int getState()
    {
        return state;
    }


    public static String getAcceleratorDllName()
    {
        return dllName;
    }

    protected void finalize()
    {
        if (state == SSC_STATE_OPEN)
        {
            serverDLL.stopServer(-1);
        }
    }
    /**
     * Prints a message to the SSC output stream, if one is set
     * @param msg Message to be printed
     */
    protected static void println(String msg)
    {
        if (out != null)
            out.println(msg);
    }

    /**
     * Native probe used to check whether the server library is already linked.
     */
    private native void nativecall_checkServer();

    /**
     * Maps a SSC return value to a readable string
     * @param retval SSC return value
     * @return Readable error string, for unknown value "UNKNOWN RETURN CODE".
     */
    private static String mapSSCRetValToString(long retval)
    {
        String retstr = null;
        switch((int)retval)
        {
            case SSC_SUCCESS:
                retstr = "SSC_SUCCESS";
                break;
            case SSC_ERROR:
                retstr = "SSC_ERROR";
                break;
            case SSC_ABORT:
                retstr = "SSC_ABORT";
                break;
            case SSC_FINISHED:
                retstr = "SSC_FINISHED";
                break;
            case SSC_CONT:
                retstr = "SSC_CONT";
                break;
            case SSC_CONNECTIONS_EXIST:
                retstr = "SSC_CONNECTIONS_EXIST";
                break;
            case SSC_UNFINISHED_TASKS:
                retstr = "SSC_UNFINISHED_TASKS";
                break;
            case SSC_INVALID_HANDLE:
                retstr = "SSC_INVALID_HANDLE";
                break;
            case SSC_INVALID_LICENSE:
                retstr = "SSC_INVALID_LICENSE";
                break;
            case SSC_NODATABASEFILE:
                retstr = "SSC_NODATABASEFILE";
                break;
            case SSC_SERVER_NOTRUNNING:
                retstr = "SSC_SERVER_NOTRUNNING";
                break;
            case SSC_INFO_SERVER_RUNNING:
                retstr = "SSC_INFO_SERVER_RUNNING";
                break;
            case SSC_SERVER_INNETCOPYMODE:
                retstr = "SSC_SERVER_INNETCOPYMODE";
                break;
            case SSC_DBOPENFAIL:
                retstr = "SSC_DBOPENFAIL";
                break;
            case SSC_DBCONNFAIL:
                retstr = "SSC_DBCONNFAIL";
                break;
            case SSC_DBTESTFAIL:
                retstr = "SSC_DBTESTFAIL";
                break;
            case SSC_DBFIXFAIL:
                retstr = "SSC_DBFIXFAIL";
                break;
            case SSC_MUSTCONVERT:
                retstr = "SSC_MUSTCONVERT";
                break;
            case SSC_DBEXIST:
                retstr = "SSC_DBEXIST";
                break;
            case SSC_DBNOTCREATED:
                retstr = "SSC_DBNOTCREATED";
                break;
            case SSC_DBCREATEFAIL:
                retstr = "SSC_DBCREATEFAIL";
                break;
            case SSC_COMINITFAIL:
                retstr = "SSC_COMINITFAIL";
                break;
            case SSC_COMLISTENFAIL:
                retstr = "SSC_COMLISTENFAIL";
                break;
            case SSC_SERVICEFAIL:
                retstr = "SSC_SERVICEFAIL";
                break;
            case SSC_ILLARGUMENT:
                retstr = "SSC_ILLARGUMENT";
                break;
            case SSC_CHDIRFAIL:
                retstr = "SSC_CHDIRFAIL";
                break;
            case SSC_INFILEOPENFAIL:
                retstr = "SSC_INFILEOPENFAIL";
                break;
            case SSC_OUTFILEOPENFAIL:
                retstr = "SSC_OUTFILEOPENFAIL";
                break;
            case SSC_SRVCONNFAIL:
                retstr = "SSC_SRVCONNFAIL";
                break;
            case SSC_INITERROR:
                retstr = "SSC_INITERROR";
                break;
            default:
                retstr = "UNKNOWN RETURN CODE";
                break;
        }
        return retstr;
    }


    /**
     * Creates a new SSC instance.
     * Checks that the native server library can be loaded.
     * @param out Output stream
     */
    private SolidServerControl(PrintStream out)
		throws SolidServerInitializationError
    {
        super();
        /*
         * Try to call a method from the library. If the call fails,
         * the library is loaded through the DLL wrapper class.
         */
        try
        {
            nativecall_checkServer();
        }
        catch (UnsatisfiedLinkError ule)
        {
            println("SolidServerControl: Loading dynamic library 'ssolidac60'");

            try
            {
                serverDLL = new SolidServerControlDLLImpl();
            }
            catch (UnsatisfiedLinkError ule2)
            {
                println(
                    "SolidServerControl: JVM could not load Solid server library 'ssolidac60'."
                    );
                println(
                    "SolidServerControl: Make sure you have -Djava.library.path set the directory containing dynamically loadable 'ssolidac60' library." 
                    );
                throw new SolidServerInitializationError(
                        "SolidServerControl initialization failed - dynamic library 'ssolidac60' not found!"
                        );
            }
        }
    }
    /**
     * Dummy for testing
     */
    public static void main(String[] args)
    {
    }
}
