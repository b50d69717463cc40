/*
 * Derives a CPU temperature state and a throttle level from 0 to 3. process picks a path from the
 * hyper flag and the temperature mode in preferences. Some paths read raw sensors: thermal zones
 * via shell cat, a virtual thermal zone file and a hwmon file. Others compare
 * Tools.getDeviceTemperature with fixed limits or the stored base temperature. The chosen branch
 * may also store a temperature through Preferences.setCpuTemperature.
 */
package code.jobs.task.cleaner

import android.os.StrictMode

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Preferences
import code.utils.tools.Tools

import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.Executor

class CalculateTemperatureCpuTask constructor(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Boolean, Int>(mainThread, executor) {

    /**
     * HOT_TEMPERATURE limits sensor readings in °C. CPU_BURNT limits Tools.getDeviceTemperature.
     * TEMPERATURE_GAP is the band width around the stored base temperature.
     */
    companion object {
        private const val HOT_TEMPERATURE   = 45
        private const val CPU_BURNT         = 70
        private const val TEMPERATURE_GAP   = 10
    }

    /**
     * Shared and overwritten by every readFirstLine call on this instance. A file is seen only as
     * far as one read into 4096 bytes returns.
     */
    private val readBuffer = ByteArray(4096)

    /**
     * Reads [fileName] up to the first [endSymbol].
     * Returns null if the file can’t be read or is empty.
     */
    private fun readFirstLine(fileName: String, endSymbol: Char): String? {
        var firstLine: String? = null
        // Allows disk reads on this thread and keeps the previous policy, which the finally block
        // restores even when the read fails.
        val threadPolicy = StrictMode.allowThreadDiskReads()
        var input: FileInputStream? = null
        try {
            input = FileInputStream(fileName)
            val byteCount = input.read(readBuffer)
            input.close()
            if (byteCount > 0) {
                var i = 0
                while (i < byteCount) {
                    // For example, content "42000\n" stops at i = 5 and yields "42000". Without
                    // the end symbol, all bytes read are kept.
                    if (readBuffer[i] == endSymbol.code.toByte()) {
                        break
                    }
                    i++
                }
                // Однократное создание строки на основе буфера
                firstLine = String(readBuffer, 0, i)
            }
        } catch (ignored: FileNotFoundException) {
        } catch (ignored: IOException) {
        } finally {
            // Covers the path where read throws before the explicit close. Missing or unreadable
            // files leave the result null.
            try {
                input?.close()
            } catch (ignored: IOException) {
            }
            StrictMode.setThreadPolicy(threadPolicy)
        }
        return firstLine
    }

    private fun getHwmonTemperature(): Int {
        // A null read gives 0. Text that toLong cannot parse, such as an empty first line, throws
        // out of this method.
        val value = readFirstLine("sys/class/hwmon/hwmon1/temp1_input", '\n')
        if (value != null) {
            return value.toLong().toInt()
        }
        return 0
    }

    /** Walks the thermal zones until a CPU sensor is found or no zone type is returned. */
    private fun getThermalZoneTemperature(): Int {
        var types = ""
        var zone = 0
        var hasNext = true
        do {
            // Zones are probed from 0 upward, and the first type matching isCpuSensor supplies the
            // reading. For example, types "battery" then "cpu-0" read thermal_zone1/temp.
            val type = execCommand("cat sys/class/thermal/thermal_zone$zone/type")
            types = "$types$type\n "
            if (isCpuSensor(type)) {
                // Non-numeric or empty output from the temp file gives 0 here.
                return execCommand("cat sys/class/thermal/thermal_zone$zone/temp").toIntOrNull() ?: 0
            }
            // An empty type, which execCommand also returns on any error, ends the scan. With no
            // match the result is 0.
            if (type.isEmpty()) {
                hasNext = false
            }
            zone++
        } while (hasNext)
        return 0
    }

    private fun getVirtualThermalZoneTemperature(): Int {
        val value = readFirstLine("/sys/devices/virtual/thermal/thermal_zone0/temp", '\n')
        if (value != null) {
            return value.toLong().toInt()
        }
        return 0
    }

    /** Возвращает максимальную температуру ядер в °C */
    private fun getMaxTemperature(): Float {
        val thermalZoneTemperature = getThermalZoneTemperature()
        val virtualThermalZoneTemperature = getVirtualThermalZoneTemperature()
        val hwmonTemperature = getHwmonTemperature()
        // The maximum is taken on raw values before toCelsius, which treats values above 1000 as
        // millidegrees. Readings 42000, 0 and 0 give 42.0; an all-zero result means no reading.
        return toCelsius(maxOf(thermalZoneTemperature, virtualThermalZoneTemperature, hwmonTemperature))
    }

    /** Executes a shell command and returns the first line of output. */
    private fun execCommand(command: String): String {
        return try {
            // waitFor blocks until the command exits. Only the first output line is then read, and
            // any exception gives an empty string.
            val process = Runtime.getRuntime().exec(command).apply { waitFor() }
            BufferedReader(InputStreamReader(process.inputStream)).readLine()
        } catch (e: Exception) {
            ""
        }
    }

    /** Check if sensor name corresponds to a CPU sensor. */
    private fun isCpuSensor(sensorName: String) =
            sensorName.let {
                // This is a case-sensitive substring match, so any type containing "cpu" counts,
                // e.g. "cpu-1-0".
                it.contains("xo_therm_buf") ||
                        it.contains("sensor_arm") ||
                        it.contains("tsens_tz_sensor") ||
                        it.contains("mtktcpu") ||
                        it.contains("exynos-therm") ||
                        it.contains("mtktscpu") ||
                        it.contains("exynos") ||
                        it.contains("cpu") ||
                        it.contains("therm_zone")
            }

    /** Switch between normal and extreme temperature processing. */
    override fun process(hyper: Boolean): Int {
        Tools.logD(TAG, "process()")
        // Modes are checked in order and the first true one wins. The hyper path always returns 0.
        return if (hyper) {
            updateTemperatureState(true)
        } else when {
            Preferences.isTemperatureModeDefault() -> handleHighTemperature(false)
            Preferences.isTemperatureModeCombined() -> {
                when {
                    // The device temperature is read again for the argument, so the value passed
                    // can differ from the one compared with 70.
                    Tools.getDeviceTemperature() > CPU_BURNT -> {
                        computeThrottleLevel(true, Tools.getDeviceTemperature().toInt())
                    }
                    else -> handleHighTemperature(false)
                }
            }
            Preferences.isTemperatureModeDisabled() -> 0
            Preferences.isTemperatureModeRelative() -> {
                computeThrottleLevel(false, Tools.getDeviceTemperature().toInt())
            }
            else -> handleHighTemperature(false)
        }
    }

    /** Update the current temperature state and throttle level. */
    private fun updateTemperatureState(hyper: Boolean): Int {
        // In the hyper path, a missing reading (0) or one of 45 °C or more stores the state-0
        // temperature instead of the reading.
        val temperature = getMaxTemperature()
        return if (hyper) {
            if (temperature == 0f) {
                Preferences.setCpuTemperature(Tools.getTemperatureForState(0))
            } else if (temperature >= HOT_TEMPERATURE) {
                Preferences.setCpuTemperature(Tools.getTemperatureForState(0))
            } else {
                Preferences.setCpuTemperature(temperature)
            }
            0
        } else if (temperature >= HOT_TEMPERATURE && temperature != 0f) {
            Preferences.setCpuTemperature(Tools.getTemperatureForState(2))
            2
        } else {
            // Below 45 °C outside the hyper path, the state-0 temperature is stored only when the
            // stored temperature is 0.
            if (Preferences.getCpuTemperature() == 0f) {
                Preferences.setCpuTemperature(Tools.getTemperatureForState(0))
            }
            0
        }
    }

    /** Convert raw temperature to Celsius. */
    private fun toCelsius(value: Int) = if (value > 1000) value / 1000.0f else value.toFloat()

    /** Apply logic for optimized temperature throttling. */
    private fun computeThrottleLevel(hyper: Boolean, currentTemp: Int): Int {
        // With base temperature 35, a value above 45 gives 3 and one below 25 gives 1. Values from
        // 25 to 45 go to the middle branch. currentTemp is truncated to Int, so 45.9 counts as 45.
        return when {
            currentTemp > Preferences.getBaseTemperature() + TEMPERATURE_GAP -> {
                Preferences.setCpuTemperature(Tools.getTemperatureForState(3))
                return 3
            }
            currentTemp + TEMPERATURE_GAP < Preferences.getBaseTemperature() -> {
                Preferences.setCpuTemperature(Tools.getTemperatureForState(1))
                1
            }
            else -> {
                // In the middle band, the non-hyper path returns the stored state without writing.
                // The hyper path stores the state-2 temperature and returns 2.
                if (!hyper) Preferences.getTemperatureState() else {
                    Preferences.setCpuTemperature(Tools.getTemperatureForState(2))
                    return 2
                }
            }
        }
    }

    /** Basic handler without throttling. */
    private fun handleHighTemperature(hyper: Boolean): Int {
        val currentTemperature = Tools.getDeviceTemperature()
        // For example, 71.5 gives 2 without reading the sensors, while 70.0 goes on to
        // updateTemperatureState.
        return if (currentTemperature > CPU_BURNT) {
            Preferences.setCpuTemperature(Tools.getTemperatureForState(2))
            2
        } else {
            updateTemperatureState(hyper)
        }
    }
}
