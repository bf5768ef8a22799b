// Stand-in for play-services-oss-licenses' OssLicensesMenuActivity (not served on Maven Central).
// Like the library's screen it lists the open-source libraries the app ships, from
// res/raw/third_party_license_metadata ("offset:length name" per line, offsets into
// res/raw/third_party_licenses, the files the library's Gradle plugin writes); a tap shows that
// library's licence.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.flistholding.flightpluspremium.R

class OssLicensesMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val licences = resources.openRawResource(R.raw.third_party_licenses).use { String(it.readBytes()) }
        val entries = resources.openRawResource(R.raw.third_party_license_metadata).bufferedReader().readLines()
            .filter { it.isNotBlank() }
            .map { line ->
                val (range, name) = line.split(' ', limit = 2)
                val (offset, length) = range.split(':').map { it.toInt() }
                name to licences.substring(offset, offset + length)
            }
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, entries.map { it.first })
            setOnItemClickListener { _, _, position, _ ->
                AlertDialog.Builder(context).setTitle(entries[position].first).setMessage(entries[position].second)
                    .setPositiveButton(android.R.string.ok, null).show()
            }
        })
    }
}
