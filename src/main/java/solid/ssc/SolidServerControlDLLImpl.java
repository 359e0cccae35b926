package solid.ssc;

final class SolidServerControlDLLImpl
{
    /**
     * Trace constant
     */
    private static final boolean DEBUG = false;

    /**
     * Holds a pointer to the native server handle
     */
    private long c_serverhandle_ptr = 0L;

    /**
     * Loads the native accelerator (server dynamic link library)
     */
    static
    {
        System.loadLibrary(SolidServerControl.getAcceleratorDllName());
    }

    /**
     * Creates a new SSC implementation
     */
    protected SolidServerControlDLLImpl()
    {
    }

    protected long startServer(String argv[], long runflags)
    {
        return (nativeStartServer(argv, runflags));
    }

    protected long stopServer(int runflags)
    {
        return (nativeStopServer(c_serverhandle_ptr, runflags));
    }

    protected long registerThread()
    {
        if (c_serverhandle_ptr != 0L)
            return(nativeRegisterThread(c_serverhandle_ptr));
        else
            return(SolidServerControl.SSC_INVALID_HANDLE); // Server handle is invalid
        
    }

    protected long unregisterThread()
    {
        if (c_serverhandle_ptr != 0L)
            return(nativeUnregisterThread(c_serverhandle_ptr));
        else
            return(SolidServerControl.SSC_INVALID_HANDLE); // Server handle is invalid
    }

    //**********************************************************************
    //	Native methods implemented in the server library
    //**********************************************************************

    protected native long nativeStartServer(String argv[], long runflags);

    protected native long nativeStopServer(long c_serverhandle, int runflags );

    protected native long nativeRegisterThread(long c_serverhandle);

    protected native long nativeUnregisterThread(long c_serverhandle);

}
