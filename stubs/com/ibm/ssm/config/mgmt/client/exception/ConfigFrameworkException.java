// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// the service's checked failure.
package com.ibm.ssm.config.mgmt.client.exception;

public class ConfigFrameworkException extends Exception {

    private static final long serialVersionUID = 1L;
}
