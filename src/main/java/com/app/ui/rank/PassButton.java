/*
 * A ButtonItem that only overrides isInteractive, making it return false.
 */
package com.app.ui.rank;

final class PassButton extends ButtonItem {
   PassButton(String label) {
      super(label);
   }

   public final boolean isInteractive() {
      return false;
   }
}
