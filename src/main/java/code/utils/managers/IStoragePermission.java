/*
 * Storage permission contract: request the permission, show an info dialog about it, and hide that
 * dialog. DefaultImpls holds a static bridge that fills omitted dialog arguments from a bit mask
 * before calling the instance method.
 */
package code.utils.managers;

import code.utils.consts.ActivityRequestCode;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface IStoragePermission {

	void requestPermission();

	/**
	 * Call to show info dialog about usage storage permission
	 */
	void onShowInfoStoragePermissionDialog(boolean isTutorialShow, Function2<Object, ? super ActivityRequestCode, Unit> tutorialMessage);

	void hideInfoDialog();

	final class DefaultImpls {
		public static void onShowInfoStoragePermissionDialog(IStoragePermission iStoragePermission, boolean isTutorialShow, Function2 tutorialMessage, int mask, Object marker) {
			// A non-null marker signals a super call, which this bridge rejects with
			// UnsupportedOperationException.
			if (marker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onShowInfoStoragePermissionDialog");
			} else {
				// Each set mask bit replaces one argument with its default: bit 1 makes
				// isTutorialShow false and bit 2 makes the message null, so mask 3 ends in
				// onShowInfoStoragePermissionDialog(false, null).
				if ((mask & 1) != 0) {
					isTutorialShow = false;
				}

				if ((mask & 2) != 0) {
					tutorialMessage = (Function2)null;
				}

				iStoragePermission.onShowInfoStoragePermissionDialog(isTutorialShow, tutorialMessage);
			}
		}
	}
}
