package com.drarador.ir.screens

import com.drarador.ir.models.Address

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Sort comparator for addresses by ID descending (highest first)
 */
internal class AddressesByIdDescending<T> : Comparator<T> {
    /**
     * Swapping b and a sorts descending; non-Address elements throw ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues((b as Address).id, (a as Address).id)
}
