/*
 * Mutable title and text pair shown by the info block view.
 */
package code.data.adapters.apps

data class HeaderItem(var title: String?,
                      var text: String?)
