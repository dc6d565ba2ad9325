/*
 * Tests the Room DAO for generation tasks against an in-memory database that each test gets fresh,
 * since JUnit makes a new instance per test, and that is closed after each test. The task helper
 * fills only the id, category, paging flag and creation time, which are the fields the queries
 * filter and sort on.
 */
package com.ai.photoart.fx.db

import androidx.paging.PagingSource
import androidx.room.Room
import com.ai.photoart.fx.db.entity.AiPhotoTask
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The task list pages only the listed tasks of the asked categories, first page first; the unread list holds
 * the tasks marked unread, newest first.
 */
@RunWith(RobolectricTestRunner::class)
class AiPhotoTaskDaoTest {

    /**
     * allowMainThreadQueries lets the non-suspending DAO calls in the unread test run on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GenerateHistoryDb::class.java)
        .allowMainThreadQueries()
        .build()
    private val dao = db.generateTaskDao()

    @After
    fun close() = db.close()

    private fun task(id: String, category: Int, pagingFlag: Int, createdAt: Long) =
        AiPhotoTask(id, categoryId = category, taskStatus = "success", createdAt = createdAt, pagingFlag = pagingFlag)

    @Test
    fun pagingListsTheListedTasksOfTheCategories() = runBlocking {
        dao.insertTasks(listOf(task("older", 9, 1, 300), task("first-page", 9, 2, 100),
            task("unlisted", 9, 0, 400), task("other-category", 10, 2, 500)))

        // A Refresh with a null key asks for the first page. A load size of 10 exceeds the two
        // matching rows, so one page must hold them all. The cast throws if the source returns an
        // error result instead.
        val page = dao.pagingTasksByCategory(listOf(9))
            .load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page

        // The flag-0 row is left out even though it is the newest in category 9. The category-10
        // row is left out despite its flag of 2.
        assertEquals(listOf("first-page", "older"), page.data.map { it.taskId })
    }

    @Test
    fun unreadListsTheTasksMarkedUnreadNewestFirst() {
        dao.insertTasks(listOf(task("a", 9, 0, 100), task("b", 9, 0, 200), task("c", 9, 0, 300)))

        // The value 1 is the unread marker, the same one observeUnreadTasks(1) reads. Task c stays
        // unmarked, so its absence shows the filter.
        dao.markUnreadByTaskIds(listOf("a", "b"), 1)

        // blockingFirst takes the stream's first emission. Task b (200) coming before a (100)
        // shows newest first.
        assertEquals(listOf("b", "a"), dao.observeUnreadTasks(1).blockingFirst().map { it.taskId })
    }
}
