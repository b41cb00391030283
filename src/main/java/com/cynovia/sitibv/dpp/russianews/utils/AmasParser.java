/*
 * Parses a JSON permission response into MasterAccount objects with Jackson's streaming parser.
 * parsePermissionResponse opens the parser and hands it to a chain of private readers. The masters
 * array is read one account at a time, and each account's publications, permissions and _links
 * values go to helper methods. Each helper starts with the parser on the opening token of its
 * value and leaves it on the matching closing token. Entities are built through the injected
 * EntityFactory, and objects lacking an id or title are dropped.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount;
import com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides parsing for AMAS service responses
 */
@Singleton
public class AmasParser {

    /** JSON factory injected by Dagger */
    @Inject
    JsonFactory _jsonFactory;
    
    /** Entity factory injected by Dagger */
    @Inject
    EntityFactory _entityFactory;
    
    @Inject
    public AmasParser() {
    }

    /**
     * Returns a list, possibly empty, on success. JSON syntax errors are logged and rethrown as a
     * plain IOException carrying the parser's message, while other IOExceptions from the stream
     * pass through unchanged.
     */
    public ArrayList<MasterAccount> parsePermissionResponse(InputStream response) throws IOException 
    {
        ArrayList<MasterAccount> accounts = null;
        JsonParser jp = null;
        
        try 
        {
            jp = _jsonFactory.createParser(response);
            // Moves onto the root token, expected to be the opening brace, so the reader below
            // starts from inside the object.
            jp.nextToken();
            accounts = _parsePermissionResponse(jp);
            jp.close();
        }
        catch (JsonParseException jpex) 
        {
            DpsLog.d(DpsLogCategory.PARSING, jpex);
            throw new IOException("Json parsing error : " + jpex.getMessage());
        }
        finally 
        {
            if (jp != null) 
            {
                // Errors on close are swallowed so they cannot mask the result or an exception
                // already being thrown.
                try { jp.close(); } catch(IOException e) { }
            }
        }
        
        return accounts;
    }
    
    /**
     * Only the first field of the root object is examined; if its name is not "masters" the result
     * is empty. Example: {"masters":[{"id":"1","title":"A"}]} yields one account whose permissions
     * and publications are null.
     */
    private ArrayList<MasterAccount> _parsePermissionResponse(JsonParser jp) throws IOException {
        ArrayList<MasterAccount> accounts = new ArrayList<MasterAccount>();

        jp.nextToken();
        if ("masters".equals(jp.getText()))
        {
            // Steps onto the array's opening bracket; each loop pass then moves onto an account's
            // opening brace or onto the closing bracket.
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_ARRAY) 
            {
                // object start
                String id = null;
                String title = null;
                ArrayList<PreflightPublication> publications = null;
                ArrayList<String> permissions = null;

                while (jp.nextToken() != JsonToken.END_OBJECT) 
                {
                    JsonToken token = jp.getCurrentToken();
                    
                    if (token == JsonToken.FIELD_NAME) 
                    {
                        String fieldname = jp.getCurrentName();
                        // Advances to the field's value so each branch reads or skips it starting
                        // from its first token.
                        jp.nextToken();
                        if ("id".equals(fieldname)) 
                        {
                            id = jp.getText();
                        } 
                        else if ("title".equals(fieldname)) 
                        {
                            title = jp.getText();
                        } 
                        else if ("permissions".equals(fieldname)) 
                        {
                            permissions = _parsePermissions(jp);
                        } 
                        else if ("publications".equals(fieldname)) 
                        {
                            publications = _parsePublications(jp);
                        } 
                        else
                        {
                            // For a scalar value skipChildren does nothing; for an object or array
                            // it moves to the matching close, so the next nextToken sees the
                            // following field.
                            jp.skipChildren();
                        }
                    }
                    else if (token == JsonToken.START_ARRAY)
                    {
                        // Skips any nested value reached without a preceding field name, keeping
                        // the walk aligned with the account's closing brace.
                        jp.skipChildren();
                    }
                    else if (token == JsonToken.START_OBJECT)
                    {
                        jp.skipChildren();
                    }
                    
                    // object end
                }

                // An account needs both id and title; permissions and publications are passed on
                // as null when absent.
                if ((id != null) && (title != null))
                {
                    accounts.add(_entityFactory.createMasterAccount(id, title, permissions, publications));
                }
                
            }
        }
        
