/*
 * Runs the properties generator end to end: the command-line entry point turns a sample XML
 * resource into SampleProperties.java, which is compiled with the JDK's system compiler and loaded
 * through a separate class loader to check the getter types. A second test expects an IOException
 * when the XML file does not exist.
 */
package com.dorsavik.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorsavik.expensemap.framework.util.ErrorCollector;

public class PropertiesGenToolCLITest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void generatesAccessorClassThatCompiles() throws Exception {
      File xml = new File(getClass().getResource("/propgen/sample-properties.xml").toURI());
      File outDir = tmp.newFolder("src");
      File packageDir = new File(outDir, "com/example/sample");
      // mkdirs must succeed on the fresh temporary folder; the generated file is then looked for
      // in this directory.
      assertTrue(packageDir.mkdirs());

      PropertiesGenToolCLI.main(new String[] { "-F", xml.getPath(), "-O", outDir.getPath() });

      File accessors = new File(packageDir, "SampleProperties.java");
      assertTrue(accessors.isFile());
      File classes = tmp.newFolder("classes");
      // The test's own class path lets the generated source resolve the classes it refers to; a
      // return code of 0 means it compiled.
      int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes.getPath(),
            "-cp", System.getProperty("java.class.path"), accessors.getPath());
      assertEquals(0, rc);

      // one typed getter a declared property
      Class<?> c = Class.forName("com.example.sample.SampleProperties", false,
            new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader()));
      // The return types show each property's declared type as String, int or boolean, the boolean
      // getter taking the is prefix.
      assertEquals(String.class, c.getMethod("getSampleTitle").getReturnType());
      assertEquals(int.class, c.getMethod("getSamplePageSize").getReturnType());
      assertEquals(boolean.class, c.getMethod("isSampleCacheEnabled").getReturnType());
   }

   @Test(expected = IOException.class)
   public void missingXmlFails() throws Exception {
      // missing.xml under the fresh temporary root never exists, so generate must fail with
      // IOException.
      new PropertiesGenTool(new ErrorCollector()).generate(tmp.getRoot(), new File(tmp.getRoot(), "missing.xml"), false);
   }
}
