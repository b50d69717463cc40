package code.utils.consts

import code.utils.consts.ApplicationDataTypes.*

// App name, package name and the app's data folders with their type
val mediaFolders: List<Triple<String, String, List<Pair<ApplicationDataTypes, String>>>> = listOf(
    Triple(
        "Telegram", "org.telegram.messenger",
        listOf(
            Pair(DOCUMENT, "Telegram/Telegram Documents"),
            Pair(IMAGE, "Telegram/Telegram Images"),
            Pair(VIDEO, "Telegram/Telegram Video"),
            Pair(AUDIO, "Telegram/Telegram Audio"),
            Pair(DOWNLOAD, "Pictures/Telegram"))
    ),
    Triple(
        "Cleaner&FileManager", "com.belreren",
        listOf(
            Pair(WALLPAPER, "Pictures/Cleaner & File Manager"),
            Pair(WALLPAPER, "Pictures/Cleaner + File Manager"))
    ),
    Triple(
        "WhatsApp", "com.whatsapp",
        listOf(
            Pair(VIDEO, "WhatsApp/WhatsApp Video"),
            Pair(IMAGE, "WhatsApp/WhatsApp Images"),
            Pair(VOICE_NOTE, "WhatsApp/WhatsApp Voice Notes"),
            Pair(GIF, "WhatsApp/WhatsApp Animated Gifs"),
            Pair(DOCUMENT, "WhatsApp/WhatsApp Documents"),
            Pair(AUDIO, "WhatsApp/WhatsApp Audio"),
            Pair(STICKER, "WhatsApp/WhatsApp Stickers"),
            Pair(WALLPAPER, "WhatsApp/Wallpaper"),
            Pair(PROFILE_PHOTO, "WhatsApp/WhatsApp Profile Photos"))
    ),
    Triple(
        "Viber", "com.viber.voip",
        listOf(
            Pair(VIDEO, "viber/media/Viber Videos"),
            Pair(IMAGE, "viber/media/Viber Images"),
            Pair(FILE, "Android/data/com.viber.voip/files"))
    ),
    Triple(
        "VK", "com.vkontakte.android",
        listOf(
            Pair(DOWNLOAD, "VK/Downloads"))
    ),
    Triple(
        "Instagram", "com.instagram.android",
        listOf(
            Pair(IMAGE, "Pictures/Instagram"),
            Pair(FILE, "Android/data/com.instagram.android/files"))
    ),
    Triple(
            "Youtube", "com.google.android.youtube",
            listOf(
                    Pair(FILE, "Android/data/com.google.android.youtube/files"))
    ),
    Triple(
        "Facebook", "com.facebook.katana",
        listOf(
            Pair(FILE, "Android/data/com.facebook.katana/files"),
            Pair(DOWNLOAD, "DCIM/Facebook"))
    ),
    Triple(
        "Facebook Messenger", "com.facebook.orca",
        listOf(
            Pair(FILE, "Android/data/com.facebook.orca/files"),
            Pair(DOWNLOAD, "Pictures/Messenger"))
    ),
    Triple(
        "Facebook Messenger Lite", "com.facebook.mlite",
        listOf(
            Pair(DOWNLOAD, "Pictures/Messanger_Lite"))
    ),
    Triple(
        "TikTok", "com.zhiliaoapp.musically",
        listOf(
            Pair(FILE, "Android/data/com.zhiliaoapp.musically/files"),
            Pair(FILE, "Android/data/com.zhiliaoapp.musically/bytedance"))
    ),
    Triple(
        "Avito", "com.avito.android",
        listOf(
            Pair(FILE, "Android/data/com.avito.android/files"))
    ),
    Triple(
        "Likee ", "video.like",
        listOf(
            Pair(FILE, "video.like"))
    ),
    Triple(
        "Ula ", "com.allgoritm.youla",
        listOf(
            Pair(FILE, "Android/data/com.allgoritm.youla/files"))
    ),
    Triple(
        "Joom ", "com.joom",
        listOf()
    ),
    Triple(
        "Zaycev ", "free.zaycev.net",
        listOf(
            Pair(FILE, "Android/data/free.zaycev.net/files"))
    ),
    Triple(
        "Odnoklassniki", "ru.ok.android",
        listOf(
            Pair(FILE, "Android/data/ru.ok.android/files"),
            Pair(DOWNLOAD, "Pictures/Odnoklassniki"))
    ),
    Triple(
        "SHAREit", "com.lenovo.anyshare.gps",
        listOf(
            Pair(FILE, "Android/data/com.lenovo.anyshare.gps/files"),
            Pair(APP, "SHAREit/apps"),
            Pair(AUDIO, "SHAREit/audios"),
            Pair(DOWNLOAD, "SHAREit/download"),
            Pair(FILE, "SHAREit/files"),
            Pair(IMAGE, "SHAREit/pictures"),
            Pair(VIDEO, "SHAREit/videos"))
    ),
    Triple(
        "mail.ru", "ru.mail.mailapp",
        listOf(
            Pair(FILE, "Android/data/ru.mail.mailapp/files"),
            Pair(DOWNLOAD, "Mail.Ru"))
    ),
    Triple(
        "Snapchat", "com.snapchat.android",
        listOf(
            Pair(FILE, "Snapchat"))
    ),
    Triple(
        "Shazam", "com.shazam.android",
        listOf()
    ),
    Triple(
        "Yandex mail", "ru.yandex.mail",
        listOf()
    ),
    Triple(
        "Yandex browser", "com.yandex.browser",
        listOf(
            Pair(FILE, "Android/data/com.yandex.browser/files"))
    ),
    Triple(
        "Twitter", "com.twitter.android",
        listOf(
            Pair(FILE, "Android/data/com.twitter.android/files"),
            Pair(DOWNLOAD, "Pictures/Twitter"))
    ),
    Triple(
        "KakaoTalk", "com.kakao.talk",
        listOf(
            Pair(CACHE, "Android/data/com.kakao.talk/contents"),
            Pair(CACHE, "Android/data/com.kakao.talk/tmp"),
            Pair(IMAGE, "Pictures/KakaoTalk"),
            Pair(DOWNLOAD, "KakaoTalkDownload"),
            Pair(FILE, "KakaoTalk"))
    ),
    Triple(
        "Line", "jp.naver.line.android",
        listOf(
            Pair(DOWNLOAD, "Pictures/LINE"))
    ),
    Triple(
        "Pinterest", "com.pinterest",
        listOf(
            Pair(DOWNLOAD, "DCIM/100PINT"))
    ),
    Triple(
        "Flipboard", "flipboard.app",
        listOf(
            Pair(FILE, "Android/data/flipboard.app/files"))
    ),
    Triple(
        "Backgrounds HD", "com.ogqcorp.bgh",
        listOf(
            Pair(FILE, "Android/data/com.ogqcorp.bgh/files"),
            Pair(DOWNLOAD, "Pictures/OGQ"))
    ),
    Triple(
        "Dropbox", "com.dropbox.android",
        listOf(
            Pair(FILE, "Android/data/com.dropbox.android/files"),
            Pair(CACHE, "Android/data/com.dropbox.android/asset_cache"))
    ),
    Triple(
        "Zedge", "net.zedge.android",
        listOf(
            Pair(FILE, "Android/data/net.zedge.android/files"),
            Pair(DOWNLOAD, "zedge"))
    ),
    Triple(
        "Imo", "com.imo.android.imoim",
        listOf(
            Pair(FILE, "Android/data/com.imo.android.imoim/files"),
            Pair(MEDIA, "DCIM/imo"),
            Pair(APP, "IMO/IMO apps"),
            Pair(ARCHIVE, "IMO/IMO archives"),
            Pair(AUDIO, "IMO/IMO audio"),
            Pair(DOCUMENT, "IMO/IMO documents"),
            Pair(IMAGE, "IMO/IMO images"),
            Pair(VIDEO, "IMO/IMO videos"),
            Pair(CACHE, "nerv-cache2"))
    ),
    Triple(
        "Netflix", "com.netflix.mediaclient",
        listOf(
            Pair(FILE, "Android/data/com.netflix.mediaclient/files"))
    )
)

