/*
 * Changes Unix ownership, group and mode across a directory tree by building and running Apache
 * Ant tasks in code. Each method makes its own initialised Ant Project, points a FileSet at the
 * given directory and executes the task at once, sharing no state.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.permission;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.ExecuteOn;
import org.apache.tools.ant.taskdefs.optional.unix.Chgrp;
import org.apache.tools.ant.taskdefs.optional.unix.Chown;
import org.apache.tools.ant.types.FileSet;

public class FilePermissionUtil {
    
	   //setting ower ship to mysql
		public static void changeFileOwner(File dir)
		{
	        Project dummyProject = new Project();
	        dummyProject.init();
	        Chown ch = new Chown();
	      
	        ch.setOwner("mysql");
	        ch.setVerbose(true);
	        ch.setProject(dummyProject);
	        // FileDirBoth applies the command to directories in the set as well as to plain files.
	        ch.setType(new ExecuteOn.FileDirBoth());
	        FileSet fs = new FileSet();
	        fs.setDir(dir);
	        ch.addFileset(fs);
	        ch.execute();
		}
        
        //setting file group to customer
		public static void changeFileGroup(File dir)
		{
	        Project dummyProject = new Project();
	        dummyProject.init();
	        Chgrp chgrp = new Chgrp();
	      
	        chgrp.setGroup("customer");
	        chgrp.setVerbose(true);
	        chgrp.setProject(dummyProject);
	        chgrp.setType(new ExecuteOn.FileDirBoth());
	        FileSet fs = new FileSet();
	        fs.setDir(dir);
	        chgrp.addFileset(fs);
	        chgrp.execute();
		}
 
		//setting read, write and execute permission for the owner and group (770)
		public static void changeFileWritePerms(File dir)
		{
	        Project dummyProject = new Project();
	        dummyProject.init();
	        // createTask binds the Chmod to the project, so unlike the other two methods no
	        // setProject call is needed.
	        org.apache.tools.ant.taskdefs.Chmod chmod = (org.apache.tools.ant.taskdefs.Chmod) dummyProject.createTask("chmod");
	        FileSet fs = new FileSet();
	        fs.setDir(dir);
	        // The pattern matches every entry at any depth below the directory.
	        fs.setIncludes("**/**");
	        chmod.addFileset(fs);
	        chmod.setType(new ExecuteOn.FileDirBoth());

	        // Others lose all access.
	        chmod.setPerm("770");
	        chmod.execute();
		}

}
