package com.drarador.ir.screens

import androidx.compose.foundation.pager.PagerState

// Helper to trigger scrolls programmatically
private suspend inline fun scrollPagerToIndex(pagerState: PagerState, index: Int) {
    // Suspends until the animation finishes, so call it from a coroutine.
    pagerState.animateScrollToPage(index)
}
