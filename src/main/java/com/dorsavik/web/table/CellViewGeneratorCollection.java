/*
 * Registers cell view generators by cell type and position and finds the most specific one for a
 * cell. Entries sit in one keyed store under a string built from type, row and column. A row or
 * column of -1 registered by the caller acts as a wildcard that lookups fall back to.
 */
package com.dorsavik.web.table;

import com.dorsavik.util.HashVector;

public class CellViewGeneratorCollection {
	private HashVector ivCellViewGenerators;

	class CellViewGeneratorMeta {
		private int ivRow, ivColumn;
		private String ivCellType;
		WebTableCellViewGenerator ivGenerator;

		public CellViewGeneratorMeta(int row, int column, String cellType,
				WebTableCellViewGenerator generator) {
			this.ivRow = row;
			this.ivColumn = column;
			this.ivCellType = cellType;
			this.ivGenerator = generator;
		}

		public int getRow() {
			return ivRow;
		}

		public int getColumn() {
			return ivColumn;
		}

		public String getCellType() {
			return ivCellType;
		}

		public WebTableCellViewGenerator getGenerator() {
			return ivGenerator;
		}

		public String toString() {
			return "" + getGenerator();
		}

	}

	public CellViewGeneratorCollection() {
		ivCellViewGenerators = new HashVector();
	}

	/**
	 * Both numbers keep their sign, so ("header", -1, 3) gives "header--1-3"; the -1 forms are the
	 * wildcard keys that getGenerator probes.
	 */
	private String genKey(String cellType, int row, int column) {
		return cellType + "-" + row + "-" + column;
	}

	public void addCellViewGenerator(String cellType, int row, int column,
			WebTableCellViewGenerator generator) {
		String key = genKey(cellType, row, column);
		CellViewGeneratorMeta meta = (CellViewGeneratorMeta) ivCellViewGenerators
				.get(key);
		// A second registration for the same type and position is rejected instead of replacing
		// the first.
		if (meta != null) throw new IllegalArgumentException(
				"ViewGenerator already found:row:" + row + " col:" + column
						+ " cellType:" + cellType);
		ivCellViewGenerators.put(key, new CellViewGeneratorMeta(row, column,
				cellType, generator));

	}

	public WebTableCellViewGenerator getGenerator(String cellType, int row,
			int column) {
		CellViewGeneratorMeta meta = (CellViewGeneratorMeta) ivCellViewGenerators
				.get(genKey(cellType, row, column));
		// The fallback order is whole row, then whole column, then any cell of the type;
		// ("header", 5, 3) with only a (-1, 3) entry misses "header-5-3" and "header-5--1", then
		// hits "header--1-3", and null comes back when all four miss.
		if (meta == null) meta = (CellViewGeneratorMeta) ivCellViewGenerators
				.get(genKey(cellType, row, -1));
		if (meta == null) meta = (CellViewGeneratorMeta) ivCellViewGenerators
				.get(genKey(cellType, -1, column));
		if (meta == null) meta = (CellViewGeneratorMeta) ivCellViewGenerators
				.get(genKey(cellType, -1, -1));
		if (meta != null) return meta.getGenerator();
		return null;
	}

}
