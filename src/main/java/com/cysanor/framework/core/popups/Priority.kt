/*
 * Popup priority levels in ascending order; PopupManager shows higher ordinals first.
 */
package com.cysanor.framework.core.popups

enum class Priority {
    None,
    Low,
    Medium,
    High,
    Critical
}
