/*
 * Shows queued PopupDialogs one at a time in GameScreen's view6 and, as a throttled scheduled
 * task, counts down the current one when it closes on its own. A dialog is eligible only when all
 * the bits it requires are set in flags, so setFlag can release waiting dialogs and the first
 * eligible one in queue order becomes current. The task is scheduled only while an auto-close
 * dialog is current and is finished when the queue yields nothing or the current dialog stays open
 * until removed. Changes to the queue and current dialog go through synchronized methods, except
 * setFlag and execute.
 */
package com.app.draw;

import com.b.a.j.scheduler.TaskScheduler;
import com.b.a.j.scheduler.ThrottledTask;

import java.util.Vector;

public final class MessageQueue extends ThrottledTask {
   private Vector items;
   private PopupDialog current;
   private int flags;
   private static MessageQueue instance = null;

   private MessageQueue() {
      super((byte)2, -1, 1000);
      this.items = new Vector();
      this.current = null;
      // Dialogs that require bits beyond 1 and 2 wait until setFlag enables them.
      this.flags = 3;
      this.state = 5;
   }

   public static MessageQueue getInstance() {
      return instance != null ? instance : (instance = new MessageQueue());
   }

   /**
    * Inserting at index 0 forces a new choice of current dialog; any other index changes it only
    * when nothing is shown.
    */
   private synchronized void insert(PopupDialog dialog, int index) {
      this.items.insertElementAt(dialog, index);
      if (this.current == null || index == 0) {
         this.current = this.nextItem();
         if (this.current == null) {
            return;
         }

         this.current.lastTime = this.current.autoClose ? System.currentTimeMillis() : 0L;
         GameScreen.getInstance().setView6(this.current);
      }

      // The countdown task is scheduled only for an auto-close dialog and only when it is not
      // already active.
      if (!this.isActive() && this.current != null && this.current.autoClose) {
         this.state = 0;
         TaskScheduler.getInstance().schedule(this);
      }

      if (!this.current.autoClose) {
         this.finish();
      }

   }

   public final synchronized void enqueue(PopupDialog dialog) {
      this.insert(dialog, this.items.size());
   }

   public final synchronized void dismissCurrent() {
      this.remove(this.current);
   }

   public final synchronized void remove(PopupDialog dialog) {
      if (this.current == dialog) {
         this.current = null;
      }

      this.items.removeElement(dialog);
      GameScreen.getInstance().removeViewIfSame(dialog);
      this.current = this.nextItem();
      if (this.current == null) {
         return;
      }

      GameScreen.getInstance().setView6(this.current);
      if (this.current.autoClose) {
         this.current.lastTime = System.currentTimeMillis();
         if (!this.isActive()) {
            this.state = 0;
            TaskScheduler.getInstance().schedule(this);
         }
      }

   }

   public final boolean execute() {
      if (this.current != null && this.current.autoClose) {
         long now = System.currentTimeMillis();
         long remaining;
         // The deadline is lastTime + timeout. The title shows remaining/1000+1: 1500 ms shows
         // 2, 999 ms shows 1, exactly 1000 shows 2.
         if ((remaining = this.current.lastTime + this.current.timeout - now) <= 0L) {
            // On expiry with a selected command the command is fired and the dialog stays current
            // here; without one the dialog is removed and the next eligible one shown.
            if (this.current.selected != null) {
               this.current.fireCommand(this.current.selected);
            } else {
               GameScreen.getInstance().removeView6();
               this.items.removeElement(this.current);
               this.current = this.nextItem();
               if (this.current == null) {
                  return true;
               }

               GameScreen.getInstance().setView6(this.current);
               if (this.current.autoClose) {
                  this.current.lastTime = System.currentTimeMillis();
               } else {
                  this.finish();
               }
            }
         } else {
            // Show the remaining seconds, rounded up
            this.current.setTitle((new StringBuffer()).append(remaining / 1000L + 1L).toString(), false);
         }
      }

      return true;
   }

   /**
    * Returns the first eligible dialog in queue order, not simply the head: with flags 3, a dialog
    * requiring 4 is skipped since 3 & 4 is 0. An empty queue also finishes the task.
    */
   private PopupDialog nextItem() {
      if (this.items.isEmpty()) {
         this.finish();
      } else {
         int size = this.items.size();

         for(int index = 0; index < size; ++index) {
            PopupDialog dialog;
            if ((dialog = (PopupDialog)this.items.elementAt(index)) != null) {
               int required = dialog.getState();
               // Only dialogs whose required bits are all enabled may be shown
               if ((this.flags & required) == required) {
                  return dialog;
               }
            }
         }
      }

      return null;
   }

   /**
    * Enabling bits can show a waiting dialog, but only when nothing is current.
    */
   public final void setFlag(int flag) {
      this.flags |= flag;
      if (this.current == null) {
         this.current = this.nextItem();
         if (this.current != null) {
            GameScreen.getInstance().setView6(this.current);
            if (this.current.autoClose) {
               this.current.lastTime = System.currentTimeMillis();
               if (!this.isActive()) {
                  this.state = 0;
                  TaskScheduler.getInstance().schedule(this);
               }
            }
         }
      }

   }

   /**
    * Clearing bits does not hide a dialog that is already current.
    */
   public final void clearFlag(int flag) {
      this.flags &= ~flag;
   }
}
