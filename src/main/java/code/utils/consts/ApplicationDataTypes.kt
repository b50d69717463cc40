/*
 * Data categories, each with a fixed integer code, used to pick an icon and a localized list
 * title. Both lookups branch on code rather than on the constant itself, so codes must stay
 * unique, or a later entry would take an earlier one's icon and name.
 */
package code.utils.consts

import code.utils.Res

import com.belreren.R

enum class ApplicationDataTypes(val code: Int) {
    DOCUMENT(0),
    IMAGE(1),
    VIDEO(2),
    AUDIO(3),
    DOWNLOAD(4),
    VOICE_NOTE(5),
    GIF(6),
    STICKER(7),
    WALLPAPER(8),
    PROFILE_PHOTO(9),
    FILE(10),
    APP(11),
    CACHE(12),
    MEDIA(13),
    ARCHIVE(14),
    ;
    /**
     * Image-like kinds share the photo icon, and voice notes share the audio icon. DOCUMENT,
     * DOWNLOAD, FILE, APP, CACHE and MEDIA fall through to the folder icon.
     */
    fun getIconRes() : Int{
        return when(code){
            IMAGE.code, GIF.code, STICKER.code, PROFILE_PHOTO.code -> R.drawable.ic_photo_24px_fill
            AUDIO.code, VOICE_NOTE.code -> R.drawable.ic_music_note_24px_fill
            VIDEO.code -> R.drawable.ic_theaters_24px_fill
            WALLPAPER.code -> R.drawable.ic_wallpaper_wide
            ARCHIVE.code -> R.drawable.ic_storage
            else -> R.drawable.ic_folder_24px_fill
        }
    }
    /**
     * Each call resolves the text through Res. FILE has no branch of its own and gets the generic
     * files text.
     */
    fun getName() = when (code) {
        DOCUMENT.code -> Res.getStringById(R.string.text_trash_list_documents)
        IMAGE.code -> Res.getStringById(R.string.text_trash_list_images)
        VIDEO.code -> Res.getStringById(R.string.text_trash_list_video)
        AUDIO.code -> Res.getStringById(R.string.text_trash_list_audio)
        DOWNLOAD.code -> Res.getStringById(R.string.text_trash_list_download_files)
        VOICE_NOTE.code -> Res.getStringById(R.string.text_trash_list_voice_notes)
        GIF.code -> Res.getStringById(R.string.text_trash_list_gifs)
        STICKER.code -> Res.getStringById(R.string.text_trash_list_stickers)
        WALLPAPER.code -> Res.getStringById(R.string.text_trash_list_wallpaper)
        PROFILE_PHOTO.code -> Res.getStringById(R.string.text_trash_list_profile_photos)
        APP.code -> Res.getStringById(R.string.text_trash_list_apps)
        CACHE.code -> Res.getStringById(R.string.text_trash_list_cache)
        MEDIA.code -> Res.getStringById(R.string.text_trash_list_media)
        ARCHIVE.code -> Res.getStringById(R.string.text_trash_list_archives)
        else -> Res.getStringById(R.string.text_trash_list_files)
    }
    companion object {

    }
}
