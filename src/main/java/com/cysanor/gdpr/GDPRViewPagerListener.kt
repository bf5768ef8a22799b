/*
 * Callbacks for the buttons on a consent page; the shown page calls only `confirmClick` and
 * `rejectClick`.
 */
package com.cysanor.gdpr

interface GDPRViewPagerListener
{
    fun confirmClick()

    fun rejectClick()

    fun backClick()
}
