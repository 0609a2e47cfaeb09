package com.dorsavik.web.table;

/**
 * Views a particular cell in the environment.
 */ 
public interface WebTableCellViewGenerator {
    /**
     * Writes the cell through env.getOut().
     */
    public void generate(WebTableCellViewGeneratorEnv env);
}
