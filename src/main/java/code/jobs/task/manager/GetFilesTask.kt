/*
 * Returns the directory listing that StorageTools.getPathDirContent produces for the given path,
 * copied into a List of adapter items.
 */
package code.jobs.task.manager

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.StorageTools

import eu.davidea.flexibleadapter.items.IFlexible

import java.util.concurrent.Executor

class GetFilesTask(mainThread: MainThread,
                   executor: Executor) : BaseTask<String, List<IFlexible<*>>>(mainThread, executor) {

    override fun process(params: String): List<IFlexible<*>> {
        val list = StorageTools.getPathDirContent(params).toList()
        return list
    }


}
