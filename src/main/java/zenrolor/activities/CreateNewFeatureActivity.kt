/*
 * Base for two-step create flows. Subclasses supply the two step fragments, and this class wraps
 * them in a pager adapter. On save, it asks each step page to persist its data before the
 * inherited save runs.
 */
package zenrolor.activities

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zenrolor.adapters.CreateNewFeatureAdapter
import zenrolor.adapters.CreateXPointAdapter
import zenrolor.fragments.create_xpoint.XPointStepFragment

abstract class CreateNewFeatureActivity : CreateXPointActivityBase() {

    /**
     * Both counts are two, so the adapter gets two pages whether or not the view model is editing.
     */
    private val maxPages = 2
    private val maxEditPages = 2

    override var maxPageCount = maxPages

    override fun getAdapter(): CreateXPointAdapter = CreateNewFeatureAdapter(
        supportFragmentManager,
        if (viewModel.isEditing) maxEditPages else maxPages, step1(), step2()
    )

    abstract fun step1(): Fragment
    abstract fun step2(): Fragment

    /**
     * Each call returns a new random UUID string.
     */
    override fun createRandomXPointId() = UUID.randomUUID().toString()

    override fun save() {
        // Every step saves on the IO dispatcher without blocking the main thread, and
        // super.save() runs on the main thread only after all steps finish.
        viewModel.viewModelScope.launch {
            withContext(Dispatchers.IO) {
                startSave()
            }
            super.save()
        }
    }

    /**
     * Runs inside the IO context that save() sets up, fetching each page from the pager adapter in
     * index order.
     */
    private suspend fun startSave() {
        val count = sectionsPagerAdapter.count
        for (i in 0 until count) {
            val item = sectionsPagerAdapter.getItem(i)
            // Only pages that are XPointStepFragment save; any other page type is skipped
            // silently.
            if (item is XPointStepFragment) item.stepSave()
        }
    }
}
