/*
 * Walks a file tree, passing a limit of three threads to the walker, and gives every entry a
 * FlatHasherXform. For a regular file the transform extracts it when its root-relative path
 * matches a pattern, hashes the output, and the walker hands file and transform to the listener.
 * Directories get no hash. The extraction filter and the hasher share a cache keyed by the
 * walker's parent path, and finish clears that cache.
 */
package com.melnenix.pebbles.meta;

import com.melnenix.pebbles.xform.BaseXform;
import com.melnenix.pebbles.xform.FileSystemHierarchyWalker;
import com.melnenix.pebbles.xform.XformResultListener;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.regex.Pattern;

public class FlatHasher
    extends FileSystemHierarchyWalker
{

	private final File root;
	private final Set<Pattern> patterns;
	private final XformResultListener listener;
	
	public static final String hashAlg = "SHA";
	private static final int DEFAULT_MAX_THREADS = 3;

	public FlatHasher(File f, File root, Set<Pattern> patterns, XformResultListener 	listener) 
	{
		super(f, DEFAULT_MAX_THREADS);
		this.root = root;
		this.patterns = patterns;
		this.listener = listener;
	}

	@Override
	public boolean willApply(File f) 
	{
		return true;
	}

	@Override
	public BaseXform getXform(File f) 
	{
		return new FlatHasherXform(f, root, patterns);
	}

	@Override
	public void handle(File f, BaseXform xform) 
	{
		listener.handle(f, xform);
	}
	
	public class FlatHasherXform 
		extends BaseXform
	{
		private final File root;
		private final Set<Pattern> patterns;
		private String hash = null;
		private boolean wasExpanded = false;
		
		public FlatHasherXform(File f, File root, Set<Pattern> patterns) 
		{
			super(f);
			this.root = root;
			this.patterns = patterns;
		}

		@Override
		public File apply() 
		{
			try
			{
				boolean wasFile =	! artifact.isDirectory();

				{
					File result = artifact;
					
					if(wasFile)
					{
						RuleBasedZipExtractor zipExtractor = new RuleBasedZipExtractor(artifact, root, patterns);
						// Extracted entries are read through HashFilterInputStream, built with the
						// parent path as cache key plus a name pattern, so extraction fills the
						// same cache the hasher below is given.
						zipExtractor.setFilterClass(HashFilterInputStream.class, FlatHasher.this.parent.toString(), "_\\$[0-9]+\\$tmp");
	
						HashXForm hasher = new HashXForm(zipExtractor.apply(), hashAlg, HashFilterInputStream.getCache(FlatHasher.this.parent.toString()));
						result = hasher.apply();
	
						wasExpanded = result.isDirectory();
						hash = hasher.getHash();
					}
					else
					{
						// Directories pass through unchanged, so getHash returns null for them,
						// just as it does before apply has run.
						wasExpanded = false;
						hash = null;
					}

					return result; 
				}
			}
			catch (NoSuchAlgorithmException e) 
			{
				throw new RuntimeException("Error while hashing [" + artifact.getAbsolutePath() + "]", e);
			}
		}
		
		public String getHash()
		{
			return this.hash;
		}
		
		public boolean wasExpanded()
		{
			return this.wasExpanded;
		}
	}

	@Override
	public void finish() 
	{
		// Must run only after every transform has finished, since it drops the cache the filter
		// streams and hashers share.
		HashFilterInputStream.clearCache(this.parent.toString());
	}

}
