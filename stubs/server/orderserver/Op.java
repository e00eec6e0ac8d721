/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * One operation: gets the posted JSON body (an empty object when nothing was posted) and
 * returns the whole reply object. The server holds the State's lock while it runs.
 */
package orderserver;

import org.json.JSONObject;

public interface Op {
	JSONObject handle(State s, JSONObject request) throws Exception;
}
