/*
 * Sets up the app's entry activity: on creation it turns on edge-to-edge drawing, then shows
 * SpecterXApp inside SpecterXTheme as its Compose content.
 */
package com.example.specterx

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.specterx.ui.theme.SpecterXTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            SpecterXTheme {
                SpecterXApp()
            }
        }
    }
}
