package com.melnenix.echos.ant.tasks;

/**
 * A nested &lt;arg name="..." val="..."/&gt; element of an Ant task: one named argument handed
 * to the script the task runs. The name may be left out where the task passes arguments by
 * position.
 */
public class Arg
{
	/**
	 * Both stay null until Ant calls a setter. In ordered mode a null or empty value is skipped.
	 */
	private String name = null;
	private String val = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
