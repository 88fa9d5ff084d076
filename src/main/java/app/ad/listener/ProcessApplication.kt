/*
 * Concrete ProxyApplication bound to a process name and a host Application.
 */
package app.ad.listener

import android.app.Application
import app.base.ProxyApplication

class ProcessApplication(processName: String, app: Application) : ProxyApplication(processName, app)
