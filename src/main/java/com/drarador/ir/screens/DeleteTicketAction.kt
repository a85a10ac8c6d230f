/*
 * Deletes a ticket through the REST API, calling onTicketDeleted only on a 2xx response; a thrown
 * exception skips it silently.
 */
package com.drarador.ir.screens

import com.drarador.ir.network.RetrofitClient

internal class DeleteTicketAction(
    private val ticketId: String,
    private val onTicketDeleted: () -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            val response = RetrofitClient.apiService.deleteTicket(ticketId)
            if (response.isSuccessful) onTicketDeleted()
        } catch (_: Exception) {}
    }
}
