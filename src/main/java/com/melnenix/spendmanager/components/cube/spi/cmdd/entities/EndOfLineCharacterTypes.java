/*
 * Lists three line-ending kinds; each gives a braced display form through getType and the actual
 * character sequence through getValue. For example, CR_LF gives "{CR}{LF}" and the two-character
 * "\r\n".
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

public enum EndOfLineCharacterTypes {

    CR_LF {
        @Override
        public String getType() {
            return ("{CR}{LF}");
        }

        @Override
        public String getValue() {
            return ("\r\n");
        }
    },
    CR {
        @Override
        public String getType() {
            return ("{CR}");
        }

        @Override
        public String getValue() {
            return ("\r");
        }
    },
    LF {
        @Override
        public String getType() {
            return ("{LF}");
        }

        @Override
        public String getValue() {
            return ("\n");
        }
    };

    /**
     * Each of the three constants overrides both base methods, so these empty-string defaults are
     * never returned by them.
     */
    public String getType() {
        return "";
    }

    public String getValue() {
        return "";
    }
}
