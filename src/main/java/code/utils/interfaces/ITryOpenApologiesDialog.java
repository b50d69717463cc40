/*
 * Lets a caller request the apologies dialog, passing the actions to run on confirm and on cancel.
 */
package code.utils.interfaces;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ITryOpenApologiesDialog {
    void showApologiesDialog(Function0<Unit> onConfirm, Function0<Unit> onCancel);
}
