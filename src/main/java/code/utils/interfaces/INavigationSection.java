/*
 * Single-method callback that asks an implementer to navigate to its section.
 */
package code.utils.interfaces;

public interface INavigationSection {
	void navigateToSection();
}
