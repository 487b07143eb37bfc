/*
 * A single-value enum: BUTTON is the only option style available.
 */
package ai.lanromex.openbot.model.pojos.internal.botsettings

enum class IOptionsStyle { BUTTON }
