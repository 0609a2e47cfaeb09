// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// the names of the applications whose settings the service keeps.
package com.ibm.ssm.config.mgmt;

public enum ApplicationName {
    SPEND
}