// App name, package name and the app's cache folders
val cacheFolders: List<Triple<String, String, List<String>>> = listOf(
    Triple(
        "SHAREit", "com.lenovo.anyshare.gps",
        listOf(
            "SHAREit/.caches",
            "SHAREit/download/videos/.caches"
        )
    ),
    Triple(
        "CLEANit", "com.ushareit.cleanit",
        listOf(
            "CLEANit/.caches"
        )
    ),
    Triple(
        "Samsung Gallery", "com.sec.android.gallery3d",
        listOf(
            "Android/data/com.sec.android.gallery3d/files/.Trash"
        )
    ),
    Triple(
        "Gallery", "com.samsung.android.app.smartcapture",
        listOf(
            "Android/data/com.samsung.android.app.smartcapture/files/Pictures"
        )
    ),
    Triple(
        "Viber", "com.viber.voip",
        listOf(
            "Android/data/com.viber.voip/files/.public_cache",
            "Android/data/com.viber.voip/files/.temp"
        )
    ),
    Triple(
        "Nox Cleaner", "com.noxgroup.app.cleaner",
        listOf(
            "Android/data/com.noxgroup.app.cleaner/files/vungle_cache"
        )
    ),
    Triple(
        "Clean Master", "com.cleanmaster.mguard",
        listOf(
            "Android/data/com.cleanmaster.mguard/files/logs"
        )
    ),
    Triple(
        "VideoShow", "com.xvideostudio.videoeditor",
        listOf(
            "1Videoshow/cache"
        )
    ),
    Triple(
        "AirBrush", "com.magicv.airbrush",
        listOf(
            "AirBrush/.cache"
        )
    ),
    Triple(
        "InShot", "com.camerasideas.instashot",
        listOf(
            "inshot/.cache"
        )
    ),
    Triple(
        "VK", "com.vkontakte.android",
        listOf(
            ".vkontakte/autoplay_gif_cache",
            ".vkontakte/clips_cache"
        )
    ),
    Triple(
        "Huawei Themes", "com.huawei.android.thememanager",
        listOf(
            "Huawei/Themes/.cache"
        )
    ),
    Triple(
        "Huawei Cloud", "com.huawei.hicloud",
        listOf(
            "Huawei/CloudDrive/.thumbnail"
        )
    )
)

