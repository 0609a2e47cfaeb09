/*
 * Exercises the form generator end to end: FormGenTool.main reads a sample forms XML and writes
 * Java sources under a temporary source root, the JDK compiler builds them against the test class
 * path, and reflection checks the generated types and methods. A second case gives
 * FormGenValidator a document whose property has no type and expects a logged error.
 */
package com.dorsavik.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorsavik.expensemap.framework.util.ErrorCollector;
import com.dorsavik.util.XMLUtil;

public class FormGenToolTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void generatesFormPageUtilAndParamsClassesThatCompile() throws Exception {
      File xml = new File(getClass().getResource("/formgen/sample-forms.xml").toURI());
      File srcDir = tmp.newFolder("src");
      File packageDir = new File(srcDir, "com/example/sample");
      // mkdirs returns true only when it creates the directories, so this also confirms the fresh
      // temporary folder held none; the generated files are looked for in this package directory.
      assertTrue(packageDir.mkdirs());

      FormGenTool.main(new String[] { srcDir.getPath(), xml.getPath() });

      File form = new File(packageDir, "SampleForm.java");
      File pageUtil = new File(packageDir, "SamplePageUtil.java");
      File params = new File(packageDir, "ParamsSampleGeneral.java");
      assertTrue(form.isFile() && pageUtil.isFile() && params.isFile());
      File classes = tmp.newFolder("classes");
      // The test's own class path lets the generated code resolve the framework and servlet types
      // it refers to; a return code of 0 means every file compiled.
      int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", classes.getPath(),
            "-cp", System.getProperty("java.class.path"), form.getPath(), pageUtil.getPath(), params.getPath());
      assertEquals(0, rc);

      // the form's properties and action, the page's parameter
      ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
      // The test's loader is the parent, so types the generated classes use resolve as they do in
      // the test; false loads the class without running its static initializers.
      Class<?> formClass = Class.forName("com.example.sample.SampleForm", false, loader);
      assertEquals(String.class, formClass.getMethod("getTitle").getReturnType());
      assertEquals(boolean.class, formClass.getMethod("getActiveVal").getReturnType());
      assertEquals(java.sql.Date.class, formClass.getMethod("getStartDateObj").getReturnType());
      // getMethod throws when the method is absent, so this call alone checks that the action
      // method exists.
      formClass.getMethod("getSaveAction");
      Class<?> paramsClass = Class.forName("com.example.sample.ParamsSampleGeneral", false, loader);
      assertEquals(String.class, paramsClass.getMethod("getId").getReturnType());
      assertEquals(paramsClass, Class.forName("com.example.sample.SamplePageUtil", false, loader)
            .getMethod("getParamsForSampleGeneral", javax.servlet.jsp.PageContext.class).getReturnType());
   }

   @Test
   public void validatorReportsAPropertyWithoutType() throws Exception {
      ErrorCollector collector = new ErrorCollector();
      new FormGenValidator().validate(XMLUtil.parseDocument("<Forms><Package name=\"p\"><Form name=\"F\" handler=\"h\">"
            + "<Property name=\"title\"/></Form></Package></Forms>"), collector);
      assertTrue(collector.isErrorLogged());
   }
}
