package code.ui.splash

import android.content.Intent
import android.os.Bundle
import code.ui.main.MainActivity
import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools
import com.telriro.premiumhelper.ui.splash.PHSplashActivity

class SplashActivity : PHSplashActivity() {
    companion object
    
    /**
     * Проверяем, запущена ли Activity через launcher intent.
     * Launcher intent имеет action == MAIN и category включает LAUNCHER,
     * при этом есть extra "PAGE" либо флаги CLEAR_TOP и SINGLE_TOP без RESET_TASK_IF_NEEDED.
     */
    private fun isLauncherIntent(): Boolean {
        val intent = this.intent
        // A null intent never counts as a launcher launch.
        return if (intent != null) {
            (intent.action == Intent.ACTION_MAIN && 
             intent.hasCategory(Intent.CATEGORY_LAUNCHER)) &&
            (intent.hasExtra("PAGE") || 
             (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 &&
              intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 &&
              intent.flags and Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED == 0))
        } else {
            false
        }
    }
    
    /**
     * A PAGE extra, or CLEAR_TOP plus SINGLE_TOP without RESET_TASK_IF_NEEDED, chooses
     * MainActivity; otherwise the base behaviour runs.
     */
    override fun startMainActivity() {
        // Открываем напрямую MainActivity только если запущено через launcher intent
        if (isLauncherIntent()) {
            startActivityAndFinish(MainActivity.buildIntent(this, LocalNotificationManager.NotificationObject.VPN))
        } else {
            super.startMainActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Activity не является root и запущена с MAIN/LAUNCHER - закрываем,
        // открывая MainActivity напрямую только для launcher intent
        if (!isTaskRoot && intent?.action == Intent.ACTION_MAIN &&
            intent?.hasCategory(Intent.CATEGORY_LAUNCHER) == true) {
            if (isLauncherIntent()) {
                startActivity(MainActivity.buildIntent(this, LocalNotificationManager.NotificationObject.VPN))
            }
            // Finishes even when MainActivity is not started, so a non-root splash does not stay
            // on top of the task.
            finish()
            return
        }
        
        // Reached only when this is the task root or the launch is not a MAIN/LAUNCHER intent.
        with(Tools) { this@SplashActivity.prepareActivity() }
    }
}
