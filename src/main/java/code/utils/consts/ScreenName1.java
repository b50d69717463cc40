/*
 * Exposes one screen title, read from app resources once when Companion is initialised.
 * getScreenName() returns it through the shared COMPANION instance.
 */
package code.utils.consts;

import code.utils.Res;

public interface ScreenName1 {
	Companion COMPANION = Companion.INSTANCE;

	static String getScreenName() {
		return COMPANION.getScreenTitle();
	}

	final class Companion {
		static final Companion INSTANCE = new Companion();

		 private static final String screenTitle = Res.Static.getString(2131886242);

		private Companion() {
		}

		public final String getScreenTitle() {
			return screenTitle;
		}
	}
}
