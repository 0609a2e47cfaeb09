package com.dorsavik.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormGenToolTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void generatesFormPageUtilAndParamsClassesThatCompile() throws Exception {
      File xml = new File(getClass().getResource("/formgen/sample-forms.xml").toURI());
      File srcDir = tmp.newFolder("src");
      File packageDir = new File(srcDir, "com/example/sample");
      assertTrue(packageDir.mkdirs());

      FormGenTool.main(new String[] { srcDir.getPath(), xml.getPath() });

      File form = new File(packageDir, "SampleForm.java");
      File pageUtil = new File(packageDir, "SamplePageUtil.java");
      File params = new File(packageDir, "ParamsSampleGeneral.java");
      assertTrue(form.isFile() && pageUtil.isFile() && params.isFile());
      int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", tmp.newFolder("classes").getPath(),
            "-cp", System.getProperty("java.class.path"), form.getPath(), pageUtil.getPath(), params.getPath());
      assertEquals(0, rc);
   }
}
