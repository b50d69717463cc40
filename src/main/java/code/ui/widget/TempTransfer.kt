/*
 * Holds an optional Image together with a list of images.
 */
package code.ui.widget

import code.data.Image

import java.util.ArrayList

data class TempTransfer(val image: Image?, val listImages: ArrayList<Image>)
