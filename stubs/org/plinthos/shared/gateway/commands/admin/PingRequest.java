// Stand-in for org.plinthos.shared.gateway.commands.admin.PingRequest of the PlinthOS server, which
// no registry serves: asks a gateway whether it answers.
package org.plinthos.shared.gateway.commands.admin;

import org.plinthos.shared.gateway.commands.common.Request;

public class PingRequest extends Request {
}
