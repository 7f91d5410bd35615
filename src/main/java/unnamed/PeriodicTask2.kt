package unnamed

object PeriodicTask2 {
    suspend fun CoroutineScope2.runPeriodically() {
        // checks again every ten minutes
        repeat(Int.MAX_VALUE) {
            LogCollectManager.checkLogCollect()
            SdkUtils.delay(10 * 60 * 1000L)
        }
    }
}
