/*
 * Keeps one respondent's fields as name-to-value strings, plus an alphanumeric respondent number
 * held apart from them. DatFileWriter iterates the fields and reads header values through
 * dataExists and getData.
 */
package com.daldalia.ssiweb;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// One respondent's data:  field names and their values, kept in the order they were added.
public class RespondentRecord implements Iterable<Map.Entry<String, String>>
{
    private final Map<String, String> data = new LinkedHashMap<>();
    /**
     * Held outside the map, so iteration never yields it.
     */
    private String alphaRespNum;
    
    public void addData( String fieldName, String value )
    {
        // Adding a name again replaces its value but keeps its first position.
        data.put( fieldName, value );
    }
    
    public void addData( String fieldName, int value )
    {
        addData( fieldName, String.valueOf( value ) );
    }
    
    public String getData( String fieldName )
    {
        // Gives null for an absent name, so use dataExists to tell absence from a stored null.
        return data.get( fieldName );
    }
    
    public boolean dataExists( String fieldName )
    {
        return data.containsKey( fieldName );
    }
    
    public void setAlphaRespNum( String alphaRespNum )
    {
        this.alphaRespNum = alphaRespNum;
    }
    
    public String getAlphaRespNum()
    {
        return alphaRespNum;
    }
    
    public Iterator<Map.Entry<String, String>> iterator()
    {
        return data.entrySet().iterator();
    }
}
