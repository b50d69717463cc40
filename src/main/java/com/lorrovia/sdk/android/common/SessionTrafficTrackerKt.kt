package com.lorrovia.sdk.android.common
