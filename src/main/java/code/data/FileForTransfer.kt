/*
 * Gson-mapped file description whose name, rights, size, date and type are all kept as strings.
 */
package code.data

import com.google.gson.annotations.SerializedName

data class FileForTransfer(
    @SerializedName("name")
    val name: String,
    @SerializedName("rights")
    val rights: String,
    @SerializedName("size")
    val size: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("type")
    val type: String
)
