package com.ixnenor.odoo.android.rpc;

import android.util.Log;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Odoo XML RPC client helper class.
 * Facilitates using XML RPC to access Odoo models.
 */
public class OdooXmlRpcClient
{
    private String      serverUrl;
    private URL         commonUrl;
    private URL         objectUrl;
    private String      database;
    private String      user;
    private Integer     userId;
    private String      password;
    private boolean     loggedIn;

    /**
     * Sent as the empty fourth argument of 'authenticate'.
     */
    private static final Map    emptyMap = new HashMap();
    private static final Object[]    emptyObjectArray = new Object[0];

    /** Initialise a connection to an Odoo XML RPC server.
     * The login procedure is made separately.
     * @param serverUrl The server URL.
     * @param database The database name to use.
     * @param user The user login.
     * @param uid A user identification
     * @param password The user password, or API key.
     * @param loggedIn The user logged in status
     */
    public OdooXmlRpcClient(String serverUrl, String database, String user, Integer uid, String password, Boolean loggedIn)
            throws MalformedURLException
    {
        this.serverUrl = serverUrl;
        this.commonUrl = new URL(String.format("%s/xmlrpc/2/common", serverUrl));
        this.objectUrl = new URL(String.format("%s/xmlrpc/2/object", serverUrl));
        this.database = database;
        this.user = user;
        this.userId = uid;
        this.password = password;
        // Unboxed into a primitive, so a null loggedIn throws NullPointerException.
        this.loggedIn = loggedIn;
    }

    /** Initialise a connection to an Odoo XML RPC server.
     * The login procedure is made separately.
     * @param serverUrl The server URL.
     * @param database The database name to use.
     * @param user The user login.
     * @param password The user password, or API key.
     */
    public OdooXmlRpcClient(String serverUrl, String database, String user, String password)
            throws MalformedURLException
    {
        // -1 stands for no user id until login() succeeds.
        this(serverUrl, database, user, -1, password, false);
    }

    /** Initialise a connection to an Odoo XML RPC server and mark as logged in.
     * The login procedure is made outside this class.
     * @param serverUrl The server URL.
     * @param database The database name to use.
     * @param uid The user id.
     * @param password The user password, or API key.
     */
    public OdooXmlRpcClient(String serverUrl, String database, Integer uid, String password) throws MalformedURLException {
        // The login is left empty, so calling login() on this client would authenticate with an
        // empty user; the given uid is used as is.
        this(serverUrl, database, "", uid, password, true);
    }

    /**
     * @return The server URL.
     */
    public String serverUrl() {
        return serverUrl;
    }

    /**
     * @return The database used.
     */
    public String database() {
        return database;
    }

    /**
     * @return The user login used.
     */
    public String user() {
        return user;
    }

    /**
     * @return The user identification.
     */
    public Integer uid() { return userId; }

    /**
     * @return The user password.
     */
    public String password() {
        return password;
    }

    /**
     * @return The user logged in status.
     */
    public Boolean isLoggedIn() { return loggedIn; }

    public static Object[] asArray(Object... contents) {
        return contents;
    }

    /** Returns the server version.
     * Makes a call to 'version' on the common endpoint.
     * @return The server version string.
     */
    public String getVersion() throws RpcException {
        // A new client per call; no connection state is kept between calls.
        XMLRPCClient client = new XMLRPCClient(commonUrl);
        String ver = null;
        try {
            // The server answers a struct of version details; its 'server_version' is the version string.
            ver = (String)((Map)client.call("version")).get("server_version");
        }
        catch (XMLRPCException e) {
            throw new RpcException("Failed while calling method 'version'", e);
        }
        return ver;
    }

    /** Login to the Odoo server.
     * Initiates a login sequence with the provided user and password.
     * @return The user identification.
     */
    public Integer login() throws RpcException {
        XMLRPCClient client = new XMLRPCClient(commonUrl);
        // Reset first so a failed or throwing authenticate leaves the client logged out, never
        // holding a stale id.
        userId = -1;
        loggedIn = false;
        try {
            Log.d("OdooXmlRpcClient.login", String.format("Authenticating user %s to database %s", user, database));
            Object uid = client.call("authenticate", database, user, password, emptyMap);
            // A failed login answers false, which leaves the id at -1.
            if (uid instanceof Integer) {
                userId = (Integer)uid;
            }
        }
        catch (XMLRPCException e) {
            throw new RpcException("Failed while calling method 'authenticate'", e);
        }
        // Only an id other than -1 counts as logged in.
        loggedIn = userId != -1;
        return userId;
    }

    /** Search for records.
     * Executes 'execute_kw' with method 'search' and the provided arguments.
     * @param model The model name.
     * @param domain The search domain identifying which records to read.
     * @return  An array of RecordIds of the records found.
     */
    public Integer[] search(String model, Object[] domain) throws RpcException {
        XMLRPCClient client = new XMLRPCClient(objectUrl);
        try {
            // The domain is wrapped so it travels as the single first positional argument, as read()
            // does with its ids. Calls use the current userId, which is -1 before a successful login.
            Object[] res = (Object[])client.call("execute_kw", database, userId, password, model, "search", new Object[]{domain});
            Integer[] ires = new Integer[res.length];
            for (int i=0; i<res.length; i++) {
                // Each id must arrive as an Integer; anything else throws ClassCastException,
                // which is not wrapped in RpcException.
                ires[i] = (Integer)res[i];
            }
            return ires;
        }
        catch (XMLRPCException e) {
            throw new RpcException("Failed while calling method 'execute_kw'", e);
        }
    }

    /** Read one or more records.
     * Executes 'execute_kw' with method 'read' and the provided arguments.
     * @param model The model name.
     * @param recordIds An array of RecordIds identifying all the records to read.
     * @return An array of Maps where each item corresponds to one record.
     */
    public Map[] read(String model, Integer[] recordIds) throws RpcException {
        XMLRPCClient client = new XMLRPCClient(objectUrl);
        try {
            // The id array is wrapped so it travels as the single first positional argument.
            Object res = client.call("execute_kw", database, userId, password, model, "read", new Object[]{recordIds});
            Log.d("read", String.format("XmlRpc returned: %s", res.getClass().getCanonicalName()));
            Map[] result;
            // Accepts a single struct, an array of structs or a Map array, and always returns a
            // Map array; an empty reply array gives an empty result.
            if (res instanceof Map) {
                result = new Map[]{(Map)res};
            }
            else if (res instanceof Object[]) {
                result = new Map[((Object[])res).length];
                for (int i=0; i<((Object[])res).length; i+=1) {
                    result[i] = (Map)((Object[])res)[i];
                }
            }
            else if (res instanceof Map[]) {
                result = (Map[])res;
            }
            else {
                throw new RpcException(String.format("Invalid object received from xmlrpc: %s", res.getClass().getCanonicalName()));
            }
            return result;
        }
        catch (XMLRPCException e) {
            throw new RpcException("Failed while calling method 'execute_kw'", e);
        }
    }
}
