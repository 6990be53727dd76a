/*
 * BASE_URL is a var read when each request is built, so reassigning it affects only later
 * requests.
 */
package com.example.myapplication.utils

/**
 * The backend address that every request URL starts from. The default is a placeholder host; the
 * start and the tests point it at the local stand-in.
 */
object ApiConfig {
    @JvmStatic
    var BASE_URL = "https://backend.example/app/backend/"
}
