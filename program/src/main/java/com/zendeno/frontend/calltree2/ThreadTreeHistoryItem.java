/*
 * One undoable call tree step made of two tree states: undo restores the state from before the
 * step, redo restores the state after it.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.views.common.history.HistoryItem;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ThreadTreeHistoryItem extends HistoryItem {
   private TreeListener before;
   private TreeListener after;

   public ThreadTreeHistoryItem(TreeListener before, TreeListener after) {
      this.before = before;
      this.after = after;
   }

   public TreeListener getBefore() {
      return before;
   }

   public TreeListener getAfter() {
      return after;
   }

   @Override
   public void undo() throws CannotUndoException {
      // The base bookkeeping runs first; if it throws, the earlier tree state is not restored.
      super.undo();
      before.restore();
   }

   @Override
   public void redo() throws CannotRedoException {
      super.redo();
      after.restore();
   }

   @Override
   public String toString() {
      return "ThreadTreeHistoryItem{before: " + before + " / after: " + after + '}';
   }
}
