/*
 * Describes one entry of a filterable list: a file, folder, app, cloud item or a main-screen
 * choice, told apart by the integer codes in Type. Filtering matches the lowercased name against
 * the words of a query. Equality and hashing rest on name and path, with appPackage consulted only
 * when path is empty. getObjectKey builds a cache key, and toFileForTransfer turns the item into a
 * transfer record.
 */
package code.data

import code.utils.tools.Tools
import com.bumptech.glide.signature.ObjectKey
import eu.davidea.flexibleadapter.items.IFilterable
import java.util.Locale

data class FileItem(
  val path: String = "",
  val type: Int,
  var preview: Any = "",
  val name: String = "",
  val appPackage: String = "",
  val countChildren: Int = 0,
  val cloudData: String = "",
  val fileSize: Long = 0,
  val dateLastChange: Long = 0,
  val rights: String = "",
  val width: Int = 0,
  val height: Int = 0,
  val cacheSize: Long = 0,
  val dataDir: String = ""
) : IFilterable<String> {

  /**
   * Splits the query on runs of commas and spaces and drops trailing empty words, so "foo, bar "
   * gives ["foo", "bar"]; any one word found in the name is a match. Only the name is lowercased,
   * so query words are compared as given. A leading separator leaves an empty first word, which
   * every name contains, so such a query matches all items.
   */
  override fun filter(constraint: String): Boolean {
    val split = constraint.split("([, ]+)".toRegex())
    val reverse = split.dropLastWhile { it.isEmpty() }

    reverse.forEach {
      if (name.lowercase(Locale.ROOT).contains(it)) return true
    }
    return false
  }

  /**
   * Items with the same name and a non-empty path are equal whatever their other fields; when both
   * paths are empty, the package name decides, as for apps.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FileItem) return false

    if (name != other.name || path != other.path) return false

    if (path.isNotEmpty()) return true

    return appPackage == other.appPackage
  }

  /**
   * Hashes only path and name, which equal items always share, so it agrees with equals; on any
   * throwable it logs and returns 0.
   */
  override fun hashCode(): Int {
    return try {
      var result = path.hashCode()
      result = 31 * result + name.hashCode()
      result
    } catch (e: Throwable) {
      Tools.Static.logCrash2("FileItem_hashCode()", "!!ERROR hashCode $path $type $name", e)
      0
    }
  }

  /**
   * Joins name, package and path with colons; with no package, "a.jpg" at "/sd/a.jpg" gives
   * "a.jpg::/sd/a.jpg".
   */
  fun getObjectKey(): ObjectKey {
    return ObjectKey("$name:$appPackage:$path")
  }

  fun isApp(): Boolean {
    return type == Type.APP
  }

  interface Type {
    companion object {
      const val VIDEO = 0       // Видео
      const val IMAGE = 1       // Картинки
      const val ALBUM = 2       // Категория изоброжения Album
      const val FOLDER = 3      // Просто папка
      const val APP = 4         // Приложения
      const val MUSIC = 5       // Музыка
      const val NONE = 6        // Нет типа
      const val MAIN_MUSIC = 7  // Главное окно, выбор Музыки
      const val MAIN_VIDEO = 8  // Главное окно, выбор Видео
      const val MAIN_IMAGES = 9 // Главное окно, выбор Изображений
      const val MAIN_APPS = 10  // Главное окно, выбор Приложений

      const val MAIN_CHOOSE_INTERNAL = 11 // Главное окно, выбор Внутреннего хранилища
      const val MAIN_CHOOSE_SD_CARD = 12  // Главное окно, выбор SD карты

      const val MAIN_CLOUD = 13 // Облако
      const val CLOUD_ITEM = 14 // Элемент Облака
      const val MAIN_FILES_PC = 15
      const val MAIN_CHOOSE_CLOUD = 16
      const val MAIN_CHOOSE_CLOUD_ITEM = 17
      const val CHOOSE_CLOUD_ITEM = 18
      const val CHOOSE_CLOUD_FOLDER = 19
      const val MAIN_DOWNLOADED_WALLPAPER = 20
      const val MORE_FILES = 21
    }
  }

  /**
   * Size becomes its decimal string, and the date is formatted with the given pattern. Only FOLDER
   * maps to "dir"; every other type, ALBUM included, becomes "file".
   */
  fun toFileForTransfer() =
    FileForTransfer(
      name = this.name,
      rights = this.rights,
      size = this.fileSize.toString(),
      date = Tools.Static.formatDate(this.dateLastChange, "yyyy-MM-dd HH:mm:ss"),
      type = if (this.type == Type.FOLDER) "dir" else "file"
    )
}
