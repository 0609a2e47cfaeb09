/*
 * Runs the "css" target of the example Ant build into a temporary folder and checks that lines of
 * the generated css/branding.css carry sizes taken from the example logos.
 */
package com.melnenix.spendmanager;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melnenix.tools.ToolFixture;

public class BrandingCSSGeneratorTest {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void writesTheLogoSizesIntoTheCss() throws Exception {
      ToolFixture.exampleBuild(tmp.getRoot()).executeTarget("css");

      // left_logo_1 120x50, left_logo_2 80x30, left_logo_3 100x40, right_logo_1 90x45, no popup_left_logo
      String css = new String(Files.readAllBytes(new File(tmp.getRoot(), "css/branding.css").toPath()),
            StandardCharsets.UTF_8);
      // 50px is the height of left_logo_1 (120x50).
      assertTrue(css, css.contains("#suiteBanner img { height: 50px; padding: 0px; display: inline-block; }"));
      assertTrue(css, css.contains("#suiteBanner div { margin-top: 26px; }"));
      // 45px is the height of right_logo_1 (90x45).
      assertTrue(css, css.contains("#spendBanner { height: 45px; line-height: 38px; }"));
      // The full size of right_logo_1, 90 by 45.
      assertTrue(css, css.contains("{ width: 90px; height: 45px; vertical-align: bottom; }"));
      assertTrue(css, css.contains("#spendMenubar { margin-top: 16px; height: 40px; }"));
      // With no popup_left_logo, the placeholder token stays unreplaced in the output.
      assertTrue(css, css.contains("#spendPopupBanner .leftLogo { display: @spendPopupBannerLeftLogoDisplay@; }"));
   }
}