        return accounts;
    }
    
    /**
     * Expects the parser on the publications array's opening bracket and returns on its closing
     * bracket; each element is read as an object.
     */
    private ArrayList<PreflightPublication> _parsePublications(JsonParser jp) throws IOException
    {
        ArrayList<PreflightPublication> publications = new ArrayList<PreflightPublication>();
        
        while (jp.nextToken() != JsonToken.END_ARRAY)
        {
            //object start
            String id = null;
            String title = null;
            String name = null;
            ArrayList<String> permissions = null;
            Map<String, String> links = null;
            
            while (jp.nextToken() != JsonToken.END_OBJECT) 
            {
                JsonToken token = jp.getCurrentToken();
                
                if (token == JsonToken.FIELD_NAME) 
                {
                    String fieldname = jp.getCurrentName();
                    jp.nextToken();
                    if ("id".equals(fieldname)) 
                    {
                        id = jp.getText();
                    } 
                    else if ("title".equals(fieldname)) 
                    {
                        title = jp.getText();
                    } 
                    else if ("name".equals(fieldname)) 
                    {
                        name = jp.getText();
                    } 
                    else if ("permissions".equals(fieldname)) 
                    {
                        permissions = _parsePermissions(jp);
                    } 
                    else if ("_links".equals(fieldname))
                    {
                        links = _parseLinks(jp);
                    } 
                    else
                    {
                        jp.skipChildren();
                    }
                }
                else if (token == JsonToken.START_ARRAY)
                {
                    jp.skipChildren();
                }
                else if (token == JsonToken.START_OBJECT)
                {
                    jp.skipChildren();
                }

            }
            
            if (id != null && title != null)
            {
                // Only the href of the "producer" relation is kept; it is null when _links is
                // absent or has no producer entry.
                publications.add(_entityFactory.createPreflightPublication(id, title, name, links != null ? links.get("producer") : null, permissions));
            }
        }
        
        return publications;
    }
    
    /**
     * Expects the parser on the _links opening brace, with each relation mapped to an object
     * holding an href. Example: {"producer":{"href":"u"},"self":{}} gives {producer=u}, since
     * relations without an href are left out; a repeated relation name keeps the last href.
     */
    private Map<String,String> _parseLinks(JsonParser jp) throws IOException {

        Map<String,String> links = new HashMap<String, String>();
        
        while(jp.nextToken() != JsonToken.END_OBJECT)
        {
            // obj start
            String relation = jp.getCurrentName();
            String href = null;
            
            // Moves from the relation name onto its object's opening brace.
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_OBJECT)
            {
                // obj start
                String fieldname = jp.getCurrentName();
                jp.nextToken();
                if ("href".equals(fieldname))
                {
                    href = jp.getText();
                }
                else
                {
                    jp.skipChildren();
                }
                // obj end   
            }
            
            if (href != null)
            {
                links.put(relation, href);
            }
            
            // obj end   
        }
        
        return links;
    }

    /**
     * Called on an array's opening bracket; only string elements are collected, so ["read",1,null]
     * gives [read].
     */
    private ArrayList<String> _parsePermissions(JsonParser jp) throws IOException 
    {
        ArrayList<String> permissions = new ArrayList<String>();
        
        while (jp.nextToken() != JsonToken.END_ARRAY)
        {
            JsonToken token = jp.getCurrentToken();
            if (token == JsonToken.VALUE_STRING) 
            {
                permissions.add(jp.getValueAsString());
            }
        }

        return permissions;
    }
}
