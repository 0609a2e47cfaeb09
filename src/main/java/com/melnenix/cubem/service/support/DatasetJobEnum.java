/*
 * Lists the jobs of a dataset update, each mapped to a UI resource key through getResourceKey, and
 * gives each one a string id. LOAD_CUBE_FOR_DATASET does not override the method, so it falls back
 * to the default empty key.
 */
package com.melnenix.cubem.service.support;

public enum DatasetJobEnum {
	NONE() {
		@Override
		public String getResourceKey() {
			return "ui.label.none";
		}
	},
	LOAD_CUBE_FOR_DATASET() {
	},
	UPDATE_CUBEMETA_FOR_CHANGED_MEMBERS() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.cubemeta";
		}
	},
	UPDATE_SECURITY_FILTER() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.security.filter";
		}
	},
	UPDATE_ANALYTICS() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.analytics";
		}
	},
	UPDATE_BOOKMARKS() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.bookmarks";
		}
	},
	UPDATE_DASHBOARD() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.dashboard";
		}
	},
	UPDATE_SESSION_FILTERS() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.session.filters";
		}
	},
	UPDATE_CUBE_SUMMARY() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.cube.summary";
		}
	},
	UPDATE_PREFERENCES() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.preferences";
		}
	},
	REMOVE_DIMENSION_MEASURE() {
		@Override
		public String getResourceKey() {
			return "ui.label.remove.dimension.measure";
		}
	},
	UPDATE_FEEDBACK_STATUS() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.feedback.status";
		}
	},
	UPDATE_FEEDBACK_MEASURE() {
		@Override
		public String getResourceKey() {
			return "ui.label.update.feedback.measure";
		}
	},
	REGENERATE_CROSSTABS() {
		@Override
		public String getResourceKey() {
			return "ui.label.regenerate.crosstabs";
		}
	};

	/**
	 * This default is returned only by constants that do not override the method; in the shown
	 * code that is LOAD_CUBE_FOR_DATASET.
	 */
	public String getResourceKey() {
		return "";
	}

	public String getName() {
		return name();
	}

	/**
	 * The id is the ordinal as a string, for example "0" for NONE and "13" for
	 * REGENERATE_CROSSTABS. Reordering constants or inserting new ones changes the ids of the
	 * constants that follow.
	 */
	public String getId() {
		return String.valueOf(ordinal());
	}
}
