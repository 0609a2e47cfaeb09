package com.melnenix.migration62.model;

/**
 * A cube of the 6.2 model (CubeImpl: its name, the JDBC url of its database, its dimensions and
 * the detail columns of its transactions).
 */
public interface Cube {
}
