/*
 * Static helpers for unzipping with an optional filter stream built by reflection, zipping a tree
 * with chosen files stored uncompressed, copying files and trees, deleting recursively and
 * creating temporary directories. Large copies reuse a 25 MiB buffer held per thread. A thread can
 * hand channel closes to a small daemon pool. The unzip, zip and copy operations then call
 * waitForAsyncClose, which blocks until pool tasks have taken every channel that thread queued.
 */
package com.melnenix.pebbles.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class IOUtil
{
    /*
     * No instances allowed, this is a utility class.
     */
    private IOUtil()
    {}

    /**
     * 25 MiB, which is 26,214,400 bytes. Any copy whose buffer size equals this reuses the
     * thread's shared buffer instead of allocating a new one.
     */
    private final static int DEFAULT_BUFFER_SIZE = 1024 * 1024 * 25;

    private final static ThreadLocal<byte[]> defaultBuffer;

    /**
     * Each thread gets its own buffer on first use, so concurrent copies do not share bytes, but
     * every thread that copies keeps 25 MiB for as long as it lives.
     */
    static
    {
        defaultBuffer = new ThreadLocal<byte[]>()
        {
            public byte[] initialValue()
            {
                return new byte[DEFAULT_BUFFER_SIZE];
            }
        };
    }

    /*------------------------------------------------------------------------*
     * ASYNC FILE CLOSING
     *------------------------------------------------------------------------*/
    
    private static ExecutorService channelClosingService = Executors.newFixedThreadPool(3,
    		new ThreadFactory() 
    {
    	private final AtomicInteger tid = new AtomicInteger(0); 
    	
    	@Override
    	public Thread newThread(Runnable r) 
		{
    		Thread channelReaperThread = new Thread(r, "ChannelReaper" + tid.getAndIncrement());
    		// Daemon threads, so the pool does not keep the JVM running.
    		channelReaperThread.setDaemon(true);
    		return channelReaperThread;
		}
    });
    
    /**
     * Per-thread queue of channels waiting to be closed. closeChannel fills it and
     * waitForAsyncClose polls it, both on the calling thread.
     */
    private static final ThreadLocal<BlockingQueue<Channel>> toClose = 
    	new ThreadLocal<BlockingQueue<Channel>>()
    {
    	protected BlockingQueue<Channel> initialValue()
    	{
    		BlockingQueue<Channel> queue = new LinkedBlockingQueue<Channel>();
    		return queue;
    	}
    };
    
    /**
     * Off by default for every thread, so closes are synchronous unless a thread opts in.
     */
    private static final ThreadLocal<Boolean> asyncFileCloseEnabled = 
    	new ThreadLocal<Boolean>()
    {
    	protected Boolean initialValue()
    	{
    		return Boolean.FALSE;
    	}
    };
    
    /**
     * Allows this thread to perform all stream close operations asynchronously. The 
     * only downside to this is that future stream operations might not behave as 
     * predicted if the stream has not finished being closed. Since some of the operations
     * must be synchronized to ensure data integrity, the close operations will 
     * be forced to finish before the next such operation begins.
     * 
     * @param enable <code>true</code> to enable, <code>false</code> to disable.
     */
    public static void enableAsyncFileClosing(Boolean enable)
    {
    	// Only affects the calling thread; other threads keep their own setting.
    	asyncFileCloseEnabled.set(enable);
    }
    
    public static Boolean isAsyncFileCloseEnabled()
    {
    	return asyncFileCloseEnabled.get();
    }
    
    private static void closeChannel(Channel c) throws IOException
    {
    	// On the async path the channel joins this thread's queue, and a pool task takes one
    	// channel from that queue and closes it. Close errors there are printed rather than
    	// thrown, so only the synchronous path propagates them to the caller.
    	if(isAsyncFileCloseEnabled())
    	{
	    	BlockingQueue<Channel> queue = toClose.get();
	    	queue.add(c);
	    	
	    	channelClosingService.submit(new Runnable()
	    	{
				@Override
				public void run()
				{
					try
					{
						// take may return a different channel than the one just queued, but each
						// queued channel gets exactly one task, so the queue still drains.
						Channel c = queue.take();
						
						if(c != null)
							c.close();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
	    	});
    	}
    	else
    		c.close();
    }
    
	private static void waitForAsyncClose()
    {
		// Does nothing when async closing is off for this thread, even if channels were queued
		// while it was on.
		if(isAsyncFileCloseEnabled())
		{
	        // Nothing in this class notifies the queue, so each wait returns after at most one
	        // second and the emptiness check repeats.
	        while(!toClose.get().isEmpty())
	        {
	        	try
	        	{
	        		synchronized(toClose.get())
	        		{
	        			toClose.get().wait(1000);
	        		}
	        	}
	        	catch (Throwable t) 
	        	{
	        		t.printStackTrace();
				}
	        }
		}
    }

    /*------------------------------------------------------------------------*
     * SIMPLE COPY OPERATIONS
     *------------------------------------------------------------------------*/

    private static void copyInputStreamToFile(InputStream input, File dest)
    throws IOException
    {
        copyInputStreamToFile(input, dest, DEFAULT_BUFFER_SIZE);
    }

    private static void copyInputStreamToFile(InputStream input, File dest, final int buffer_size)
    throws IOException
    {
        ReadableByteChannel inChannel = null;
        FileChannel outFileChannel = null;
        try
        {
            // Wraps the stream as a channel so FileChannel.transferFrom can pull from it. Reaching
            // end of stream closes this channel, and that is what ends the copy loop below.
            inChannel = new ReadableByteChannel()
            {
                byte[] buffer = buffer_size == DEFAULT_BUFFER_SIZE ?
                                defaultBuffer.get() : new byte[buffer_size];

                boolean isOpen = true;

                public void close()
                throws IOException
                {
                    isOpen = false;
                    input.close();
                }

                public boolean isOpen()
                {
                    return isOpen;
                }

                public int read(ByteBuffer dst)
                throws IOException
                {
                    // Asks for no more than dst has room for, so the put below cannot overflow the
                    // ByteBuffer.
                    int readBytes = input.read(buffer, 0, Math.min(dst.remaining(), buffer.length));

                    if(readBytes > -1)
                    {
                        dst.put(buffer, 0, readBytes);
                        return readBytes;
                    }
                    else
                    {
                        // Returns 0 rather than -1 at end of stream; the caller stops because
                        // isOpen is now false.
                        close();
                        return 0;
                    }
                }
            };

            // Creates missing parent directories and throws only if they are missing and cannot be
            // made.
            if(! dest.getParentFile().exists() && ! dest.getParentFile().mkdirs())
                throw new IOException("Parent directory does not exist ["
                                       + dest.getParentFile().getAbsolutePath() + "]");

            outFileChannel = new FileOutputStream(dest).getChannel();
            long read = 0;
            // The position advances by the bytes actually transferred, so each chunk lands right
            // after the previous one until the end of the stream closes the channel.
            while(inChannel.isOpen())
                read += outFileChannel.transferFrom(inChannel, read, buffer_size);
        }
        catch(IOException ioe)
        {
            throw ioe;
        }
        finally
        {
            // Both channels are closed even if the first close fails, and the first close error is
            // the one rethrown.
            IOException ioe = null;
            if(inChannel != null)
                try
                {
                    closeChannel(inChannel);
                }
                catch (IOException e)
                {
                    ioe = e;
                }

            if(outFileChannel != null)
                try
                {
                    closeChannel(outFileChannel);
                }
                catch (IOException e)
                {
                    ioe = ioe == null ? e : ioe;
                }

            if(ioe != null)
                throw ioe;
        }
    }

    /**
     * Extracts every entry with no filter.
     */
    public static void unzip(File outputDir, ZipFile zFile)
    throws IOException
    {
        unzip(outputDir, zFile, (Class<? extends FileAwareInputStreamFilter>) null, null);
        waitForAsyncClose();
    }

    /**
     * Entries are written in the zip's own order. A failing entry stops the loop and leaves the
     * earlier entries on disk.
     */
    public static void unzip(File outputDir,
                             ZipFile zFile,
                             Class<? extends FileAwareInputStreamFilter> filterClass,
                             Object[] filterClassArgs)
    throws IOException
    {
        Enumeration<? extends ZipEntry> entries = zFile.entries();

        while(entries.hasMoreElements())
            unzip(outputDir, zFile, entries.nextElement(), filterClass, filterClassArgs);
        waitForAsyncClose();
    }

    private static void unzip(File outputDir, ZipFile zFile, ZipEntry entry,
                              Class<? extends FileAwareInputStreamFilter> filterClass,
                              Object[] filterClassArgs)
    throws IOException
    {
        unzip(outputDir, zFile, entry, entry.getName(), filterClass, filterClassArgs);
    }

    // Allow entry for different files with the same path and name in different zip files to be
    // written to a different location
    private static void unzip(File outputDir, ZipFile zFile, ZipEntry entry, String targetName,
                              Class<? extends FileAwareInputStreamFilter> filterClass,
                              Object[] filterClassArgs)
    throws IOException
    {
        // The canonical-path check below rejects names such as ../x that resolve neither to
        // outputDir nor inside it. The prefix ends in a separator so that a sibling like /out2
        // does not pass for /out.
        File destination = new File(outputDir, targetName);

        String outputPath = outputDir.getCanonicalPath();
        String outputPrefix = outputPath.endsWith(File.separator) ? outputPath : outputPath + File.separator;
        String destinationPath = destination.getCanonicalPath();
        if(! destinationPath.equals(outputPath) && ! destinationPath.startsWith(outputPrefix))
            throw new IOException("Zip entry is outside of the target directory ["
                    + targetName + "]");

        // This is a directory, create it.
        if(entry.isDirectory())
        {
            // exists is checked first, so a directory that is already there is not an error even
            // though mkdirs would return false.
            if(! (destination.exists() || destination.mkdirs()))
                throw new IOException("Could not create directory ["
                        + destination.getAbsolutePath() + "]");
        }
        else
        {
            InputStream in = null;
            try
            {
                in = zFile.getInputStream(entry);

                if(filterClass != null)
                {
                    try
                    {
                        // The filter needs a constructor taking (InputStream, File) followed by
                        // the extra arguments' exact runtime classes, since getConstructor does no
                        // widening. For example, two String extras need (InputStream, File,
                        // String, String).
                        List<Class<?>> parameterTypes = new ArrayList<Class<?>>();
                        parameterTypes.add(InputStream.class);
                        parameterTypes.add(File.class);

                        List<Object> parameters = new ArrayList<Object>();
                        parameters.add(in);
                        parameters.add(destination);

                        if(filterClassArgs != null && filterClassArgs.length > 0)
                        {
                            for(Object o: filterClassArgs)
                            {
                                // A null extra argument fails here with NullPointerException,
                                // which the catch below wraps.
                                parameterTypes.add(o.getClass());
                                parameters.add(o);
                            }
                        }

                        Constructor<? extends FileAwareInputStreamFilter> filterIn
                                = filterClass.getConstructor(
                                                    parameterTypes.toArray(new Class[parameterTypes.size()]));
                        in = filterIn.newInstance(parameters.toArray());
                    }
                    catch (Exception e)
                    {
                        // Every reflection failure, including a missing constructor or one that
                        // throws, becomes unchecked, so callers see no IOException for it.
                        throw new RuntimeException("Unable to create filter stream ["
                                                   + filterClass.getSimpleName() + "]", e);
                    }
                }

                // With a filter, the wrapper has replaced in, so the copy reads filtered bytes and
                // the finally block closes the wrapper.
                copyInputStreamToFile(in, destination);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
            finally
            {
                if(in != null)
                    in.close();
            }
        }
    }

    /**
     * Adds a file, or a whole directory tree, under its path relative to base with forward
     * slashes. A file in toExclude is skipped; a directory in it is skipped together with
     * everything below it.
     */
    private static void zipHelper(ZipOutputStream zipStream, File file,
                                  File base, Set<Pattern> toStore, Set<File> toExclude)
    throws IOException
    {
        String basePath = base.getAbsolutePath().replace('\\', '/');
        // basePath is quoted so that regex metacharacters in the path are matched literally.
        String targetPath = file.getAbsolutePath().replace('\\', '/').replaceFirst(Pattern.quote(basePath), "");
        if(targetPath.startsWith("/") && targetPath.length() > 1)
            targetPath = targetPath.substring(1);

        // Try to store it as a file first; directories fail to open and are handled below.
        if(toExclude == null || ! toExclude.contains(file))
        {
            try
            {
                InputStream in = null;
                try
                {
                    in = new BufferedInputStream(new FileInputStream(file));
                    zipHelper(zipStream, in, file, targetPath, toStore);
                }
                finally
                {
                    if(in != null)
                        in.close();
                }
            }
            catch(IOException e)
            {
                // A directory either fails to open or fails the probe in the stream overload; any
                // other IOException is rethrown.
                if(file.isDirectory())
                {
                    if(! targetPath.endsWith("/"))
                        targetPath += "/";

                    // The base directory itself yields an empty name, which becomes a lone slash
                    // here and gets no entry. So with topLevelIsFolder false, the archive holds
                    // only the directory's contents.
                    if(! "/".equals(targetPath))
                    {
                        ZipEntry entry = new ZipEntry(targetPath);
                        entry.setTime(file.lastModified());
                        zipStream.putNextEntry(entry);
                        zipStream.closeEntry();
                    }

                    // Children are added depth first in listFiles order, each with the same base,
                    // so their names stay relative to it.
                    for(File f: file.listFiles())
                        zipHelper(zipStream, f, base, toStore, toExclude);
                }
                else
                {
                    throw e;
                }
            }
        }
    }

    /**
     * Writes one entry from content, which the caller opened on file. The first byte is read up
     * front as a probe and written before the rest.
     */
    private static void zipHelper(ZipOutputStream zipStream, InputStream content,
                                  File file, String name, Set<Pattern> toStore)
    throws IOException
    {
        // See if this is actually a directory and there are no children
        int firstByte = content.read();
        if(firstByte == -1 && file.isDirectory())
            throw new IOException("Attempt to zip directory.");

        // The size comes from the file rather than the stream. It serves both as a stored entry's
        // header sizes and to size the buffer.
        long fileSize = file.length();

        ZipEntry entry = new ZipEntry(name);
        entry.setTime(file.lastModified());
        boolean isCompressing = true;
        // An entry is stored uncompressed when the file path, as given and not the entry name,
        // fully matches any toStore pattern. The loop stops at the first match.
        if(toStore != null)
        {
            String path = file.getPath();
            Iterator it = toStore.iterator();
            while(it.hasNext())
            {
                Pattern p = (Pattern)it.next();
                isCompressing = !p.matcher(path).matches();
                if(!isCompressing)
                    break;
            }
        }
        if(!isCompressing)
        {
            // A stored entry needs its size, compressed size and CRC before putNextEntry, so the
            // file is read once for the CRC and again for its content.
            entry.setSize(fileSize);
            entry.setCompressedSize(fileSize);
            entry.setMethod(ZipEntry.STORED);
            zipStream.setMethod(ZipEntry.STORED);
            entry.setCrc(calculateCrc(file));
        }
        zipStream.putNextEntry(entry);

        // Files under 25 MiB get a buffer of exactly their size, at least 1 byte: a 10-byte file
        // uses 10 bytes and an empty one uses 1. Larger files reuse the thread's 25 MiB buffer.
        int buffer_size = 8 * 1024;
        if(fileSize < DEFAULT_BUFFER_SIZE)
            buffer_size = Math.max(1, (int) fileSize);
        else
            buffer_size = DEFAULT_BUFFER_SIZE;

        // Writes the probe byte back so the entry is complete. An empty file has no probe byte,
        // and the loop below then reads nothing.
        if(firstByte != -1)
            zipStream.write(firstByte);
        byte[] buffer = buffer_size == DEFAULT_BUFFER_SIZE ? defaultBuffer.get() : new byte[buffer_size];
        int read = -1;
        while((read = content.read(buffer)) >= 0)
        {
            zipStream.write(buffer, 0, read);
        }
        zipStream.closeEntry();
        // Resets the stream's default, so the next entry is deflated unless it is stored as well.
        if(!isCompressing)
            zipStream.setMethod(ZipEntry.DEFLATED);
    }

    /**
     * Returns the CRC-32 of the file's bytes, read through the thread's shared buffer. A directory
     * yields 0, the value of a CRC32 with no input.
     */
    private static long calculateCrc(File file)
    throws IOException
    {
        // computed here for later use
        CRC32 crc = new CRC32();

        if(! file.isDirectory())
        {
            FileChannel inChannel = null;

            try
            {
                inChannel = new FileInputStream(file).getChannel();

                byte[] toCrc = defaultBuffer.get();

                ByteBuffer b = ByteBuffer.wrap(toCrc);
                int read = 0;
                while(read != -1)
                {
                    b.clear();
                    read = inChannel.read(b);
                    if(read != -1)
                        crc.update(toCrc, 0, read);
                }
            }
            finally
            {
                if(inChannel != null)
                    inChannel.close();
            }
        }

        return crc.getValue();
    }

    private static void zip(ZipOutputStream zipStream,
                            File file,
                            boolean topLevelIsFolder,
                            Set<Pattern> toStore,
                            Set<File> toExclude)
    throws IOException
    {
        // With topLevelIsFolder the base is the parent, so names start with the folder's own name:
        // zipping /a/b gives b/, b/c.txt and so on. Otherwise the base is the input and names
        // start below it.
        File base = topLevelIsFolder ? file.getParentFile() : file;
        zipHelper(zipStream, file, base, toStore, toExclude);
    }

    /**
     * toStore and toExclude may be null, which means compress everything and skip nothing.
     */
    public static void zip(File input,
                           File output,
                           boolean topLevelIsFolder,
                           Set<Pattern> toStore,
                           Set<File> toExclude)
    throws IOException
    {
        zip(new File[] { input }, output, topLevelIsFolder, toStore, toExclude);
        waitForAsyncClose();
    }

    public static void zip(File input,
                           File output,
                           boolean topLevelIsFolder)
    throws IOException
    {
        zip(new File[] { input }, output, topLevelIsFolder, null, null);
        waitForAsyncClose();
    }

    private static void zip(File[] input,
                            File output,
                            boolean topLevelIsFolder,
                            Set<Pattern> toStore,
                            Set<File> toExclude)
    throws IOException
    {
        ZipOutputStream zipOut = null;
        FileOutputStream fileOut = null;
        BufferedOutputStream buffOut = null;

        if(toExclude == null || ! toExclude.contains(input))
        {
            try
            {
                fileOut = new FileOutputStream(output);
                buffOut = new BufferedOutputStream(fileOut);
                zipOut = new ZipOutputStream(buffOut);

                for(File f: input)
                    zip(zipOut, f, topLevelIsFolder, toStore, toExclude);
            }
            finally
            {
                // finish writes the archive's central directory before the streams are closed,
                // outermost first.
                if(zipOut != null)
                {
                    zipOut.flush();
                    zipOut.finish();
                    zipOut.close();
                }

                if(buffOut != null)
                    buffOut.close();

                if(fileOut != null)
                    fileOut.close();
            }
        }
        waitForAsyncClose();
    }

    /*------------------------------------------------------------------------*
     * FILE COPY METHODS
     *------------------------------------------------------------------------*/

    /**
     * Copies everything underneath src into dest. The copy is
     * <em>non-destructive</em> and is equivalent to 'cp src/* dest' on
     * a *nix system.
     *
     * @param src the input file/folder.
     * @param dest the destination.
     *
     * @throws IOException could not read or write the input/output streams.
     */
    public static void copyAll(File src, File dest)
    throws IOException
    {
        // Only the children of src are copied, so dest receives its contents rather than src
        // itself. listFiles returns null for a non-directory, which makes this loop throw
        // NullPointerException.
        for(File f: src.listFiles())
            copyAllHelper(f, dest);
        waitForAsyncClose();
    }

    /**
     * Recurses with the destination extended by each directory name. Directories are only created
     * when a file is copied into them, so empty source directories do not appear in dest.
     */
    private static void copyAllHelper(File src, File dest)
    throws IOException
    {
        if(src.isDirectory())
        {
            File newDest = new File(dest, src.getName());
            for(File f: src.listFiles())
                copyAllHelper(f, newDest);
        }
        else
        {
            if(! dest.exists())
                if(! dest.mkdirs())
                    throw new IOException("Could not create directory [" + dest.getAbsolutePath() + "]");

            copyFile(src, new File(dest, src.getName()));
        }
    }

    /**
     * Copies the pieces from /src/ to /dest/. The copy is
     * <em>non-destructive</em> and is equivalent to 'cp src dest' on
     * a *nix system.
     *
     * @param src the input file/folder.
     * @param dest the destination.
     *
     * @throws IOException could not read or write the input/output streams.
     */
    public static void copyFile(File src, File dest)
    throws IOException
    {
        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;
        try
        {
            /*
             * Check if the output directory exists, and if it doesn't create it
             */
            File parentDir = dest.getParentFile();
            // dest must have a parent in its path: for a bare name like out.txt, getParentFile
            // returns null and this line throws NullPointerException.
            if(!parentDir.exists())
            if(!parentDir.mkdirs())
                throw new IOException("Could not create directory ["
                                            + parentDir.getAbsolutePath() + "]");

            sourceChannel = new FileInputStream(src).getChannel();
            // FileOutputStream truncates an existing dest, so its old content is replaced.
            destinationChannel = new FileOutputStream(dest).getChannel();

            // Iterate over the file stream copying blocks of the file
            // at a time.
            long size = sourceChannel.size();
            long count = 0;
            // transferFrom may move fewer bytes than asked, so the loop resumes at count until all
            // size bytes are written. A file that is empty at the start copies nothing.
            while(count < size)
                count += destinationChannel.transferFrom(sourceChannel, count, size - count);
        }
        catch(IOException e)
        {
            throw e;
        }
        finally
        {
            // Close failures are printed, not thrown, so a copy that finished its transfer still
            // returns normally.
            if(sourceChannel != null)
                try
                {
                    sourceChannel.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            if(destinationChannel != null)
                try
                {
                    destinationChannel.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
        waitForAsyncClose();
    }

    /*------------------------------------------------------------------------*
     * DELETE METHODS
     *------------------------------------------------------------------------*/

    // Deletes recursively; whatever cannot be deleted now is deleted when the JVM exits
    public static void delete(File f)
    {
        // A plain file or an empty directory is removed on the first try. Otherwise the children
        // are deleted depth first and the delete is retried.
        if(! f.delete())
        {
            if(f.isDirectory())
            {
                for(File sf: f.listFiles())
                    delete(sf);
            }

            if(! f.delete())
            {
                // A failure with nothing left on disk counts as done. Anything still present gets
                // one more try and is then marked for deleteOnExit.
                if(f.exists())
                {
                    if(! f.delete())
                        f.deleteOnExit();
                }
            }
        }
    }

    /*------------------------------------------------------------------------*
     * TEMPORARY DIRECTORY
     *------------------------------------------------------------------------*/

    /**
     * Creates a temporary folder under the system temporary directory.
     *
     * @return a temporary directory.
     */
    public static synchronized File getTempDir()
    throws FileNotFoundException
    {
        File base = new File(System.getProperty("java.io.tmpdir"));

        // Try to create a bunch of folders. 10 using a random base from 0-9,
        // then 100 using a random base from 0-99, then 1000 using a random
        // base from 0-999. If none can be created, something is wrong and we need to
        // give up.
        for(int order = 10; order < 10000; order *= 10)
        {
            // Each round starts at a random offset below order and tries order consecutive
            // numbers: a first round with offset 7 tries 7_tmp to 16_tmp. Rounds use 10, 100 and
            // 1000, so at most 1110 names are tried.
            int baseTime = new Random().nextInt(order);
            int maxItt = order;

            for(int i = 0; i < maxItt; i++)
            {
                // Create an abstract pathname.
                File attempt = new File(base, Long.toString(baseTime + i) + "_tmp");

                // mkdirs also returns false if another process created the name first, so a lost
                // race just moves on to the next number. The synchronized method keeps threads of
                // this JVM from racing each other here.
                if(! attempt.exists())
                    if(attempt.mkdirs())
                        return attempt;
            }
        }

        throw new FileNotFoundException("Could not create temporary directory in " +
                                        base.getAbsolutePath());
    }
}
