/*
 * Lets the user pick a tracked flight for a home-screen widget. onResume loads the tracked flights
 * off the main thread and hands them to the adapter. refreshViewVisibility then shows either the
 * list or an empty view that sends the user to track a flight or to subscribe. Tapping a flight
 * saves its id under a key built from the widget id, schedules a repeating broadcast to
 * WidgetFlightUpdateReceiver, draws the widget through WidgetHelper and returns RESULT_OK. The
 * activity joins the purchase manager's listeners in onCreate and leaves them in onDestroy, so
 * purchase changes redraw the screen while it exists.
 */
package com.cysanor.theflighttracker.features.widget

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.inAppPurchases.InAppProductsListener
import com.cysanor.framework.core.inAppPurchases.Sku
import com.cysanor.framework.core.inAppPurchases.google.InAppPurchaseManagerGoogle
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.features.subscription.SubscriptionDialogFragment
import com.cysanor.theflighttracker.features.widget.services.WidgetFlightUpdateReceiver
import com.cysanor.theflighttracker.features.widget.widgets.WidgetHelper
import com.cysanor.theflighttracker.util.ItemClickSupport

class WidgetConfigurationActivity : AppCompatActivity(), InAppProductsListener {
    lateinit var adapter: WidgetConfigAdapter
    private lateinit var recyclerView: RecyclerView
    private var appWidgetId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        // A cancelled result is set before anything else, so leaving the screen without choosing a
        // flight reports cancellation to the widget host.
        setResult(Activity.RESULT_CANCELED, result)

        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            // A missing extra yields INVALID_APPWIDGET_ID, and the field's starting value of 0 is
            // that same constant, so absent extras also lead to finish().
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
        }

        setContentView(R.layout.widget_config_layout)
        adapter = WidgetConfigAdapter(this)
        recyclerView = findViewById(R.id.widget_config_flightlist)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                    override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                        // The click position is turned into a flight through the adapter, which
                        // holds the list last passed to setModels.
                        val flight = adapter.getFlightForPosition(position)
                        setResult(Activity.RESULT_OK)

                        val myIntent = Intent(this@WidgetConfigurationActivity, WidgetFlightUpdateReceiver::class.java)
                        // The intent and request code are the same on every call, so each
                        // configuration gets a matching PendingIntent and setRepeating replaces
                        // the earlier alarm instead of adding another.
                        val pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, myIntent, 0)
                        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                ?: return

                        // 1000 * 60 * 30 = 1,800,000 ms; the product fits in Int before it widens
                        // to Long.
                        val interval: Long = 1000 * 60 * 30 // every 30 mins
                        // The first trigger time is now, so the receiver fires right away and then
                        // every half hour, waking the device under RTC_WAKEUP.
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent)

                        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
                        val widgetLayoutResId = R.layout.widget_layout_3
                        val widgetView = RemoteViews(applicationContext.packageName, widgetLayoutResId)
                        // The flight id is stored per widget; for widget id 17 the key is
                        // "appWidgetForId_17".
                        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString("appWidgetForId_$appWidgetId", flight.flightId).apply()
                        WidgetHelper.setupViewsForFlight(this@WidgetConfigurationActivity, appWidgetId, widgetView, flight)
                        // The views are filled in first and only then pushed to the host for this
                        // one widget id.
                        appWidgetManager.updateAppWidget(appWidgetId, widgetView)

                        // The OK result has to carry the widget id so the host keeps the new
                        // widget.
                        val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        setResult(Activity.RESULT_OK, resultValue)
                        finish()
                    }

                })
        App.inAppPurchaseManager.addListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Load the tracked flights off the main thread, then show them on the UI thread
        AsyncHelper.run(Runnable {
            // The context-taking getDatabase calls run before the no-argument lookup on the next
            // line.
            StaticFlightInfoDatabase.getDatabase(applicationContext)
            MyFlightsDatabase.getDatabase(applicationContext)
            val flights = MyFlightsDatabase.getDatabase().flightDao.myFlights()

            runOnUiThread {
                // Reloading on every resume means a flight tracked in MainActivity appears once
                // the user comes back here.
                adapter.setModels(flights)
                refreshViewVisibility()
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This balances the addListener call in onCreate, so the manager stops calling back into a
        // destroyed activity.
        App.inAppPurchaseManager.removeListener(this)
    }


    /**
     * The list shows only when the user is subscribed and there is at least one flight. For
     * example, a subscriber with zero flights gets the no-flights text and a button to
     * MainActivity, while a non-subscriber gets the subscription prompt whatever the flight count.
     */
    internal fun refreshViewVisibility() {
        val inAppBilling = App.inAppPurchaseManager
        val isWidgetSubscribed = inAppBilling.isSubbed

        // adapter.flights must already be set, which onResume does before it calls this method.
        if (isWidgetSubscribed && adapter.flights!!.isNotEmpty()) {

            recyclerView.visibility = View.VISIBLE
            val emptyView = findViewById<View>(R.id.emptyView) as View
            emptyView.visibility = View.GONE

        } else {
            recyclerView.visibility = View.GONE

            val emptyImage = findViewById<View>(R.id.emptyViewImage) as ImageView
            emptyImage.setImageResource(R.drawable.ic_no_flights)
            val emptyView = findViewById<View>(R.id.emptyView) as View
            emptyView.visibility = View.VISIBLE
            val emptyViewText = findViewById<View>(R.id.emptyViewText) as TextView
            emptyViewText.setText(R.string.widget_track_no_flights_message)
            val emptyTextButton = findViewById<View>(R.id.emptyViewButton) as TextView
            emptyTextButton.setText(R.string.widget_track_flight_button)
            emptyTextButton.setOnClickListener {
                val i = Intent(applicationContext, MainActivity::class.java)
                // The extra tells MainActivity it was opened from the widget setup screen.
                i.putExtra("widgetConfigMode", true)
                startActivity(i)
            }

            if (!isWidgetSubscribed) {

                // This branch overwrites the image, text, button label and click listener just set
                // for the no-flights case.
                val emptyImage = findViewById<View>(R.id.emptyViewImage) as ImageView
                emptyImage.setImageResource(R.drawable.image_widget)
                val emptyViewText = findViewById<View>(R.id.emptyViewText) as TextView
                emptyViewText.setText(R.string.widget_track_subscription_required)
                val emptyTextButton = findViewById<View>(R.id.emptyViewButton) as TextView
                emptyTextButton.setText(R.string.widget_track_subscription_button)
                emptyTextButton.setOnClickListener {
                    SubscriptionDialogFragment.newInstance(
                            2,
                            "Widget"
                    ).show(supportFragmentManager, "dialog")
                }

            }

        }
    }

    override fun purchaseStatusChanged(
        sku: Sku,
        purchaseType: InAppProductsListener.PurchaseType,
        purchased: Boolean
    ) {

        // The check keeps a purchase callback from reading the lateinit adapter before it has been
        // assigned.
        if (this::adapter.isInitialized) {
            refreshViewVisibility()
        }
    }

    /**
     * No view on this screen depends on product info, so the callback does nothing.
     */
    override fun productInfoUpdated() {

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving with Back reports cancellation together with the widget id.
        val resultValue = Intent().putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId)
        setResult(Activity.RESULT_CANCELED, resultValue)
    }
}
