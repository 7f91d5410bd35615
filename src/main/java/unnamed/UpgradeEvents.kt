/*
 * The app-upgrade download's events (UpgradeVersionService posts them on the EventBus; the screens
 * that offered the upgrade show the progress and hand the finished package to the installer).
 */
package unnamed

/** Download progress in percent. */
class UpdateEvent(@JvmField var progress: Int = 0)

/** The package is downloaded and checked; [filePath] is where it lies. */
class ApkDownloadEvent {
    @JvmField
    var filePath: String? = null
}

/** The download or its check failed. */
class UpgradeFailEvent(@JvmField var message: String? = null)
