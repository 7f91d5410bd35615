/*
 * Printer that passes each non-empty line on to a list of active printers, while newly added
 * printers wait in a pending list. Pending printers join only when a line starting with '>'
 * arrives while wrapping is set. With Looper's message logging, this means they start at the
 * beginning of a dispatch. Both lists must be set before any non-empty line arrives.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.util.Printer;

import java.util.ArrayList;

public final class LooperPrinterWrapper implements Printer {
  public final int mode;
  /**
   * Only while this is true does a '>' line move the pending printers into the active list; that
   * move also clears it.
   */
  public boolean wrapping;
  public ArrayList printers;
  public ArrayList pendingPrinters;

  public LooperPrinterWrapper(int mode) {
    this.mode = mode;
  }

  @Override // android.util.Printer
  public final void println(String line) {
    switch (mode) {
      case 0: {
        if (!TextUtils.isEmpty(line)) {
          char firstChar = line.charAt(0);
          ArrayList pending = pendingPrinters;
          ArrayList active = printers;
          if (firstChar == '>' && wrapping) {
            for (Printer printer : (ArrayList<Printer>) pending) {
              // The contains check keeps a printer that is already active from being added twice.
              if (!active.contains(printer)) {
                active.add(printer);
              }
            }
            pending.clear();
            wrapping = false;
          }
          // More than five active printers only logs an error; lines are still delivered to all of
          // them.
          if (active.size() > 5) {
            Log.e(
                    "LooperPrinterUtils",
                    "wrapper contains too many printer,please check if the useless printer"
                            + " have been removed");
          }
          for (Printer printer : (ArrayList<Printer>) active) {
            // Null entries are skipped rather than failing the whole dispatch.
            if (printer != null) {
              printer.println(line);
            }
          }
          line.charAt(0);
          return;
        }
        return;
      }
      default: {
        if (!TextUtils.isEmpty(line)) {
          char firstChar = line.charAt(0);
          ArrayList pending = pendingPrinters;
          ArrayList active = printers;
          if (firstChar == '>' && wrapping) {
            for (Printer printer : (ArrayList<Printer>) pending) {
              if (!active.contains(printer)) {
                active.add(printer);
              }
            }
            pending.clear();
            wrapping = false;
          }
          if (active.size() > 5) {
            Log.e(
                    "LooperPrinterUtils",
                    "wrapper contains too many printer,please check if the useless printer"
                            + " have been removed");
          }
          for (Printer printer : (ArrayList<Printer>) active) {
            if (printer != null) {
              printer.println(line);
            }
          }
          line.charAt(0);
          return;
        }
        return;
      }
    }
  }
}
