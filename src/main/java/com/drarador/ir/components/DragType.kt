/*
 * Names a fixed set of drag kinds as module-internal singletons: none, whole move, or one of four
 * corners.
 */
package com.drarador.ir.components

internal sealed class DragType {
    object None : DragType()
    object Move : DragType()
    object TopLeft : DragType()
    object TopRight : DragType()
    object BottomLeft : DragType()
    object BottomRight : DragType()
}
