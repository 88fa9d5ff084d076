/*
 * Merges the report and event listener contracts into one callback type, adding no members.
 */
package ad.load

import ad.listener.AdEventListener
import ad.listener.AdReportListener

interface AdEventCallback : AdReportListener, AdEventListener {
}
