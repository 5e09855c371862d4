package com.daldalia;

// Wrapper for exceptions thrown by this project.
// The libraries used by this project can throw any number of exceptions, so this class wraps
// them all into one.  Callers only need to worry about this exception (or the nested exception
// accessed via ex.getCause()).
public class SawtoothException extends Exception
{
    public SawtoothException( String message )
    {
        this( message, null );
    }
    
    /**
     * The cause may be null when no underlying exception exists. getCause() then returns null.
     */
    public SawtoothException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
