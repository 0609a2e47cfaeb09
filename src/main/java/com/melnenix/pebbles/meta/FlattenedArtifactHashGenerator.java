/*
 * Builds a set of regular expressions from built-in defaults, a file or a caller's set. On call it
 * runs a FlatHasher over the artifact, with the artifact's parent directory as root, and returns
 * the walk's result. Each pattern must match the whole path relative to that root.
 */
package com.melnenix.pebbles.meta;

import com.melnenix.pebbles.xform.XformResultListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

public class FlattenedArtifactHashGenerator
	implements Callable<File>
{
	private final Set<Pattern> patterns = new HashSet<Pattern>();
	private final XformResultListener handler;
	private final File artifact;

	public FlattenedArtifactHashGenerator(File artifact, XformResultListener handler)
	{
		// By default, we look for anything that is a zip file.
		String[] defaultPatterns = new String[] { ".*\\.ear", ".*\\.war", ".*\\.zip" };
		
		for(String s: defaultPatterns)
		{
			patterns.add(Pattern.compile(s));
		}
		
		this.artifact = artifact;
		this.handler = handler;
	}
	
	public FlattenedArtifactHashGenerator(File artifact, File patternsFile, XformResultListener handler)
	{
		BufferedReader in = null;
		try 
		{
			in = new BufferedReader(new FileReader(patternsFile));

			String line = null;
			while((line = in.readLine()) != null)
			{
				// Each line becomes one pattern, blank lines included. A line that is not a valid
				// regex makes Pattern.compile throw out of the constructor after the finally block
				// closes the reader.
				patterns.add(Pattern.compile(line));
			}
		} 
		catch (IOException e) 
		{
			throw new RuntimeException("Error reading file [" + patternsFile.getAbsolutePath() + "]");
		}
		finally
		{
			if(in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		this.artifact = artifact;
		this.handler = handler;
	}
	
	public FlattenedArtifactHashGenerator(File artifact, Set<Pattern> patterns, XformResultListener handler)
	{
		// The caller's set is copied into this object's own set, so later changes to the argument
		// do not affect this generator.
		this.patterns.addAll(patterns);
		this.artifact = artifact;	
		this.handler = handler;
	}
	
	@Override
	public File call() 
		throws Exception 
	{
		FlatHasher worker = new FlatHasher(this.artifact, this.artifact.getParentFile(), this.patterns, this.handler);
		File result = worker.apply();
		
		// The order matters: the listener is finished before worker.finish drops the hash cache
		// keyed by the parent path.
		handler.finish();
		worker.finish();
		
		return result;
	}
}
