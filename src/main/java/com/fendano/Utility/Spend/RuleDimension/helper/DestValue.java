/*
 * Holds one resolved rule destination: the dimension name, the raw value taken from the rule and
 * the node name shown for it, all set once by the constructor.
 */
package com.fendano.Utility.Spend.RuleDimension.helper;

/**
 * The destination object of the Rule definition.
 */
public class DestValue
{
	String dest;
	String value;
	String name;
	public DestValue(String destIn,String valIn,String nameIn){
		this.dest=destIn;
		this.value=valIn;
		this.name=nameIn;
	}
	public String getName() {
		return name;
	}
	public String getDest() {
		return dest;
	}
	public String getValue() {
		return value;
	}
	
	
};
