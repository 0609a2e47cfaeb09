// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// the value types of settings.
package com.ibm.ssm.config.mgmt;

public enum DataType {
    BOOLEAN, INTEGER, LONG, STRING
}