// Package name and the root folders that belong to the app
val packageFolders: List<Pair<String, List<String>>> = listOf(
    Pair(
        "org.telegram.messenger",
        listOf(
            "Telegram"
        )
    ),
    Pair(
        "com.belreren",
        listOf(
            "Pictures/Cleaner & File Manager",
            "Pictures/Cleaner + File Manager"
        )
    ),
    Pair(
        "com.whatsapp",
        listOf(
            "WhatsApp"
        )
    ),
    Pair(
        "com.viber.voip",
        listOf(
            "viber",
            "Android/data/com.viber.voip"
        )
    ),
    Pair(
        "com.vkontakte.android",
        listOf(
            "VK",
            ".vkontakte"
        )
    ),
    Pair(
        "com.instagram.android",
        listOf(
            "Pictures/Instagram",
            "Android/data/com.instagram.android"
        )
    ),
    Pair(
        "com.google.android.youtube",
        listOf(
            "Android/data/com.google.android.youtube"
        )
    ),
    Pair(
        "com.google.android.youtube",
        listOf(
            "Android/data/com.google.android.youtube"
        )
    ),
    Pair(
        "com.facebook.katana",
        listOf(
            "Android/data/com.facebook.katana",
            "DCIM/Facebook"
        )
    ),
    Pair(
        "com.facebook.orca",
        listOf(
            "Android/data/com.facebook.orca",
            "Pictures/Messenger"
        )
    ),
    Pair(
        "com.facebook.mlite",
        listOf(
            "Pictures/Messanger_Lite"
        )
    ),
    Pair(
        "com.zhiliaoapp.musically",
        listOf(
            "Android/data/com.zhiliaoapp.musically"
        )
    ),
    Pair(
        "com.avito.android",
        listOf(
            "Android/data/com.avito.android"
        )
    ),
    Pair(
        "video.like",
        listOf(
            "video.like"
        )
    ),
    Pair(
        "com.allgoritm.youla",
        listOf(
            "Android/data/com.allgoritm.youla"
        )
    ),
    Pair(
        "free.zaycev.net",
        listOf(
            "Android/data/free.zaycev.net"
        )
    ),
    Pair(
        "ru.ok.android",
        listOf(
            "Android/data/ru.ok.android",
            "Pictures/Odnoklassniki"
        )
    ),
    Pair(
        "com.lenovo.anyshare.gps",
        listOf(
            "Android/data/com.lenovo.anyshare.gps",
            "SHAREit"
        )
    ),
    Pair(
        "ru.mail.mailapp",
        listOf(
            "Android/data/ru.mail.mailapp",
            "Mail.Ru"
        )
    ),
    Pair(
        "com.snapchat.android",
        listOf(
            "Snapchat"
        )
    ),
    Pair(
        "com.yandex.browser",
        listOf(
            "Android/data/com.yandex.browser"
        )
    ),
    Pair(
        "com.twitter.android",
        listOf(
            "Android/data/com.twitter.android",
            "Pictures/Twitter"
        )
    ),
    Pair(
        "com.kakao.talk",
        listOf(
            "Android/data/com.kakao.talk",
            "Pictures/KakaoTalk",
            "KakaoTalkDownload",
            "KakaoTalk"
        )
    ),
    Pair(
        "jp.naver.line.android",
        listOf(
            "Pictures/LINE"
        )
    ),
    Pair(
        "com.pinterest",
        listOf(
            "DCIM/100PINT"
        )
    ),
    Pair(
        "flipboard.app",
        listOf(
            "Android/data/flipboard.app"
        )
    ),
    Pair(
        "com.ogqcorp.bgh",
        listOf(
            "Android/data/com.ogqcorp.bgh",
            "Pictures/OGQ"
        )
    ),
    Pair(
        "com.dropbox.android",
        listOf(
            "Android/data/com.dropbox.android"
        )
    ),
    Pair(
        "net.zedge.android",
        listOf(
            "Android/data/net.zedge.android",
            "zedge"
        )
    ),
    Pair(
        "com.imo.android.imoim",
        listOf(
            "Android/data/com.imo.android.imoim",
            "DCIM/imo",
            "IMO",
            "nerv-cache2"
        )
    ),
    Pair(
        "com.netflix.mediaclient",
        listOf(
            "Android/data/com.netflix.mediaclient"
        )
    ),
    Pair(
        "com.ushareit.cleanit",
        listOf(
            "CLEANit"
        )
    ),
    Pair(
        "com.sec.android.gallery3d",
        listOf(
            "Android/data/com.sec.android.gallery3d"
        )
    ),
    Pair(
        "com.samsung.android.app.smartcapture",
        listOf(
            "Android/data/com.samsung.android.app.smartcapture"
        )
    ),
    Pair(
        "com.noxgroup.app.cleaner",
        listOf(
            "Android/data/com.noxgroup.app.cleaner"
        )
    ),
    Pair(
        "com.cleanmaster.mguard",
        listOf(
            "Android/data/com.cleanmaster.mguard"
        )
    ),
    Pair(
        "com.xvideostudio.videoeditor",
        listOf(
            "1Videoshow"
        )
    ),
    Pair(
        "com.magicv.airbrush",
        listOf(
            "AirBrush"
        )
    ),
    Pair(
        "com.camerasideas.instashot",
        listOf(
            "inshot"
        )
    ),
    Pair(
        "com.huawei.android.thememanager",
        listOf(
            "Huawei/Themes"
        )
    ),
    Pair(
        "com.huawei.hicloud",
        listOf(
            "Huawei/CloudDrive"
        )
    )
)
