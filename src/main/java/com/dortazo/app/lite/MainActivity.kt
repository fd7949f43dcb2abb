package com.dortazo.app.lite

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import com.dortazo.app.lite.countries.MainFragment
import com.dortazo.app.lite.countries.OnboardingFragment
import com.dortazo.app.lite.support.AppPreferences
import com.dortazo.app.lite.support.ResultCallback

/**
 * The only activity. Every screen is a fragment in main_content; the first one is onboarding
 * until a country has been chosen, then the main screen.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Set from onCreate to onDestroy, so code without a screen of its own (AuthInterceptor)
         * can send the user back to the start.
         */
        var instance: MainActivity? = null
    }

    private var screenCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        instance = this
        // After a recreation the fragment manager brings back the fragments that were shown.
        if (savedInstanceState == null) {
            showInitialFragment()
        }
        // When a screen goes away, the one beneath it may refresh what that screen changed.
        screenCount = supportFragmentManager.backStackEntryCount
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount < screenCount) {
                (supportFragmentManager.findFragmentById(R.id.main_content) as? ResultCallback)?.onResult()
            }
            screenCount = supportFragmentManager.backStackEntryCount
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) {
            instance = null
        }
    }

    /**
     * Drops every screen on the back stack and shows onboarding or the main screen alone.
     */
    fun showInitialFragment() {
        val fragment = if (AppPreferences(this).firstTime) OnboardingFragment() else MainFragment()
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit()
    }
}
