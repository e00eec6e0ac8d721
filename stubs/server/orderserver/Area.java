/*
 * Stand-in for the app's order server, for trying and testing the app on this machine.
 * One area of operations (AdvertOps, UserOps, ...). Each area puts its operations into the map
 * under "<Service>.svc/<op>", the path after "/WebServices/" in the app's URLs.
 * OrderServer.AREAS lists the area class names it loads.
 */
package orderserver;

import java.util.Map;

public interface Area {
	void register(Map<String, Op> ops);
}
