package com.melnenix.spendmanager.coreservices.dbcopy.compression;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Tar;
import org.apache.tools.ant.taskdefs.Untar;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.resources.FileResource;

public class TarAndGzipUtils {

    private TarAndGzipUtils() {
    }

    /**
     * This utility method can be used to tar.gzip (target file extension
     * should be <code>.tar.gz</code>) the contents of a directory
     * @param sourceDirectory is the absolute path to the directory that should
     *                        be zipped.
     * @param gzippedTarballFilename is the target gzipped tar file, including
     *                               extension.
     * @param tableNames is the list of tables that should be included in the
     *                   archive
     */
    public static void tarAndGzip(
            String sourceDirectory,
            String gzippedTarballFilename,
            List<String> tableNames) {
        File baseDir = new File(sourceDirectory);
        File tarFile = new File(gzippedTarballFilename);
        Project tarProject = new Project();
        final Tar tarTask = new Tar();
        // Sets gzip compression so that the output is a .tar.gz.
        tarTask.setCompression((Tar.TarCompressionMethod)
                               Tar.TarCompressionMethod.getInstance(
                                   Tar.TarCompressionMethod.class, "gzip"));
        tarTask.setTaskName("TAR Files Task");
        tarTask.setProject(tarProject);
        tarTask.setBasedir(baseDir);
        // Case-insensitive matching lets table names match data files whatever their case.
        tarTask.setCaseSensitive(false);

        // The pattern starts with a comma, e.g. tables A and B give ",A.*,A#*,B.*,B#*,db.opt".
        String includes = "";
        for(String tableName:tableNames){
            // The name must be followed by an extension or partition marker, so table
            // "ORD" does not pick up "ORDERS.MYD".
            includes += ","+tableName+".*,"+tableName+"#*";
        }
        includes += ",db.opt";
        tarTask.setIncludes(includes);

        tarTask.setDestFile(tarFile);
        // init must come after all settings and before execute.
        tarTask.init();

        tarTask.execute();
    }
    public static void gunzipAndUntar(String gzippedTarballFilename,
                                      String destDirectory) {
        FileResource r = new FileResource(new File(gzippedTarballFilename));
        gunzipAndUntar(r, destDirectory);
    }
    public static void gunzipAndUntar(InputStream source, String destDirectory) {
        InputStreamResource r = new InputStreamResource(source);
        gunzipAndUntar(r, destDirectory);
    }

    /**
     * The archive is always treated as gzip-compressed; failures surface as Ant BuildException.
     */
    private static void gunzipAndUntar(Resource r, String destLocation) {

        final Untar untarTask = new Untar();
        Untar.UntarCompressionMethod m = (Untar.UntarCompressionMethod)
            Untar.UntarCompressionMethod.getInstance(
                Untar.UntarCompressionMethod.class, "gzip");
        untarTask.setCompression(m);
        untarTask.add(r);
        untarTask.setDest(new File(destLocation));
        untarTask.init();
        untarTask.execute();
    }
}
