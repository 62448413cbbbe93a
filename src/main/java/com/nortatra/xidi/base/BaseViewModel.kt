/*
 * Holds a loading code the base screens observe and a job list that cancelAllRequest cancels in
 * one pass.
 */
package com.nortatra.xidi.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.Job

open class BaseViewModel : ViewModel() {
    val jobList = mutableListOf<Job>()

    val loading = MutableLiveData<Int>()

    /**
     * Cancelled jobs stay in jobList; cancelling an already finished job has no effect.
     */
    fun cancelAllRequest() {
        for (job in jobList) {
            job.cancel()
        }
    }
}
