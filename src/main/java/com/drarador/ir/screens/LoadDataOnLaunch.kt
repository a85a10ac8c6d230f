/*
 * Runs the given suspending loader once, in the caller's coroutine.
 */
package com.drarador.ir.screens

suspend fun loadDataOnLaunch(loadData: suspend () -> Unit) {
    loadData()
}
