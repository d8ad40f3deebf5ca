package com.zendeno.frontend.ui.detail.column;

/**
 * What a tree's handler of a CPU tree view contributes to the view's bars (the handler makes it,
 * {@code TreeModelBase.createColumnBuilder()}): the tool bar section of the tree
 * ({@code views.cpu.calltree2.ColumnsBase}) or the entries around it ({@code views.base.calltree2.ColumnsStateBase}).
 */
public abstract class ColumnBuilder {
}
