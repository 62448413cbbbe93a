/*
 * Fixed web page addresses for the service, privacy and VIP agreements.
 */
package com.nortatra.xidi.utils

const val service_protocol = "https://vendor.example/app-h5/4_146.html"
const val privacy_protocol = "https://vendor.example/app-h5/4_147.html"
const val vip_protocol = "https://vendor.example/app-h5/4_145.html"
