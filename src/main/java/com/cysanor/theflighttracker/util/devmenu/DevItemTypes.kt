/*
 * Kinds of dev-menu entries; the adapter's bind step has one branch per constant.
 */
package com.cysanor.theflighttracker.util.devmenu

enum class DevItemTypes {
    Text,
    TextValue,
    EditText,
    Button
}
