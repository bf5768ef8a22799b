/*
 * The settings header row shows a profile animation, an editable username, and counts of stored
 * flights, favorite airports and favorite airlines. On bind it loads a Lottie animation and plays
 * it unless the manufacturer string contains "huawei". It fills the username from shared
 * preferences and wires the edit icon to a dialog that saves a new name. The three counts are read
 * from MyFlightsDatabase inside a Runnable given to AsyncHelper, then posted back to the view to
 * set the texts and show the count views.
 */
package com.cysanor.theflighttracker.features.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder

import com.airbnb.lottie.LottieAnimationView
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase

import java.util.Locale

class PreferenceCategoryHeader : Preference {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val manufacturer = Build.MANUFACTURER

        val animator = holder.itemView.findViewById<LottieAnimationView>(R.id.imageView7)
        // Images used by data.json are looked up in this asset folder.
        animator.imageAssetsFolder = "profile_anim/images"
        animator.setAnimation("profile_anim/data.json")

        // The profile animation is not played on Huawei devices
        if (manufacturer == null) {
            // A null manufacturer is treated as not Huawei, so the animation plays.
            animator.playAnimation()
        } else if (!manufacturer.lowercase(Locale.getDefault()).contains("huawei")) {
            // The check ignores case: "HUAWEI" lowercases to "huawei", matches, and the animation
            // stays still.
            animator.playAnimation()
        }

        // If the key is missing this yields "", so the username view starts blank.
        val pref_username = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("settings_username", "")
        val username: TextView = holder.itemView.findViewById(R.id.username)
        username.text = pref_username
        val editBtn: ImageView = holder.itemView.findViewById(R.id.edit_username)
        editBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var text = username.text.toString()

                var editText = EditText(context)
                // The editor is prefilled with the name currently shown.
                editText.setText(username.text)
                editText.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )

                val Builder: AlertDialog.Builder = AlertDialog.Builder(context)
                Builder.setView(editText).setTitle(R.string.edit_username_title)
                    .setPositiveButton(android.R.string.yes,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                // The view and the stored preference are updated together, so the
                                // next bind shows the same name.
                                username.text = editText.text.toString()
                                // The hint only shows when the saved name is empty.
                                username.setHint(R.string.edit_username_hint)
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putString(
                                        "settings_username",
                                        editText.text.toString()
                                    ).commit()
                            }
                        }).setNegativeButton(
                        android.R.string.no,
                        object : DialogInterface.OnClickListener {
                            // Cancel leaves both the view and the preference unchanged.
                            override fun onClick(p0: DialogInterface?, p1: Int) {

                            }
                        }
                    )
                Builder.show()
            }
        })
        // Database queries run inside the Runnable passed to AsyncHelper. Results come back
        // through view.post because TextViews may only be changed on the main thread.
        AsyncHelper.run(object : Runnable {
            override fun run() {
                val database: MyFlightsDatabase = MyFlightsDatabase.database
                // Only the sizes of these lists are used, so every row is loaded just to be
                // counted.
                val flights = database.getFlightDao().myFlights()
                val favoriteAirports = database.getFavoriteAirport().allAirports()
                val favoriteAirlines = database.getFavoriteAirline().allAirlines()
                val flightCount = flights.size
                val airportcount = favoriteAirports.size
                val airlinecount = favoriteAirlines.size

                val view = holder.itemView.findViewById<TextView>(R.id.flightsstored)
                // The counts are captured as plain ints before posting, so the UI Runnable does
                // not touch the database.
                view.post(object : Runnable {
                    override fun run() {
                        holder.itemView.findViewById<TextView>(R.id.flightsstored)
                            .text = flightCount.toString()
                        holder.itemView.findViewById<TextView>(R.id.textView11)
                            .text = airportcount.toString()
                        holder.itemView.findViewById<TextView>(R.id.textView12)
                            .text = airlinecount.toString()
                        // Visibility is set after the texts, so each view appears with its final
                        // count.
                        holder.itemView.findViewById<TextView>(R.id.flightsstored).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.textView11).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.textView12).visibility =
                            View.VISIBLE
                    }
                })
            }
        })
    }
}
