/*
 * Extends the activity companion contract with no new members; its static helper computes the
 * companion name by forwarding unchanged to IActivityCompanion's helper.
 */
package code.utils.interfaces;

public interface IOpenActivityCompanion extends IActivityCompanion {

    public final class DefaultImpls {
        public static String getCompanionName(IOpenActivityCompanion iOpenActivityCompanion) {
            return IActivityCompanion.DefaultImpls.getCompanionName(iOpenActivityCompanion);
        }
    }
}
