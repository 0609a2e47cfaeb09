/*
 * Extracts the artifact only when at least one pattern matches its path relative to root, and
 * returns the artifact field in either case.
 */
package com.melnenix.pebbles.meta;

import com.melnenix.pebbles.xform.ZipExtractor;

import java.io.File;
import java.util.Set;
import java.util.regex.Pattern;

public class RuleBasedZipExtractor 
	extends ZipExtractor 
{
	private final File root;
	private final Set<Pattern> patterns;
	
	public RuleBasedZipExtractor(File f, File root, Set<Pattern> patterns) 
	{
		super(f);
		this.root = root;
		this.patterns = patterns;
	}
	
	@Override
	public File apply()
	{
		for(Pattern p: this.patterns)
		{
			// For root /data and artifact /data/app.war this gives /app.war, which the default
			// pattern .*\.war matches in full.
			String relativePath = this.artifact.getAbsolutePath().substring(this.root.getAbsolutePath().length());
			
			// Do we match anything?
			if(p.matcher(relativePath).matches())
			{
				super.apply();
				break;
			}
		}
		
		return this.artifact;
	}
}
