// Stand-in for org.plinthos.shared.gateway.commands.common.Request of the PlinthOS server, which no
// registry serves: the base of a command sent to a server's gateway (see CommandXmlMapping).
package org.plinthos.shared.gateway.commands.common;

public abstract class Request {
}
