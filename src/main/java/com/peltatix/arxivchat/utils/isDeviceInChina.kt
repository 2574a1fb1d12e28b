package com.peltatix.arxivchat.utils

import java.util.Locale
import java.util.TimeZone

/** True when the device is set up for mainland China (region CN or China's time zone). */
fun isDeviceInChina(): Boolean =
    Locale.getDefault().country == "CN" || TimeZone.getDefault().id in setOf("Asia/Shanghai", "Asia/Urumqi")
