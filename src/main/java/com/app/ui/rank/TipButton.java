/*
 * A ButtonItem that only overrides isInteractive, making it return false.
 */
package com.app.ui.rank;

final class TipButton extends ButtonItem {
   TipButton(String label) {
      super(label);
   }

   public final boolean isInteractive() {
      return false;
   }
}
