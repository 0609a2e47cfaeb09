/*
 * Ant build task that fills placeholder tokens in a branding stylesheet with sizes measured from a
 * fixed set of logo images. execute first reads each image's width and height into
 * imageDimensions, then reads the whole CSS file into memory. It passes the text through the suite
 * banner, spend banner, popup banner and menubar rewriters in turn, and writes the result back
 * over the same file. Tokens whose conditions are not met stay in the output unchanged. Because
 * the file is overwritten, tokens replaced on one run are gone on any later run.
 */
package com.melnenix.spendmanager;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class BrandingCSSGenerator extends Task {

	private String imageDirectory;
	private String cssFile;
	
	/**
	 * Fixed image file names; each one becomes a key of imageDimensions, and the update methods
	 * look those keys up directly.
	 */
	private String [] imageNames = new String[]{"left_logo_1.gif","left_logo_2.gif","left_logo_3.gif","right_logo_1.gif","popup_left_logo.gif"};
	/**
	 * Filled by parseImageDimensions; the public update methods need it populated first, or their
	 * lookups return null and unboxing the heights fails.
	 */
	private HashMap<String, Dimension> imageDimensions = new LinkedHashMap<String, Dimension>();
	
	public void setImageDirectory(String imageDirectory) { this.imageDirectory = imageDirectory; }

	public void setCssFile(String cssFile) { this.cssFile = cssFile; }

	public File getCustomizationCSSFile() {	return new File(cssFile); }
	
	/**
	 * The file path is built by plain concatenation, so imageDirectory must already end with a
	 * path separator. A file ImageIO cannot open raises an IOException and is recorded as 0x0.
	 * That zero size makes the update methods skip its rules.
	 */
	private void parseImageDimensions() {
		
		for (String imageName : this.imageNames){
			File imageFile = new File(this.imageDirectory + imageName);
			
			try{
				BufferedImage image = ImageIO.read(imageFile);
				this.imageDimensions.put(imageName, new Dimension(image.getWidth(), image.getHeight()));
				System.out.println(imageName + " - width:" + image.getWidth() + "px height: " + image.getHeight() + "px");
			}catch(IOException e){
				this.imageDimensions.put(imageName, new Dimension(0,0));
				System.out.println(imageName + " was not provided.");
			}
		}
	}
	
	/**
	 * Reads line by line and rejoins the lines with the platform line separator, so the output
	 * uses that separator and ends with one.
	 */
	private StringBuffer parseCustomizationCSS() throws IOException{
		
		File cssFile = this.getCustomizationCSSFile();
		BufferedReader reader = new BufferedReader(new FileReader(cssFile));
		StringBuffer cssContents = new StringBuffer();
		String line;
		String lineSeparator = System.getProperty("line.separator");
		while ((line = reader.readLine())!=null){
			cssContents.append(line).append(lineSeparator);
		}
		reader.close();
		return cssContents;
	}
	
	/**
	 * The rules are skipped only when the first left logo's height is exactly zero. For a 60px
	 * logo, the height token becomes 60 and the top margin becomes 60-24 = 36.
	 */
	public String updateSuiteBannerCSSRules(String cssContents){

		Integer suiteLogoHeight = this.imageDimensions.get("left_logo_1.gif").height;	
		if (suiteLogoHeight==0){
			return cssContents;
		}
		
		String updatedCSSContents = cssContents;
		updatedCSSContents = cssContents.replaceAll("@suiteLogoHeight@", suiteLogoHeight.toString());
		updatedCSSContents = updatedCSSContents.replaceAll("@suiteLogoPadding@", "0");
		updatedCSSContents = updatedCSSContents.replaceAll("@suiteLogoDisplay@", "inline-block");
		updatedCSSContents = updatedCSSContents.replaceAll("@suiteDivMarginTop@", new Integer(suiteLogoHeight-24).toString());
		
		return updatedCSSContents;
	}

	/**
	 * Heights of 1 or less count as absent, and the method returns early when both logos are
	 * absent. Example: left 50 and right 30 give a tallest height of 50. The banner height becomes
	 * 50, the left logo tokens are filled, the left-taller alignment becomes bottom and the
	 * over-38 block applies. The right size tokens become 30 and its width.
	 */
	public String updateSpendBannerCSSRules(String cssContents){
		
		Integer bannerLeftLogoHeight = this.imageDimensions.get("left_logo_2.gif").height;
		Integer bannerRightLogoWidth = this.imageDimensions.get("right_logo_1.gif").width;
		Integer bannerRightLogoHeight = this.imageDimensions.get("right_logo_1.gif").height;
		
		if (bannerLeftLogoHeight<=1 && bannerRightLogoHeight<=1){
			return cssContents;
		}

		String updatedCSSContents = cssContents;
		
		Integer tallestImageHeight = this.getHeighestHeight(bannerLeftLogoHeight, bannerRightLogoHeight);
		
		// 38 is the height threshold above which the tallest-image rules are applied.
		if (tallestImageHeight > 38){
			updatedCSSContents = updatedCSSContents.replaceAll("@spendBannerHeight@", tallestImageHeight.toString());
		}
		
		// left logo defaults
		if (bannerLeftLogoHeight>1){
			updatedCSSContents = updatedCSSContents.replaceAll("@spendBannerLeftLogoDisplay@", "inline-block")
							.replaceAll("@spendBannerLeftLogoDisplayIE@", "inline")
							.replaceAll("@spendBannerLeftLogoVAlign@", "middle");
		}
		
		if (bannerLeftLogoHeight > bannerRightLogoHeight && tallestImageHeight > 38){
			updatedCSSContents = updatedCSSContents.replaceAll("@spendBannerLeftLogoTallestVAlign@", "bottom");
		}
		
		if (bannerLeftLogoHeight==bannerRightLogoHeight && tallestImageHeight > 38){
		}

		if (tallestImageHeight > 38){
			updatedCSSContents = updatedCSSContents
					.replaceAll("@spendBannerTallestImageGreaterThan38@", "38px")
					.replaceAll("@spendBannerHelpIconHeight@", "34px")
					.replaceAll("@spendBannerTallestImageGreaterThan38UsernameHeightIE@", "26px")
					.replaceAll("@spendBannerLogosEqualHeightAndGreaterThan38VAlign@", "bottom")
					.replaceAll("@helpMenuPopupDropdownIndicatorTop@", "8px");
		}
		
		
		if (bannerRightLogoHeight>bannerLeftLogoHeight && tallestImageHeight > 38){
			updatedCSSContents = updatedCSSContents.replaceAll("@spendBannerRightLogoTallerThanLeftLogo@", "bottom");
		}
		
		// The right logo's width is written only when its height exceeds 1, even if the width
		// itself is 0 or 1.
		if ( bannerRightLogoHeight>1 ){
			updatedCSSContents = updatedCSSContents
					.replaceAll("@spendBannerRightLogoHeight@", bannerRightLogoHeight.toString())
					.replaceAll("@spendBannerRightLogoWidth@", bannerRightLogoWidth.toString());
		}	

		return updatedCSSContents;
	}
	
	
	/**
	 * The popup uses its own left logo but shares right_logo_1.gif with the main banner. When the
	 * heights are equal and above 38, neither alignment token is filled.
	 */
	public String updateSpendPopupBannerCSSRules(String cssContents){

		Integer bannerLeftLogoHeight = this.imageDimensions.get("popup_left_logo.gif").height;
		Integer bannerRightLogoWidth = this.imageDimensions.get("right_logo_1.gif").width;
		Integer bannerRightLogoHeight = this.imageDimensions.get("right_logo_1.gif").height;
		
		if (bannerLeftLogoHeight<=1 && bannerRightLogoHeight<=1){
			return cssContents;
		}
		String updatedCSSContents = cssContents;

		Integer tallestImageHeight = this.getHeighestHeight(bannerLeftLogoHeight, bannerRightLogoHeight);
		if (tallestImageHeight>38){
			updatedCSSContents = updatedCSSContents
					.replaceAll("@spendPopupBannerHeight@", tallestImageHeight.toString())
					.replaceAll("@spendPopupBannerLineHeight@", "38px");
			
			if (bannerLeftLogoHeight > bannerRightLogoHeight){
				updatedCSSContents = updatedCSSContents.replaceAll("@spendPopupBannerLeftLogoTallerThanRightLogo@", "bottom");
			}else if ( bannerLeftLogoHeight < bannerRightLogoHeight){
				updatedCSSContents = updatedCSSContents.replaceAll("@spendPopupBannerRightLogoTallerThanLeftLogoVAlign@", "bottom");
			}
		}

		if(bannerLeftLogoHeight>1){
			updatedCSSContents = updatedCSSContents.replaceAll("@spendPopupBannerLeftLogoDisplay@", "inline-block")
									.replaceAll("@spendPopupBannerLeftLogoDisplayIE@", "inline")
									.replaceAll("@spendPopupBannerLeftLogoVAlign@", "middle");
		}

		if(bannerRightLogoHeight>1){
			updatedCSSContents = updatedCSSContents
									.replaceAll("@spendPopupBannerRightLogoHeight@", bannerRightLogoHeight.toString())
									.replaceAll("@spendPopupBannerRightLogoWidth@", bannerRightLogoWidth.toString());
		}

		return updatedCSSContents;
	}
	
	/**
	 * A height of 1 or less leaves the text untouched. Heights of 27 and 26 sit at the edges of
	 * the thresholds: 27 fills only the padding token, with 1, and 26 gives a margin of (27-26)/2
	 * = 0 by integer division. For a 40px logo: margin top 16, menubar height 40, placeholder
	 * height 42 and TD padding top 14. For a 20px logo: logo margin top (27-20)/2 = 3.
	 */
	public String updateSpendMenubarCSSRules(String cssContents){
		Integer menubarLogoHeight = this.imageDimensions.get("left_logo_3.gif").height;
		
		if (menubarLogoHeight<=1){
			return cssContents;
		}
		String updatedCSSContents = cssContents;
 
		if (menubarLogoHeight > 27){
			updatedCSSContents = updatedCSSContents
					.replaceAll("@spendMenubarMarginTop@", (menubarLogoHeight-24)+"")
					.replaceAll("@spendMenubarHeight@", menubarLogoHeight.toString())
					.replaceAll("@spendMenubarPlaceholderHeight@", (menubarLogoHeight+2)+"");
		}
		
		if (menubarLogoHeight>1){
			updatedCSSContents = updatedCSSContents
					.replaceAll("@spendMenubarLogoDisplay@", "block")
					.replaceAll("@spendMenubarLogoHeight@", menubarLogoHeight.toString())
					.replaceAll("@spendMenubarPlaceholderDisplay@", "table-cell")
					.replaceAll("@spendMenubarPlaceholderDisplayIE@", "inline")
					.replaceAll("@spendMenubarPlaceholderPaddingTop@", "0");
		}
		
		if (menubarLogoHeight<27){
			updatedCSSContents = updatedCSSContents
					.replaceAll("@spendMenubarLogoMarginTop@", ((27-menubarLogoHeight)/2)+"");
		}		
			
		if (menubarLogoHeight>26){
			updatedCSSContents = updatedCSSContents
					.replaceAll("@spendMenubarPlaceHolderTDPaddingTop@", (menubarLogoHeight-26)+"");			
		}
						
		
		return updatedCSSContents;
	}
	
	/**
	 * The four rewriters run in sequence, each taking the previous output. FileWriter truncates
	 * the CSS file before writing, so the whole updated text replaces the original.
	 */
	private void updateCustomizationCSS(StringBuffer cssContents) throws IOException {
		
		File cssFile = this.getCustomizationCSSFile();
		
		String updatedCSSContents = this.updateSuiteBannerCSSRules(cssContents.toString());
		
		updatedCSSContents = this.updateSpendBannerCSSRules(updatedCSSContents);

		updatedCSSContents = this.updateSpendPopupBannerCSSRules(updatedCSSContents);
		
		updatedCSSContents = this.updateSpendMenubarCSSRules(updatedCSSContents);
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(cssFile));
		writer.write(updatedCSSContents);
		writer.close();
		
	}

	/**
	 * Returns the larger height, or h1 when the two are equal.
	 */
	private Integer getHeighestHeight(Integer h1, Integer h2){
		if (h1>h2){
			return h1;
		} else if (h1<h2){
			return h2;
		}
		return h1;
		
	}
	
	/**
	 * The order matters: dimensions must exist before the rewriters read them. Any IOException
	 * from reading or writing the CSS is printed and then rethrown as a BuildException, which
	 * fails the build.
	 */
	public final void execute() throws BuildException {
		
		try{
			this.parseImageDimensions();
			StringBuffer cssContents = this.parseCustomizationCSS();
			this.updateCustomizationCSS(cssContents);
		}catch(IOException e){
			System.out.println("Exception occured while generating customization css: " + e.getMessage());
			throw new BuildException(e.getMessage());
		}
	}
	
	/**
	 * Inner holder for an image size. Its private fields are read directly by the enclosing task,
	 * which Java permits for nested classes.
	 */
	public class Dimension{
		
		private int width, height;
		
		public Dimension(int width, int height){
			this.width = width;
			this.height = height;
		}
	}

}
