// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// where a setting applies.
package com.ibm.ssm.config.mgmt;

public enum ConfigScope {
    NODE
}
