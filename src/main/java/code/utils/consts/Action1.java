/*
 * Holds string keys that are read from app resources once, when Companion is initialised. They are
 * exposed through static interface methods and Companion getters. Loading happens in Companion's
 * static initialiser, so Res.Static must be ready before Action1 or its Companion is first used.
 */
package code.utils.consts;

import code.utils.Res;

public interface Action1 {
	Companion COMPANION = Companion.INSTANCE;

	/** The action logged when the app is launched. */
	static String getAction() {
		return Companion.firstKey;
	}

	/** The action logged when the app is launched for the first time after an update. */
	static String getLaunchAfterUpdate() {
		return Companion.secondKey;
	}

	final class Companion {
		static final Companion INSTANCE = new Companion();

		private static final String firstKey = Res.Static.getString(2131886129);


		private static final String secondKey = Res.Static.getString(2131886123);
		/**
		 * Unlike the other keys, this one is a literal and does not depend on resources.
		 */
		private static final String setRatingKey = "SET_RATING";
		private static final String thirdKey = Res.Static.getString(2131886124);
		private static final String fourthKey = Res.Static.getString(2131886127);
		private static final String fifthKey = Res.Static.getString(2131886120);
		private static final String sixthKey = Res.Static.getString(2131886130);


		 private static final String seventhKey = Res.Static.getString(2131886122);

		private Companion() {
		}

		public final String getRatingAction() {
			return setRatingKey;
		}

		public final String getSeventhKey() {
			return seventhKey;
		}

		public final String getSixthKey() {
			return sixthKey;
		}
	}
}
