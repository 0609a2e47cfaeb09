/*
 * Runs a Jython script as an Ant task, either through a WebSphere profile's wsadmin launcher or,
 * with no profile, directly on the Jython bundled under the WAS home using its own JRE. execute
 * runs an optional preScript first with profile use forced off, then the main script with the
 * user's setting. Each pass resolves the script against the python path, validates, builds a
 * command line in runWsAdminCmd and starts it in launch. Script arguments become either positional
 * values or a Jython dict assigned to args through -c. Archives on the python path are unpacked
 * into a temp directory, which is passed to IOUtil.delete when execute finishes.
 */
package com.melnenix.echos.ant.tasks.was;

import com.melnenix.echos.ant.tasks.Arg;
import com.melnenix.pebbles.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class WSAdmin extends Task
{

	/**
	 * Absolute WAS install path, required by validate; every WAS-relative path is resolved against
	 * it.
	 */
	private String wasHome = null;
	private String profilePath = null;
	/**
	 * While this is NONE, host and port are left off the wsadmin command line.
	 */
	private String conntype = "NONE";
	private String host = "localhost";
	private String port = "8880";
	private String profileName = null;
    /**
     * Heap size in megabytes, used for both -Xms and -Xmx, so "1000" gives -Xms1000m and
     * -Xmx1000m.
     */
    private String wsadminHeap = "1000";

	private String profileScript = null;
	private String script = null;
    private String preScript = null;

    /**
     * Resolved path of the script for the current pass; setCurrentScript sets it before each
     * runWsAdminCmd call.
     */
    private String currentScript = null;

	private String user = null;
	private String password = null;

    /**
     * Stays null until setPythonPath or getPythonPath fills it; either way the WAS jython Lib
     * directory is its first entry.
     */
    private List<String> pythonPath = null;
	private List<String> wsadminClasspath = null;

	private boolean noWas = false;

	private boolean failOnError = true;

	private final List<Arg> scriptArgs = new ArrayList<Arg>();

	private boolean debug = false;

    private boolean useOrderedArgs = false;

	private File tmpDir = null;

	public WSAdmin() {
		// The millisecond timestamp keeps task instances apart. deleteOnExit only removes the
		// directory if it is empty at JVM exit, so its contents rely on the delete in execute.
		tmpDir = new File(System.getProperty("java.io.tmpdir"), "wsadmin_" + System.currentTimeMillis());
		tmpDir.deleteOnExit();
	}

	@Override
	public void execute() throws BuildException {
		try {
			//The prescript is always run with the "noWas" flag set to true, i.e. without a WAS profile.
			//Afterwards the flag goes back to the value the user wanted.  Also means that if
			//noWas is already true it doesn't matter.
			boolean usrNoWas = this.noWas;
			if (preScript != null){
				this.noWas = true;
				setCurrentScript(preScript);
                validate();
				runWsAdminCmd();
			}
			if (script != null){
				// Restores the user's choice, since the preScript pass may have forced noWas to
				// true.
				this.noWas = usrNoWas;
				setCurrentScript(script);
                validate();
				runWsAdminCmd();
			}
		} catch (Exception e) {
			// A failing preScript skips the main script, because the exception leaves the try
			// block; with failOnError off the build then carries on.
			e.printStackTrace();
			if (failOnError){
				throw new BuildException("wsadmin task failed: " + e.getMessage(), e);
			} else {
				System.err.println(e.getMessage());
				return;
			}
		} finally {
            // Runs on success, on the non-failing return and when the BuildException propagates.
            IOUtil.delete(tmpDir);
        }
	}

	private void validate() throws BuildException, IOException {
		if (wasHome == null){
			throw new BuildException("wasHome must be specified");
		}
		// A profile path is only needed when wsadmin is used.
		if (profilePath == null && !noWas){
			throw new BuildException("profilePath must be specified");
		}
	}

    private boolean isWindows(){
        return System.getProperty("os.name").toLowerCase().contains("win");
    }

	private void runWsAdminCmd() throws IOException, InterruptedException {
		List<String[]> argBuilder = new ArrayList<String[]>();
		List<String> args = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();

        File workingDir = new File(System.getProperty("user.dir"));

		if (!noWas) {	//Profile Dependent
            if (isWindows()){
                args.add("cmd.exe");
                args.add("/C");
            }
            // The leading slash still resolves under wasHome, because File(parent, child) joins
            // the two.
            args.add(getWasPath("/bin/wsadmin" + "." + (isWindows() ? "bat" : "sh")));
            String[] perfOptions = {"-Xms" + wsadminHeap + "m", "-Xmx" + wsadminHeap + "m", "-Xquickstart"};
            for (String s : perfOptions) {
                args.add("-javaoption");
                args.add(s);
            }
            args.add("-javaoption");
            // On Windows the command goes through cmd.exe /C, so values holding path separators
            // get literal quotes; elsewhere ProcessBuilder passes each element whole.
            String quotes = isWindows() ? "\"" : "";
            args.add(quotes + "-Dpython.path=" + getPathAsString(getPythonPath()) + quotes);

            if (getWsadminClasspath() != null) {
                args.add("-wsadmin_classpath");
                args.add(quotes + getPathAsString(getWsadminClasspath()) + quotes);
            }

			args.add("-profileName");
			// Falls back to the last name in profilePath when no profile name was set.
			args.add(getProfileName());
            if (profileScript != null) {
                args.add("-profile");
                args.add(getProfileScript());
            }
			args.add("-lang");
			args.add("jython");
			args.add("-conntype");
			args.add(conntype);
            if (!"NONE".equalsIgnoreCase(conntype)) {
                args.add("-host");
                args.add(host);
                args.add("-port");
                args.add(port);
            }
			if (user != null){
				args.add("-user");
				args.add(user);
			}
			if (password != null){
				args.add("-password");
				args.add(password);
			}
			args.add("-f");
			args.add(getCurrentScript());

            // wsadmin runs from the profile's bin directory; the no-profile branch keeps user.dir.
            workingDir = getProfileFile("/bin");
		} else {	//No Profile Required
			// Without a profile, the Jython main class is run directly on the JRE shipped under
			// the WAS home.
			String javaPath = new File(getWasPath("java/jre/bin/java")).getCanonicalPath();
			args.add(javaPath);
			args.add("-classpath");
			args.add(toPath(getWasPath("optionalLibraries/jython/jython.jar"),
					getWasPath("optionalLibraries/jython"),
					getWasPath("optionalLibraries/jython/Lib")));
			argBuilder.add(new String[] {"python.home", getWasPath("optionalLibraries/jython")});
			argBuilder.add(new String[] {"python.path", getPathAsString(getPythonPath())});
			// Each pair becomes one -D option, e.g. {"python.home",
			// "/was/optionalLibraries/jython"} gives -Dpython.home=/was/optionalLibraries/jython;
			// the builder is cleared after each so the options don't run together.
			for (String[] argument : argBuilder){
				sb.append("-D").append(argument[0]).append("=").append(argument[1]);
				args.add(sb.toString());
				sb.setLength(0);
			}
			args.add("org.python.util.jython");
			// Only named args run the script (execfile after -c below); otherwise jython takes it as its file.
			if (useOrderedArgs || scriptArgs.isEmpty()) {
				args.add(getCurrentScript());
			}
		}
        sb.setLength(0);

        // Values are appended in order after the script; names only trigger a warning, and empty
        // values are dropped, which shifts every later value one place left.
        if (useOrderedArgs){
            if (scriptArgs.size() > 0){
                for (Arg arg : scriptArgs) {
                    String name = arg.getName();
                    String value = arg.getVal();
                    if (name != null){
                        System.err.println("Named argument [" + name + "] provided when useOrderedArgs is enabled.  Name will be ignored.");
                    }
                    if (value == null || "".equals(value)){
                        continue;
                    }
                    args.add(value);
                }
            }
        } else {
            if (scriptArgs.size() > 0) {
                sb.setLength(0);
                // Builds a dict literal evaluated from a triple-quoted string, e.g. args a=5 and
                // b=x give args = eval("""{'a': 5,'b': 'x'}""").
                sb.append("args = eval(\"\"\"{");
                Arg[] argArray = scriptArgs.toArray(new Arg[] {});
                for (int i = 0; i < argArray.length; i++) {
                    Arg a = argArray[i];
                    sb.append('\'').append(a.getName()).append("': ").append(getArgVal(a));
                    if (i + 1 < argArray.length) {
                        sb.append(',');
                    }
                }
                sb.append("}\"\"\")");

                //Without WAS the script is run via execfile after the args are set, using forward slashes in its path.
                if (noWas){
                    // In this mode the script was not passed as jython's file, so it is run by
                    // execfile once args exists.
                    sb.append("; execfile(\"\"\"" + getCurrentScript().replace('\\','/') + "\"\"\")");
                }

                args.add("-c");
                args.add(sb.toString());
                sb.setLength(0);
            }
        }

		// Echoes the full command line, with the value after -password masked.
		if (debug){
			sb.setLength(0);
			String prev = null;
			for (String a : args){
				//Never print the password itself
				sb.append("-password".equals(prev) ? "****" : a).append(' ');
				prev = a;
			}
			System.out.println(sb.toString());
		}
		launch(args, workingDir);
	}

	/**
	 * Formats an argument up for Jython.  Numbers aren't quoted, everything else is.
	 * @param a Arg to get the value for
	 * @return Jythonic version of the string
	 */
	public String getArgVal(Arg a) {
		// The first of int, float or double that parses returns the text unquoted, e.g. "42" and
		// "3.5" stay bare while "abc" becomes 'abc'.
		String val = a.getVal();
		try {
			Integer.parseInt(val);
			return val;
		} catch (NumberFormatException nfe) {
			try {
				Float.parseFloat(val);
				return val;
			} catch (NumberFormatException nfe2) {
				try {
					Double.parseDouble(val);
					return val;
				} catch (NumberFormatException nfe3) {

				}
			}
		}
		return "'" + val + "'";
	}

	public void addArg(Arg a) {
		scriptArgs.add(a);
	}


	private List<String> getPythonPath() throws IOException {
		// With no python path set, only the WAS jython Lib directory is used.
		if (pythonPath == null){
            pythonPath = new ArrayList<String>();
            pythonPath.add(getWasPath("optionalLibraries/jython/Lib"));
        }
		return pythonPath;
	}

    public List<String> getWsadminClasspath() {
        return wsadminClasspath;
    }

    public void setWsadminClasspath(Path classpath) {
        List<String> path = null;
        if (classpath != null){
            path = Arrays.asList(classpath.list());
        }
        wsadminClasspath = path;
    }

    public void setPythonPath(Path pythonPath) throws IOException {
		List<String> path = new ArrayList<String>();
		// Reads wasHome at the time it runs, so the WAS Lib entry depends on wasHome being set by
		// then.
		path.add(getWasPath("optionalLibraries/jython/Lib"));
		if (pythonPath != null) {
			for (String p : pythonPath.list()) {
				File pathEntry = new File(p);
				// Entries that do not exist are added unchanged.
				if (pathEntry.exists()) {
					String lowerName = p.toLowerCase();
					if (lowerName.endsWith(".zip") || lowerName.endsWith(".jar")) {
						//Archives are unpacked into the temp directory and that directory is used instead
                        String fName = pathEntry.getName();
						// The extension is dropped for the folder name, e.g. lib/util.jar unpacks
						// to tmpDir/util; two archives with the same base name share a folder.
						File dest = new File(tmpDir, fName.substring(0, fName.lastIndexOf('.')));
						IOUtil.unzip(dest, new ZipFile(pathEntry));
						p = dest.getAbsolutePath();
					}
				}
				path.add(p);
			}
		}
		this.pythonPath = path;
	}

	public void setNoWas(boolean noWas) {
		this.noWas = noWas;
	}

    /**
     * Sets the size of the heap for the wsadmin process
     * @param size heap size in megabytes
     */
    public void setWsadminHeap(String size) {
        this.wsadminHeap = size;
    }

    private String getPathAsString(List<String> path){
		return toPath(path.toArray(new String[path.size()]));
	}

	private void launch(List<String> args, File workingDirectory) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder(args);
        pb.directory(workingDirectory);
        // Merging stderr into stdout lets the single reader thread see and scan all output.
        pb.redirectErrorStream(true);
        // Exposes the canonical WAS home to the child process through the environment.
        pb.environment().put("REPLACE_WAS_HOME", getWasFile("/").getAbsolutePath());
		final String newline = System.getProperty("line.separator");
        final Process p = pb.start();
		final StringBuilder errorBuffer = new StringBuilder();
		Runnable r = new Runnable() {
			public void run() {
				BufferedReader pReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = null;
				//Once a traceback is seen, every following line is collected into errorBuffer
				boolean errorMode = false;
				try {
					while ((line = pReader.readLine()) != null) {
						//Anything that looks like a jython exception marks the whole run as a failure,
						//even if the exit value is 0.  So a wsadmin script should only use sys.exit
						//if it is failing.
						if (line.startsWith("Traceback")) {
							// errorMode is never reset, so everything from the first Traceback
							// onward is kept.
							errorMode = true;
						}
						System.out.println(line);

						if (errorMode) {
							errorBuffer.append(line).append(newline);
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		};
        // Destroys the child if the JVM shuts down first; each launch registers another hook.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run() {
                if (p != null) {
                    p.destroy();
                }
            }
        });
		Thread reader = new Thread(r);
		reader.setDaemon(true);
		reader.start();
		// The reader thread is joined after waitFor, so errorBuffer holds all of the output before
		// it is read. It is a daemon thread and cannot keep the JVM alive.
		int exitVal = p.waitFor();
		reader.join();
		// A nonzero exit is reported first; only a zero exit with collected traceback text reports
		// the Jython error.
		if (exitVal != 0) {
			throw new RuntimeException("wsadmin terminated abnormally.");
		} else if (errorBuffer.length() > 0) {
			throw new RuntimeException("Jython encountered an error: " + newline + errorBuffer.toString());
		}
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = Integer.toString(port);
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setWasHome(File wasHome) {
		this.wasHome = wasHome.getAbsolutePath();
	}

	public void setConnType(String conntype) {
		this.conntype = conntype;
	}

	public void setProfilePath(File profilePath) {
		this.profilePath = profilePath.getAbsolutePath();
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

    public void setProfileScript(File script) {
        this.profileScript = script.getAbsolutePath();
    }

    public String getProfileScript() {
        return profileScript;
    }

	public void setFailOnError(boolean doFail){
		this.failOnError = doFail;
	}

    private void setCurrentScript(String script) throws IOException {
        File f = new File(script);
        // A path that is absolute or exists relative to the working directory is kept; otherwise
        // the first python path entry holding the script wins, and if none does the name is passed
        // on as given.
        if (f.isAbsolute() || f.exists()){
            currentScript = script;
        } else {
            //The file doesn't exist and isn't absolute, so append it to each path entry and test
            for (String entry : getPythonPath()){
                File possibility = new File(entry, script);
                if (possibility.exists()){
                    currentScript = possibility.getAbsolutePath();
                    return;
                }
            }
            currentScript = script;
        }
    }

    private String getCurrentScript() throws IOException {
        return currentScript;
    }

    public String getPreScript() {
		return preScript;
	}

	public void setPreScript(String preScript) {
		System.out.println("Prescript was: " + preScript);
		this.preScript = preScript;
	}

	public String getProfileName() {
		// Without either a name or a path there is nothing to derive the name from, so the build
		// fails.
		if (profileName == null){
			if (profilePath != null){
				return new File(profilePath).getName();
			} else {
				throw new BuildException();
			}
		}
		return profileName;
	}

	public void setUser(String usr){
		this.user = usr;
	}

	public void setPassword(String pwrd){
		this.password = pwrd;
	}

	public void setScript(String script) {
		this.script = script;
	}

	private String getWasPath(String portion) throws IOException {
		return getWasFile(portion).getCanonicalPath();
	}

	private File getWasFile(String location) throws IOException{
		// Canonicalising collapses ".." and duplicate separators, so the same location always
		// yields the same path.
		File f = new File(wasHome, location);
		return f.getCanonicalFile();
	}

	@SuppressWarnings("unused")
	private String getProfilePath(String portion) throws IOException{
		return getProfileFile(portion).getCanonicalPath();
	}

	private File getProfileFile(String location){
		return new File(profilePath, location);
	}

	private String toPath(String... strings) {
		final String sep = System.getProperty("path.separator");
		StringBuilder sb = new StringBuilder();
		if (strings != null) {
			for (int i = 0; i < strings.length; i++) {
				sb.append(strings[i]);
				if (i + 1 < strings.length) {
					sb.append(sep);
				}
			}
		}
		// Backslashes become forward slashes, e.g. {"C:\a", "C:\b"} on Windows gives "C:/a;C:/b".
		return sb.toString().replace('\\', '/');
	}

    public void setUseOrderedArgs(boolean useOrderedArgs) {
        this.useOrderedArgs = useOrderedArgs;
    }
}
