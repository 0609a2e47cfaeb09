package com.dorsavik.web.table;

import java.io.Writer;

/**
 * An Interface which provides a service to generate a view.
 */ 
public interface WebTableViewGenerator {
    /**
     * Generate the view.
     * @param model the underlying data and interaction model.
     * @param scroll the view that is to be generated.
     * @param env output generator details like, themes etc.
     * @param out the writer.
     */ 
    public void generate(WebTableDataModel model, WebTableView scroll, WebTableGeneratorEnv env, Writer out);
    
    /**
     * Register a new cell view generator for a certain type of cell.     
     * @param type the tpye of the cell. This is previously defined in the model.
     * @param cellGen the cell view generator.
     */ 
    public void addCellViewGenerator(String type, WebTableCellViewGenerator cellGen);
  
    /**
     * Register a new cell view generator for a certain type of cell.     
     * @param type the tpye of the cell. This is previously defined in the model.
     * @param cellGen the cell view generator.
     */ 
    public void addCellViewGenerator(String type, int rowspan, int colspan,
    		WebTableCellViewGenerator cellGen);
}
