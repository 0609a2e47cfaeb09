/*
 * Enumerates the background colors a dimension may use, each constant supplying a hex color code,
 * an image file name and a resource bundle key. convertColorCode turns a stored hex code back into
 * its constant, and toString returns the bare constant name.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;

public enum DimensionColor implements Serializable {
	Peach {
		public String getColorCode() {
			return "#fff2c6";
		}
		
		public String getImageName() {
			return "dim_color_peach.png";
		}
	}, 
	Orange {
		public String getColorCode() {
			return "#fef0e2";
		}
		
		public String getImageName() {
			return "dim_color_orange.png";
		}
	}, 
	Yellow {
		public String getColorCode() {
			return "#fefed9";
		}
		
		public String getImageName() {
			return "dim_color_yellow.png";
		}
	}, 
	Tusk {
		public String getColorCode() {
			return "#f8f9e3";
		}
		
		public String getImageName() {
			return "dim_color_tusk.png";
		}
	}, 
	Blue {
		public String getColorCode() {
			return "#e4f1fd";
		}
		
		public String getImageName() {
			return "dim_color_blue.png";
		}
	}, 
	Polar {
		public String getColorCode() {
			return "#f0fcfa";
		}
		
		public String getImageName() {
			return "dim_color_polar.png";
		}
	}, 
	Pink {
		public String getColorCode() {
			return "#fef1fe";
		}
		
		public String getImageName() {
			return "dim_color_pink.png";
		}
	}, 
	Frost {
		public String getColorCode() {
			return "#eff4e5";
		}
		
		public String getImageName() {
			return "dim_color_frost.png";
		}
	}, 
	Red {
		public String getColorCode() {
			return "#fce2e1";
		}
		
		public String getImageName() {
			return "dim_color_red.png";
		}
	}, 
	Grey {
		public String getColorCode() {
			return "#eaeaea";
		}
		
		public String getImageName() {
			return "dim_color_grey.png";
		}
	}, 
	Green {
		public String getColorCode() {
			return "#ebfdea";
		}
		
		public String getImageName() {
			return "dim_color_green.png";
		}
	}, 
	Iceberg {
		public String getColorCode() {
			return "#dcf4ec";
		}
		
		public String getImageName() {
			return "dim_color_iceberg.png";
		}
	}, 
	Lavender {
		public String getColorCode() {
			return "#f5effb";
		}
		
		public String getImageName() {
			return "dim_color_lavender.png";
		}
	};
	
	/**
	 * Each of the thirteen constants overrides this and getImageName, so these default bodies
	 * throw only for a constant added without its own versions.
	 */
	public String getColorCode() {
		throw new RuntimeException("Unknown color");
	}
	
	public String getImageName() {
		throw new RuntimeException("Unknown color");
	}
	
	/**
	 * Builds the key from the constant name, so Peach gives ui.color.Peach.
	 */
	public String getResourceBundleKey() {
		return "ui.color." + name();
	}
	
	/**
	 * Returns the bare constant name, so DimensionColor.valueOf(toString()) yields the same
	 * constant.
	 */
	public String toString() {
		return this.name();
	}
	
	/**
	 * Compares against each constant's code ignoring case, so "#FFF2C6" and "#fff2c6" both return
	 * Peach; a null code, or one matching no constant, throws IllegalArgumentException instead of
	 * returning null.
	 */
	public static DimensionColor convertColorCode(String colorCode) {
		if (colorCode == null) {
			throw new IllegalArgumentException("Color code cannot be NULL!");
		}
		
		for (DimensionColor dc : DimensionColor.values()) {
			if (dc.getColorCode().equalsIgnoreCase(colorCode)) {
				return dc;
			}
		}
		
		throw new IllegalArgumentException("Unknown color code " + colorCode);
	}
	
	/**
	 * For each constant, prints an SQL update line for the COLOR column of obj_em_dim_prefs,
	 * followed by the constant's name.
	 */
	public static void main(String[] args) {
		for (DimensionColor dc: DimensionColor.values()) {
			System.out.println("update obj_em_dim_prefs set COLOR = \'" + dc.name() + "\' where COLOR = \'" + dc + "\';");
			System.out.println(dc.toString());
		}
		
		System.out.println("value of" + DimensionColor.valueOf("x"));
	}
}
