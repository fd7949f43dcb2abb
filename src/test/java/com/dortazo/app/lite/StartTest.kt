/*
 * Covers the app's start. A fresh start is expected to show onboarding, where the user picks a
 * country. That choice is saved to AppPreferences and shown on the home screen, including after a
 * second start. The second test sets firstTime to false before starting and checks that each home
 * button opens its screen and that popping the back stack returns home.
 */
package com.dortazo.app.lite

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.dortazo.app.lite.countries.CountriesFragment
import com.dortazo.app.lite.countries.MainFragment
import com.dortazo.app.lite.countries.FullVersionFragment
import com.dortazo.app.lite.countries.NotificationsFragment
import com.dortazo.app.lite.countries.OnboardingFragment
import com.dortazo.app.lite.countries.ReceivedRequestsFragment
import com.dortazo.app.lite.countries.SearchFragment
import com.dortazo.app.lite.countries.VerifyFragment
import com.dortazo.app.lite.support.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {

    @Test
    fun freshInstallChoosesCountryOnOnboardingThenStartsAtHome() {
        val app = startApp()
        assertTrue(app.top() is OnboardingFragment)
        assertTrue(app.find<TextView>(R.id.txtEula).text.contains("Terms of Use"))

        app.find<TextView>(R.id.btnStart).performClick()
        waitFor("country picker") { app.top() is CountriesFragment }
        val list = app.find<RecyclerView>(R.id.lvCountries)
        val all = list.adapter!!.itemCount
        app.find<EditText>(R.id.txtSearch).setText("united king")
        waitFor("filtered list") { list.adapter!!.itemCount == 1 }
        // The unfiltered count, read before typing, must exceed 200 countries.
        assertTrue(all > 200)
        // Measuring and laying out the list by hand at 480 by 800 gives
        // findViewHolderForAdapterPosition a bound row to return.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("+44", row.findViewById<TextView>(R.id.txtDialCode).text.toString())
        row.performClick()

        waitFor("home screen") { app.top() is MainFragment }
        assertEquals("+44", app.find<TextView>(R.id.txtCountryCode).text.toString())
        // A new AppPreferences reads what onboarding saved: firstTime off and GB as the default
        // country.
        val prefs = AppPreferences(RuntimeEnvironment.getApplication())
        assertFalse(prefs.firstTime)
        assertEquals("GB", prefs.defaultCountryCode.countryCode)

        // A second start is expected to skip onboarding and still show the saved dial code.
        val again = startApp()
        assertTrue(again.top() is MainFragment)
        assertEquals("+44", again.find<TextView>(R.id.txtCountryCode).text.toString())
    }

    @Test
    fun homeButtonsOpenTheirScreens() {
        AppPreferences(RuntimeEnvironment.getApplication()).firstTime = false
        val app = startApp()
        // Each home button paired with the fragment it should open; btnProfile leads to
        // VerifyFragment and btnBlocks to FullVersionFragment.
        val screens = listOf(
                R.id.btnSearch to SearchFragment::class.java,
                R.id.btnCountry to CountriesFragment::class.java,
                R.id.btnProfile to VerifyFragment::class.java,
                R.id.btnNotifications to NotificationsFragment::class.java,
                R.id.btnRequests to ReceivedRequestsFragment::class.java,
                R.id.btnBlocks to FullVersionFragment::class.java)
        for ((button, screen) in screens) {
            app.find<android.view.View>(button).performClick()
            waitFor(screen.simpleName) { screen.isInstance(app.top()) }
            // Popping the back stack at once returns to MainFragment, so the next button is looked
            // up on the home screen.
            app.supportFragmentManager.popBackStackImmediate()
            waitFor("home again") { app.top() is MainFragment }
        }
    }
}
