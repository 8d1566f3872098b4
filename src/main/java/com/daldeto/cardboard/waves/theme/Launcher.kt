/*
 * Hosts the app's screen and hands creation, back presses and destruction to a Main instance,
 * which is built before super.onCreate runs.
 */
package com.daldeto.cardboard.waves.theme

import android.app.Activity
import android.os.Bundle
import com.daldeto.theme.Main

class Launcher : Activity() {
    private lateinit var main: Main

    override fun onCreate(savedInstanceState: Bundle?) {
        main = Main(this)
        super.onCreate(savedInstanceState)
        main.create(savedInstanceState)
    }

    override fun onBackPressed() {
        // Back is consumed when main.back() returns true; otherwise the default Activity handling
        // runs.
        if (main.back()) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        main.destroy()
        super.onDestroy()
    }
}
