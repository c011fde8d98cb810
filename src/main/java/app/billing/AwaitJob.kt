/*
 * Suspends until prepareRepository on the given BillingRepository returns.
 */
package app.billing

private suspend fun awaitJob(delegate: BillingRepository) {
    delegate.prepareRepository()
}
