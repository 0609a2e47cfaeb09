package com.dorsavik.properties;

import com.dorsavik.expensemap.framework.util.ErrorCollector;
import com.dorsavik.util.CLI;
import com.dorsavik.util.CLIMetadata;
import com.dorsavik.util.CLIParameterMetadata;

import java.io.File;

/**
 * Command line launcher for PropertiesGenTool. 
 * Takes parameters:
 * -F properties.xml file - name of properties xml file to generate java class files from
 * -O out directory - out directory where to generate java class files to
 * -I incremental - only generate if xml file changed.
 * 
 */

public class PropertiesGenToolCLI {

    /**
     * Default constructor.
     */
    public PropertiesGenToolCLI() {
    }

    /**
     * Execute tool with given parameters.
     * @param args
     */
    public void execute(String[] args) {
        try {
            ErrorCollector collector = new ErrorCollector();
            CLIMetadata cliMeta=new CLIMetadata("PropertiesTool");
            
            cliMeta.addParementerMetadata(new CLIParameterMetadata("F",true,true,false,"properties.xml file"));
            cliMeta.addParementerMetadata(new CLIParameterMetadata("O",true,true,false,"Out directory for generated files"));
            cliMeta.addParementerMetadata(new CLIParameterMetadata("I",true,false,true,"Incremental"));

            CLI cli = new CLI(cliMeta);
            cli.parseArgs(args, collector);
            
            if(collector.isErrorLogged()) {
                System.out.println("Exit code:-1");
                System.exit(-1);
            }
            
            boolean incremental=(cli.getParameter("I") != null);
            File xmlFile = new File(cli.getParameter("F").getValue());
            File outDir = new File(cli.getParameter("O").getValue());
		    System.out.println("Properties Gen Tool. Incremental:" + incremental);
            
            // The collector is cleared after parsing arguments, so later checks reflect generation
            // errors only.
            collector.resetErrorColllector();
	        PropertiesGenTool gt = new PropertiesGenTool(collector);
	        gt.generate(outDir,xmlFile,incremental);
	        
            if(collector.isErrorLogged()) {
                System.out.println("Exit code:-1");
                System.exit(-1);
            }
	        
        } catch (Exception e) {
            e.printStackTrace(System.out);
            System.exit(-1);
        }
    }

    
    public static void main(String[] args) {
    	PropertiesGenToolCLI cli = new PropertiesGenToolCLI();
        cli.execute(args);
    }
}
